/*
 * Checks two things: how PayChannelStyleUtils.productStyle marks a list of pay channels in place,
 * and that the WeChat pay queue singleton reports empty correctly. A helper builds channels from
 * tag and sort pairs. Each test then calls productStyle with a WeChat-holder flag, the list and 0,
 * and reads back the list order and each channel's recommend, light, clickable and holder flags.
 */
package cn.dradaria.paycomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.dradaria.paycomponent.model.PayChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayChannelStyleUtilsTest {

    /**
     * Reads its arguments in pairs: a tag, then its sort as decimal text. An odd count throws
     * ArrayIndexOutOfBoundsException when the last tag's sort is read at i + 1, and a non-numeric
     * sort throws NumberFormatException.
     */
    private static ArrayList<PayChannel> channels(String... tagAndSort) {
        ArrayList<PayChannel> list = new ArrayList<>();
        for (int i = 0; i < tagAndSort.length; i += 2) {
            PayChannel channel = new PayChannel();
            channel.setPayChannelTag(tagAndSort[i]);
            channel.setSort(Integer.parseInt(tagAndSort[i + 1]));
            list.add(channel);
        }
        return list;
    }

    @Test
    public void lowestSortIsRecommendedAndTiesKeepTheEarlierChannel() {
        // The sorts are 3, 1, 1, so the lowest value is shared by index 1 and index 2; only index
        // 1, the earlier one, is expected to be recommended.
        ArrayList<PayChannel> list = channels("AliPay", "3", "UnionPay", "1", "QQPay", "1");
        PayChannelStyleUtils.productStyle(false, list, 0);
        assertFalse(list.get(0).getRecommend());
        assertTrue(list.get(1).getRecommend());
        assertFalse(list.get(2).getRecommend());
        for (PayChannel channel : list) {
            assertTrue(channel.isIslight() && channel.isClickable());
        }
        // The sorts are 3, 2, 1, so the recommendation lands on the last entry. This shows it
        // follows the sort value and not the position.
        ArrayList<PayChannel> falling = channels("AliPay", "3", "UnionPay", "2", "QQPay", "1");
        PayChannelStyleUtils.productStyle(false, falling, 0);
        assertFalse(falling.get(0).getRecommend() || falling.get(1).getRecommend());
        assertTrue(falling.get(2).getRecommend());
    }

    @Test
    public void weChatHolderMovesWeChatFirstAndDimsTheOthers() {
        ArrayList<PayChannel> list = channels("AliPay", "1", "WeiXinAppPay", "2");
        // With the flag true, WeChat is expected at index 0 even though its sort of 2 is above
        // AliPay's 1, and the other channel is both dimmed and unclickable.
        PayChannelStyleUtils.productStyle(true, list, 0);
        assertEquals("WeiXinAppPay", list.get(0).getPayChannelTag());
        assertTrue(list.get(0).getRecommend() && list.get(0).isClickable() && list.get(0).isDisplaWxHolder());
        assertFalse(list.get(1).isIslight() || list.get(1).isClickable());
        // WeChat starting in the middle of three channels still moves to the front and is the only
        // recommended entry.
        ArrayList<PayChannel> middle = channels("AliPay", "1", "WeiXinAppPay", "2", "QQPay", "3");
        PayChannelStyleUtils.productStyle(true, middle, 0);
        assertEquals("WeiXinAppPay", middle.get(0).getPayChannelTag());
        assertTrue(middle.get(0).getRecommend());
        assertFalse(middle.get(1).getRecommend() || middle.get(2).getRecommend());
    }

    @Test
    public void weChatPayQueueReportsEmptyOnlyWhenNothingIsPending() {
        // The queue is a shared singleton, so it is cleared first to drop anything pushed by other
        // tests.
        WeiXinPayQueque queue = WeiXinPayQueque.getInstance();
        queue.clear();
        assertTrue(queue.isEmtpy());
        queue.push("order");
        assertFalse(queue.isEmtpy());
        // After one push the first pop returns true and the second returns false, since nothing is
        // left.
        assertTrue(queue.pop());
        assertFalse(queue.pop());
    }
}
