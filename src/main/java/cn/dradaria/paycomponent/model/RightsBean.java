/*
 * Serializable value object for one rights entry, made of a grade, a point count and two string
 * fields named coupons and rights; each field is tied by @SerializedName to a JSON key of the same
 * name for Gson.
 */
package cn.dradaria.paycomponent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RightsBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized instances readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The annotation fixes the JSON key, so renaming the Java field would not change the JSON it
     * maps to.
     */
    @SerializedName("coupons")
    private String coupons;
    @SerializedName("grade")
    private int grade;
    @SerializedName("point")
    private int point;
    @SerializedName("rights")
    private String rights;

    /**
     * The class has no no-argument constructor, so this four-argument form is the only way to
     * build it in code.
     */
    public RightsBean(String coupons, int grade, int point, String rights) {
        this.coupons = coupons;
        this.grade = grade;
        this.point = point;
        this.rights = rights;
    }

    /**
     * Quotes the two strings and leaves the two ints bare, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "RightsBean{" +
                "coupons='" + coupons + '\'' +
                ", grade=" + grade +
                ", point=" + point +
                ", rights='" + rights + '\'' +
                '}';
    }

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }
}
