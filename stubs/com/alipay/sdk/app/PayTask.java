// Stand-in for the Alipay SDK's PayTask (not the real SDK, which no registry serves).
// There is no Alipay here to pay with, so pay() always answers unpaid: a result in the Alipay
// result format with status 6001 (the user left without paying). Nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
