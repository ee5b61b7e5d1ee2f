/*
 * Holds the table and column names for the app-id table that DbHelper creates.
 */
package cn.dradaria.paycomponent.db;

public class DbConstant {

    public static final String TABLE_APPID_RAN = "appid_ran";
    public class AppId {
        public static final String COL_ID = "id";

        public static final String COL_APPID = "appid";
    }
}
