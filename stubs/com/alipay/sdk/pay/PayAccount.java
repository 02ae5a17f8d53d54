// Stand-in for the Alipay demo's order-building code (not Alipay's code; written for this app).
// Builds the mobile pay order string for the app's merchant account, whose partner and seller ids
// are the placeholders FragmentBuyPage checks; the caller signs it and appends getSignType().
package com.alipay.sdk.pay;

public class PayAccount {
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    private static final String SELLER = "seller@shop.example";
    private static final String NOTIFY_URL = "http://notify.example/alipay";

    public String getOrderInfo(String subject, String body, String price, String outTradeNo) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + NOTIFY_URL + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
