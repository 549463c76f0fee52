package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/**
 * The ad record: one log line for each step of an ad.
 */
public class ULAdvRecord {

    private static final String TAG = "ULAdvRecord";
    private static final ULAdvRecord instance = new ULAdvRecord();

    public static ULAdvRecord getInstance() {
        return instance;
    }

    public String getRecordFormat(String... parts) {
        return String.join("|", parts);
    }

    public void upDateAdvRecord(String msg) {
        ULLog.i(TAG, msg);
    }
}
