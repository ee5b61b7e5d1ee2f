/*
 * Holds a Gson-deserialized response: an integer code, a message, and a CouponBean payload read
 * from the "data" key.
 */
package cn.dradaria.paycomponent.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
	
    @SerializedName("code")
    private int code;
    
    /**
     * Without an annotation, Gson matches this field by its own name, "message".
     */
    private String message;
    
    @SerializedName("data")
    private CouponBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CouponBean getData() {
        return data;
    }

    public void setT(CouponBean data) {
        this.data = data;
    }
}
