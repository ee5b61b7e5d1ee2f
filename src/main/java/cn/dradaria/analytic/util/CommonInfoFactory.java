/*
 * Turns a list of event strings into groups of ReportInfoBean for sending, keeping each group near
 * Consts.BIG_DATA_SLICE_SIZE characters. Short strings are packed into one group until a running
 * budget goes negative. A string longer than the block size is cut into pieces, and each piece is
 * sent as its own one-bean group, tagged as the first, middle or last slice with a sequence
 * number. Every bean built in one call shares the same bigDataId, app id (read from
 * NubiaConfig.sAppId) and start time.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaConfig;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CommonInfoFactory {

    /**
     * Returns a three-digit string from 100 to 999. Math.random() * 900 lies in [0, 900),
     * truncation gives 0..899, and adding 100 gives 100..999.
     */
    private static String random() {
        int start = 100;
        int phaseDifferent = 900;
        int result = (int) (Math.random() * phaseDifferent) + start;
        return String.valueOf(result);
    }
    /**
     * 构造数据大块
     */
    public static ArrayList<ArrayList<ReportInfoBean>> splitContexts(Context context, List<String> eventContexts) {
        ArrayList<ArrayList<ReportInfoBean>> contexts = new ArrayList<ArrayList<ReportInfoBean>>();
        // Null or empty input, or an empty app id, gives an empty outer list and never null.
        if (eventContexts == null || eventContexts.size() <= 0) {
            return contexts;
        }
        String appId = NubiaConfig.sAppId;
        if (TextUtils.isEmpty(appId)) {
            return contexts;
        }
        int leftDataSize = Consts.BIG_DATA_SLICE_SIZE;
        int dataSize = 0;
        long currentTimeMillis = System.currentTimeMillis();
        // The id is the current time in milliseconds, an underscore and a three-digit random
        // number, for example "<millis>_437".
        String bigDataId = new StringBuilder(String.valueOf(currentTimeMillis)).append("_").append(random()).toString();
        ArrayList<ReportInfoBean> temps = new ArrayList<ReportInfoBean>();
        long startTime = currentTimeMillis;
        for (int i = 0; i < eventContexts.size(); i++) {
            String toSent = eventContexts.get(i);
            dataSize = toSent.length();
            // The budget is reduced before the branch, even for strings that are about to be
            // sliced. The slicing branch resets it after the last slice.
            leftDataSize -= dataSize ;
            // 如果数据大于固定数据块大小，切片发送
            if (dataSize > Consts.BIG_DATA_SLICE_SIZE) {
                // The slice count is the ceiling of dataSize / 2048. A 5000-character string gives
                // 2 with remainder 904, so 3 slices: chars 0..2047 (first), 2048..4095 (middle)
                // and 4096..4999 (last). A string of exactly 2048 characters is not sliced.
                int sendIndex = dataSize / Consts.BIG_DATA_SLICE_SIZE;
                int extra = dataSize % Consts.BIG_DATA_SLICE_SIZE;
                if (extra > 0) {
                    sendIndex += 1;
                }

                // The short entries collected so far go out as their own group first.
                if (temps.size() > 0) {
                    contexts.add(temps);
                    temps = new ArrayList<ReportInfoBean>();
                }
                for (int j = 0; j < sendIndex; j++) {
                    ReportInfoBean bean = new ReportInfoBean();
                    bean.setBigDataId(bigDataId);
                    bean.setAppId(appId);
                    bean.setStartTime(startTime);
                    bean.setSeqNumber(j + 1);
                    bean.setSlice(Consts.SLICE);
                    // Here sendIndex is at least 2, so j == 0 and j == sendIndex - 1 never match
                    // the same slice, and the last slice is the only one that may be shorter than
                    // a full block.
                    if (j == 0) {
                        bean.setSlicePos(Consts.FIRST_SLICE);
                        String slice = toSent.substring(j * Consts.BIG_DATA_SLICE_SIZE, (j + 1) * Consts.BIG_DATA_SLICE_SIZE);
                        bean.setValue(slice);
                    } else if (j == sendIndex - 1) {
                        // 末尾切片
                        bean.setSlicePos(Consts.LAST_SLICE);
                        String slice = toSent.substring(j * Consts.BIG_DATA_SLICE_SIZE);
                        bean.setValue(slice);
                    } else {
                        // 中间切片
                        bean.setSlicePos(Consts.MIDDLE_SLICE);
                        String slice = toSent.substring(j * Consts.BIG_DATA_SLICE_SIZE, (j + 1) * Consts.BIG_DATA_SLICE_SIZE);
                        bean.setValue(slice);
                    }

                    ArrayList<ReportInfoBean> sliceContexts = new ArrayList<ReportInfoBean>();
                    sliceContexts.add(bean);
                    contexts.add(sliceContexts);
                    // 如果是最后一个切片，重置剩余空间
                    if (j == sendIndex - 1) {
                        leftDataSize = Consts.BIG_DATA_SLICE_SIZE;
                    }
                }
            } else {
                ReportInfoBean bean = new ReportInfoBean();
                // 空间不足保存当前的
                if (leftDataSize < 0) {
                    contexts.add(temps);
                    temps = new ArrayList<ReportInfoBean>();
                    leftDataSize = Consts.BIG_DATA_SLICE_SIZE;
                    leftDataSize -= dataSize;
                }

                bean.setBigDataId(bigDataId);
                bean.setAppId(appId);
                bean.setStartTime(startTime);
                // Unsliced beans get NO_SLICE and have no sequence number or slice position set.
                bean.setSlice(Consts.NO_SLICE);
                bean.setValue(toSent);
                temps.add(bean);
            }
        }

        // 保存最后一组未切片数据
        if (temps.size() > 0) {
            contexts.add(temps);
        }
        return contexts;
    }
}
