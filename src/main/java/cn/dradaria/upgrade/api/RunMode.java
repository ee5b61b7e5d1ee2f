/*
 * Encodes a notification run mode as a string whose fields are joined by the character with code
 * 2, and decodes it back. Background mode encodes as "B" plus the separator. Foreground mode
 * encodes as "F", the icon resource id and the title. unparcel returns foreground only when the
 * first field is "F" and parses; in every other case, including a parse failure, it returns
 * background.
 */
package cn.dradaria.upgrade.api;

import cn.dradaria.upgrade.util.NuLog;

/**
 * Background or foreground (with notification) run mode, stored as a string.
 */
public abstract class RunMode {
    
    private static final String SPLIT_CHAR = String.valueOf((char)2);
    
    private static final String TAG = "RunMode";
    
    public abstract String parcel();

    // background mode
    
    public static class BackgroundRunMode extends RunMode {

        @Override
        public String parcel() {
            return MODE_B + SPLIT_CHAR;
        }
        
        /**
         * The data is ignored and a new background mode is always returned.
         */
        public static BackgroundRunMode unparcel(String data)   {
            return new BackgroundRunMode();
        }
    }
    
    // foreground mode with notification icon and title

    public static class ForegroundRunMode extends RunMode {

        private int resIcon;

        private String title;

        public ForegroundRunMode(int icon, String title) {
            this.resIcon = icon;
            this.title = title;
        }

        public int getNotificationIcon()  {
            return resIcon;
        }
        
        public String getNotificationTitle() {
            return title;
        }

        @Override
        public String parcel() {
            // For example, icon 7 with title "Upgrade" gives "F", separator, "7", separator,
            // "Upgrade", which unparcel splits into three parts.
            return MODE_F + SPLIT_CHAR + resIcon + SPLIT_CHAR + title;
        }

    }
    

    public static RunMode unparcel(String data) {
        RunMode mode = null;
        try {
            // The separator is not a regex metacharacter, so split breaks on it literally.
            // Trailing empty parts are dropped, so "B" plus the separator splits into just "B".
            String[] splits = data.split(SPLIT_CHAR);
            String type = splits[0];
            if (MODE_F.equals(type)) {
                // A missing icon or title, or an icon that is not an integer, throws. The
                // exception is caught below and background mode is returned, and a null data ends
                // the same way.
                mode = new ForegroundRunMode(Integer.parseInt(splits[1]), splits[2]);
            } else {
                mode = new BackgroundRunMode();
            }
        } catch (Exception e) {
            NuLog.w(TAG, "unparcel error:" + data);
            // default mode.
            mode = new BackgroundRunMode();
        }
        return mode;
    }

    private static final String MODE_B = "B"; // background mode

    private static final String MODE_F = "F"; // foreground mode
}
