/*
 * Draws the payment channel list on top of BaseFootviewAdapter, which supplies inflater, mContext
 * and getItem. Each row's icon, name opacity, recommend badge and tip come from a PayChannel. A
 * SparseBooleanArray keyed by position marks which row shows the selected icon, starting with
 * position 0. setSelected moves that mark, and buildView reads it and also sets whether the row
 * view takes its own clicks.
 */
package cn.dradaria.paycomponent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.view.MarqueeTextView;

import java.util.ArrayList;

public class PayChannelAdapter extends BaseFootviewAdapter<PayChannel> {
    private final static String TAG = "PayChannelAdapter";
    /**
     * Maps each position to its selected flag; a position missing from the array reads as false.
     */
    private SparseBooleanArray mSelectedArray = new SparseBooleanArray();

    public PayChannelAdapter(Context context, ListView listview, ArrayList<PayChannel> allObjects, int default_show_count) {
        super(context, listview, allObjects, default_show_count);
        // The first channel starts out selected.
        mSelectedArray.put(0, true);
    }

    public PayChannelAdapter(Context context, ListView listview) {
        super(context, listview);
        mSelectedArray.put(0, true);
    }

    /**
     * Clears every stored flag, then marks pos: {0:true} becomes {0:false, 3:true} after
     * setSelected(3). It does not redraw, so the list shows the change on its next getView.
     */
    public void setSelected(int pos) {
        int length = mSelectedArray.size();
        for (int i = 0; i < length; i++) {
            mSelectedArray.put(mSelectedArray.keyAt(i), false);
        }
        mSelectedArray.put(pos, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and given a holder; a recycled row keeps its tag, which
        // buildView reads.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.paychannel_item, null);
            holder.payChannelIcon = (ImageView) convertView.findViewById(R.id.paychannel_icon);
            holder.payChannelName = (TextView) convertView.findViewById(R.id.paychannel_name);
            holder.ivCommend = (ImageView) convertView.findViewById(R.id.iv_commend);
            holder.payChannelSel = (ImageView) convertView.findViewById(R.id.paychannel_sel);
            holder.payChannelTip = (MarqueeTextView) convertView.findViewById(R.id.paychannel_tip);
            convertView.setTag(holder);
        }
        buildView(position, convertView);
        return convertView;
    }

    private void buildView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PayChannel bean = getItem(position);
        // A position with no item leaves the recycled row as it was.
        if (null == bean)
            return;

        // Lit channels get colored icons and full-opacity names, and unlit ones are shown at 0.6
        // opacity. A tag outside the four recognized ones falls back to a bank icon.
        if (bean.isIslight()) {
            if ("AliPhonePay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.pay_ali);
            } else if ("WeiXinAppPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.pay_weixin);
            } else if ("SuningWapPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.yfb_pay);
            } else if ("QqWalletPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.pay_qq);
            } else {
                holder.payChannelIcon.setImageResource(R.drawable.pay_bank);
            }
            holder.payChannelName.setAlpha(1f);
        } else {
            // In the unlit branch, the second and third recognized tags keep their normal icons;
            // the others use grey versions.
            if ("AliPhonePay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.ali_pay_gray);
            } else if ("WeiXinAppPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.pay_weixin);
            } else if ("SuningWapPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.yfb_pay);
            } else if ("QqWalletPay".equals(bean.getPayChannelTag())) {
                holder.payChannelIcon.setImageResource(R.drawable.qq_pay_gray);
            } else {
                holder.payChannelIcon.setImageResource(R.drawable.bank_pay_gray);
            }
            holder.payChannelSel.setBackgroundResource(R.drawable.un_selected);
            holder.payChannelName.setAlpha(0.6f);
        }
        holder.payChannelName.setText(bean.getPayChannelName());

        // The selection icon is set on every call, because a recycled row may still hold another
        // row's icon.
        if (mSelectedArray.get(position)) {
            holder.payChannelSel.setBackgroundResource(R.drawable.selected);
        } else {
            holder.payChannelSel.setBackgroundResource(R.drawable.un_selected);
        }
        if (bean.getRecommend()) {
            holder.ivCommend.setVisibility(View.VISIBLE);
        } else {
            holder.ivCommend.setVisibility(View.GONE);
        }
        // The wx_holder_pay_support text takes priority over the activity tip whenever
        // isDisplaWxHolder is true; when there is neither, the tip is emptied and hidden.
        if (!TextUtils.isEmpty(bean.getActivityTip())) {
            if (bean.isDisplaWxHolder()) {
                holder.payChannelTip.setText(mContext.getResources().getString(R.string.wx_holder_pay_support));
                holder.payChannelTip.setTextColor(mContext.getResources().getColor(R.color.color_FF4530));
            } else {
                if (bean.isIslight()) {
                    holder.payChannelTip.setTextColor(mContext.getResources().getColor(R.color.color_FF4530));
                    holder.payChannelTip.setAlpha(0.6f);
                } else {
                    holder.payChannelTip.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                    holder.payChannelTip.setAlpha(0.6f);
                }
                holder.payChannelTip.setText(bean.getActivityTip());
            }
            holder.payChannelTip.setVisibility(View.VISIBLE);
        } else {
            if (bean.isDisplaWxHolder()) {
                holder.payChannelTip.setText(mContext.getResources().getString(R.string.wx_holder_pay_support));
                holder.payChannelTip.setTextColor(mContext.getResources().getColor(R.color.color_FF4530));
                holder.payChannelTip.setVisibility(View.VISIBLE);
            } else {
                holder.payChannelTip.setText("");
                holder.payChannelTip.setVisibility(View.GONE);
            }

        }
        // A clickable row view handles its own touches, so the ListView's item click does not fire
        // for it. Channels that are not clickable therefore get a clickable row that absorbs taps,
        // while clickable channels pass taps on to the list.
        if (bean.isClickable()) {
            convertView.setClickable(false);
        } else {
            convertView.setClickable(true);
        }
    }

    /**
     * Child views are found once at inflation and kept as the row's tag.
     */
    private static class ViewHolder {
        private ImageView payChannelIcon;
        private ImageView ivCommend;
        private TextView payChannelName;
        private ImageView payChannelSel;
        private TextView payChannelTip;
    }
}
