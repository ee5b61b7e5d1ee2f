/*
 * Stand-in for the system traffic-control app's service (action
 * cn.dradaria.trafficcontrol.service.TrafficControlService): the IDataTransfer binder that the app
 * returns when bound. It answers the white-sheet and server-time requests from its data and keeps
 * every batch it is handed.
 */
package standin;

import android.os.Bundle;

import cn.dradaria.trafficcontrol.bean.ReportInfoBean;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrafficControlService extends IDataTransfer.Stub {
    private final ArrayList<String> mWhiteSheet;
    private final String mTrafficUUID;
    /** Types of the requests asked through transfer, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Every record handed over through transferAsync, in order. */
    public final List<ReportInfoBean> received = new CopyOnWriteArrayList<ReportInfoBean>();

    public TrafficControlService(List<String> whiteSheet, String trafficUUID) {
        mWhiteSheet = new ArrayList<String>(whiteSheet);
        mTrafficUUID = trafficUUID;
    }

    @Override
    public void transfer(Bundle in, Bundle out) {
        String type = in.getString("type");
        requests.add(type);
        if ("fetchWhiteSheet".equals(type)) {
            out.putStringArrayList("responseFetchWhiteSheet", mWhiteSheet);
            out.putString("responseTrafficUUID", mTrafficUUID);
        } else if ("fetchSystemTime".equals(type)) {
            out.putLong("responseFetchSystemTime", System.currentTimeMillis());
            out.putString("responseFetchTimeZone", TimeZone.getDefault().getID());
        }
    }

    @Override
    public void transferAsync(Bundle in) {
        in.setClassLoader(ReportInfoBean.class.getClassLoader());
        String type = in.getString("type");
        ArrayList<ReportInfoBean> batch = in.getParcelableArrayList(type);
        if (batch != null) {
            received.addAll(batch);
        }
    }
}
