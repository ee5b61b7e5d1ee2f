/*
 * Serializable value object for a user's grade, point total and image value, together with a list
 * of RightsBean entries; Gson maps each field to the JSON key named in its @SerializedName.
 * Serializing it walks the whole list, which works because RightsBean is itself Serializable.
 */
package cn.dradaria.paycomponent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserRightsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("userGrade")
    private int userGrade;
    @SerializedName("userPoint")
    private int userPoint;
    @SerializedName("userVipImg")
    private String userVipImg;
    /**
     * ArrayList is declared instead of List so the field type is itself Serializable; each element
     * is a RightsBean.
     */
    @SerializedName("rights")
    private ArrayList<RightsBean> rights;

    /**
     * The list argument is stored as the same reference, not a copy, so later changes the caller
     * makes to it show up in this object.
     */
    public UserRightsBean(int userGrade, int userPoint, String userVipImg, ArrayList<RightsBean> rights) {
        this.userGrade = userGrade;
        this.userPoint = userPoint;
        this.userVipImg = userVipImg;
        this.rights = rights;
    }

    /**
     * The rights part comes from ArrayList.toString, which prints each RightsBean through its own
     * toString, for example "[RightsBean{...}, RightsBean{...}]".
     */
    @Override
    public String toString() {
        return "UserRightsBean{" +
                "userGrade=" + userGrade +
                ", userPoint=" + userPoint +
                ", userVipImg='" + userVipImg + '\'' +
                ", rights=" + rights +
                '}';
    }

    public int getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(int userGrade) {
        this.userGrade = userGrade;
    }

    public int getUserPoint() {
        return userPoint;
    }

    public void setUserPoint(int userPoint) {
        this.userPoint = userPoint;
    }

    public String getUserVipImg() {
        return userVipImg;
    }

    public void setUserVipImg(String userVipImg) {
        this.userVipImg = userVipImg;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object's rights.
     */
    public ArrayList<RightsBean> getRights() {
        return rights;
    }

    public void setRights(ArrayList<RightsBean> rights) {
        this.rights = rights;
    }
}
