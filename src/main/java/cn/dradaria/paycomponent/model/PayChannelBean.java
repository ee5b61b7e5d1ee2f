/*
 * Groups a list of pay channels with a total and two screen status values, one for horizontal and
 * one for vertical layouts, and moves all of it through a Parcel. The three ints are written first
 * and the channel list last, each PayChannel going through its own CREATOR.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PayChannelBean implements Parcelable {
    private int total;
    private int horizontal_screen_status;
    private int vertical_screen_status;
    private ArrayList<PayChannel> payChannels;

    protected PayChannelBean(Parcel in) {
        total = in.readInt();
        horizontal_screen_status = in.readInt();
        vertical_screen_status = in.readInt();
        // createTypedArrayList returns null when writeToParcel was given a null list, so a null
        // list stays null after the round trip; each channel's display flags that PayChannel does
        // not parcel come back at their defaults.
        payChannels = in.createTypedArrayList(PayChannel.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(horizontal_screen_status);
        dest.writeInt(vertical_screen_status);
        dest.writeTypedList(payChannels);
    }

    public static final Creator<PayChannelBean> CREATOR = new Creator<PayChannelBean>() {
        @Override
        public PayChannelBean createFromParcel(Parcel in) {
            return new PayChannelBean(in);
        }

        @Override
        public PayChannelBean[] newArray(int size) {
            return new PayChannelBean[size];
        }
    };

    public PayChannelBean() {

    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getHorizontalScreenStatus() {
        return horizontal_screen_status;
    }

    public void setHorizontalScreenStatus(int horizontalScreenStatus) {
        this.horizontal_screen_status = horizontalScreenStatus;
    }

    public int getVerticalScreenStatus() {
        return vertical_screen_status;
    }

    public void setVerticalScreenStatus(int verticalScreenStatus) {
        this.vertical_screen_status = verticalScreenStatus;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this bean.
     */
    public ArrayList<PayChannel> getPayChannel() {
        return payChannels;
    }

    public void setPayChannels(ArrayList<PayChannel> payChannels) {
        this.payChannels = payChannels;
    }


}
