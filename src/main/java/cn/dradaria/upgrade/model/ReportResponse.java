package cn.dradaria.upgrade.model;

import org.json.JSONObject;

/**
 * Answer of upgrade_report.do.
 */
public class ReportResponse {

    /**
     * True when the decoded answer is JSON whose code is 0.
     */
    public static boolean isOK(String response) {
        if (response == null) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
