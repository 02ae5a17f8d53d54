// Stand-in for the Alipay demo's PayResult helper (not Alipay's code; written for this app).
// Parses a pay result "resultStatus={...};memo={...};result={...}" (fields in any order);
// a field that is absent reads as "".
package com.alipay.sdk.pay;

public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(String rawResult) {
        resultStatus = field(rawResult, "resultStatus");
        result = field(rawResult, "result");
    }

    private static String field(String raw, String key) {
        if (raw == null) {
            return "";
        }
        String open = key + "={";
        int start;
        if (raw.startsWith(open)) {
            start = open.length();
        } else {
            start = raw.indexOf(";" + open);
            if (start < 0) {
                return "";
            }
            start += 1 + open.length();
        }
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        if (end < start) {
            return "";
        }
        return raw.substring(start, end);
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
