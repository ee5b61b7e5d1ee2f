package com.dradaria.reyun.sdk;

import java.util.Map;

/**
 * Audit counts of one account on one day, as sent in an "audit" event.
 */
public class AuditData {
    public String mAccountId;
    public long mDay;
    public long mTimestamp;
    public Map<String, Object> map;
}
