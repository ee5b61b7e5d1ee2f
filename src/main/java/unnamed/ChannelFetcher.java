package unnamed;

import android.app.Activity;

import cn.dradaria.paycomponent.act.BaseAct;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.model.PayChannelBean;
import cn.dradaria.paycomponent.utils.CallbackListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the pay channels for an order, with the screen flags that choose the pay screen.
 */
class ChannelFetcher extends BaseAct<PayChannelBean> {
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    ChannelFetcher(Activity activity) {
        super(activity.getApplicationContext(), (byte) 0, Constant.ACT_GET_CHANNELS);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void fetchChannels(HashMap<String, Object> payInfo, CallbackListener listener) {
        for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
            if (entry.getValue() != null) {
                mParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        mCallbackListener = listener;
        beginReqData();
    }

    @Override
    protected HashMap<String, String> setReqParam() {
        return addNeedParams(new HashMap<String, String>(mParams));
    }

    @Override
    protected void responseHttp(int nReqID) {
        answer(nReqID);
    }

    @Override
    protected int saveResponse() {
        JSONObject json = mResponse.getResponseJSONObject();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return 120;
        }
        PayChannelBean bean = new PayChannelBean();
        bean.setTotal(data.optInt("total"));
        bean.setHorizontalScreenStatus(data.optInt("horizontalScreenStatus"));
        bean.setVerticalScreenStatus(data.optInt("verticalScreenStatus"));
        ArrayList<PayChannel> channels = new ArrayList<PayChannel>();
        JSONArray list = data.optJSONArray("payChannels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            PayChannel channel = new PayChannel();
            channel.setPayChannelTag(item.optString("payChannelTag"));
            channel.setPayChannelName(item.optString("payChannelName"));
            channel.setPayChannelDesc(item.optString("payChannelDesc"));
            channel.setLogoUrl(item.optString("logoUrl"));
            channel.setPayChannelId(item.optInt("payChannelId"));
            channel.setSessionId(item.optString("sessionId"));
            channel.setSort(item.optInt("sort", -1));
            channel.setIsDefault(item.optBoolean("isDefault"));
            channel.setActivityTip(item.optString("activityTip"));
            channels.add(channel);
        }
        bean.setPayChannels(channels);
        mValue = bean;
        return 0;
    }
}
