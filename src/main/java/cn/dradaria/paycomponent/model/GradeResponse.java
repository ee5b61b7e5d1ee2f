/*
 * Holds the grade-rights answer as read by Gson: the code, the message and the rights bean under
 * "data".
 */
package cn.dradaria.paycomponent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the member grade-rights request.
 */
public class GradeResponse {

    @SerializedName("code")
    private int code;

    private String message;

    @SerializedName("data")
    private UserRightsBean data;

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

    public UserRightsBean getData() {
        return data;
    }
}
