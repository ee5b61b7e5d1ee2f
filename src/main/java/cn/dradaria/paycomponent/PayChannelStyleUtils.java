/*
 * Marks which payment channels in a list are recommended, highlighted and clickable, changing the
 * PayChannel objects in place. With more than one channel, it walks the list once. In
 * WeChat-holder mode the "WeiXinAppPay" channel is moved to the front and recommended, and every
 * other channel is dimmed and made unclickable. Otherwise all channels stay active, and the one
 * with the lowest sort value is recommended. A null or empty list is left untouched, and any
 * exception stops the pass after its stack trace is printed.
 */
package cn.dradaria.paycomponent;

import cn.dradaria.paycomponent.model.PayChannel;

import java.util.ArrayList;

/**
 * 支付渠道样式工具类
 * 用于标记推荐，微信推荐
 */

public class PayChannelStyleUtils {

    public static void productStyle(boolean pIsWxHolder, ArrayList<PayChannel> pPayChannels
            , int pSelectPosition) {
        // A null or empty list is ignored, so the get(0) below never runs on an empty list.
        if (pPayChannels == null || pPayChannels.size() == 0) {
            return;
        }
        try {
            // Starts the minimum search from the first channel's sort value; the loop then only
            // compares indices above 0.
            int recommend = pPayChannels.get(0).getSort();
            int reCommendPostion = 0;
            // A single channel is left exactly as it came, with no recommend or highlight flags
            // changed.
            if (pPayChannels.size() > 1) {
                for (int i = 0; i < pPayChannels
                        .size(); i++) {
                    int sort = pPayChannels.get(i).getSort();
                    PayChannel item = pPayChannels.get(i);
                    if (i > 0) {
                        // The comparison is strict, so on a tie the earlier channel keeps the
                        // mark: sorts [5,2,2] give position 1, and [3,3] give position 0.
                        if (recommend > sort) {
                            recommend = sort;
                            reCommendPostion = i;
                        }
                    }
                    if (pIsWxHolder) {
                        if (item.getPayChannelTag().equals("WeiXinAppPay")) {
                            item.setIslight(true);
                            item.setClickable(true);
                            item.setDisplaWxHolder(true);
                            // Moves the WeChat channel to index 0, so the recommend flag set next
                            // lands on that same item.
                            pPayChannels.remove(item);
                            pPayChannels.add(0, item);
                            pPayChannels.get(0).setRecommend(true);
                        } else {
                            item.setIslight(false);
                            item.setClickable(false);
                            item.setDisplaWxHolder(false);
                            item.setRecommend(false);
                        }
                    } else {
                        // The best position is marked once, at the last channel.
                        if (i == pPayChannels.size() - 1) {
                            // Example: sorts [5,2,7] leave reCommendPostion at 1, so only the
                            // channel with sort 2 is recommended.
                            if (reCommendPostion < pPayChannels.size()) {
                                pPayChannels.get(reCommendPostion).setRecommend(true);
                            }
                        }
                        item.setIslight(true);
                        item.setClickable(true);
                        item.setDisplaWxHolder(false);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
