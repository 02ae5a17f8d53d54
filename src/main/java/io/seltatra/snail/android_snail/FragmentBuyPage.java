/*
 * Runs the purchase page: it lists products from the cached front user info, split into limited
 * and unlimited traffic plans, and buys the one the user taps. A tap calls buy, which may first
 * offer registration to users with no username, then asks the server for an order number on a
 * background thread. The order number is handed to pay on the main thread. pay signs the order
 * with a private key fetched from the server, runs the Alipay PayTask off the main thread, and on
 * a success status asks the server to credit the order. The fields IapId, transactionId and
 * product carry the current order between these steps, so only one purchase is tracked at a time.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayAccount;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgAlert;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.view.ProductItemView;
import io.seltatra.snail.android_snail.view.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FragmentBuyPage extends Fragment {
    /**
     * Screen name reported to analytics on every resume.
     */
    private final String TAG = "购买界面";
    /**
     * Root view set in onCreateView; initView finds productWrap inside it, so initView only works
     * after onCreateView has run.
     */
    View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields such as PrivateKey and the in-flight order
        // survive a rotation.
        setRetainInstance(true);//旋转屏幕的时候不产生新实例
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_buy, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info reload runs in the background and is not awaited, so the list built by
        // initView may still show the cached copy from before this reload.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                SnailInit.ReloadFrontUserInfo();
            }
        });

        // Clearing assist makes buy show the registration prompt again after the user comes back
        // to this page, even if they chose to continue buying earlier.
        assist = false;
        SnailGoogleAnalytics.ActivityTracker(TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // The list is rebuilt each time the fragment becomes visible again, so it picks up any
        // user info refreshed while it was hidden.
        if (!hide) {
            initView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            // When the app is not initialised the activity is redirected and the view is left
            // unbuilt.
            if (kmgActivity.JumpToLancherActivityIfNotInit(activity)) {
                return;
            }
        }
        initView();
    }

    /**
     * Rounds to the nearest whole number for display: 29.9 gives "30", 29.4 gives "29", and 29.5
     * rounds up to "30".
     */
    private String FloatPriceToString(float price) {
        return kmgString.IntToString(Math.round(price));
    }

    /**
     * Set by buy's background task and read by its main-thread callback, which passes this
     * product's name and price to pay.
     */
    private Rpc.Rpc_2.Product product;
    /**
     * Holds the product list read in buy's background task, which is searched for the product
     * being bought.
     */
    private List<Rpc.Rpc_2.Product> list;

    public void initView() {
        Activity activity = getActivity();
        if (activity != null) {
            Rpc.Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
            LinearLayout productWrap = (LinearLayout) mView.findViewById(R.id.productWrap);
            // Clearing first keeps repeated calls, from onActivityCreated and then from each show,
            // from stacking duplicate rows.
            productWrap.removeAllViews();

            if (info.ProductList != null) {
                List<Rpc.Rpc_2.Product> byteLimitList = new ArrayList<>();

                List<Rpc.Rpc_2.Product> byteLimitlessList = new ArrayList<>();
                // A product is grouped by an exact match of its type string; products of any other
                // type are not shown.
                for (Rpc.Rpc_2.Product p : info.ProductList) {
                    if (kmgString.IsEqual(p.Type, "ByteLimitless")) {
                        byteLimitlessList.add(p);
                    }
                    if (kmgString.IsEqual(p.Type, "Month")) {
                        byteLimitList.add(p);
                    }
                }

                // Each group gets a white header label with a 50 px left margin, only when the
                // group is non-empty; the month group always comes first, whatever the order in
                // ProductList.
                if (0 != byteLimitList.size()) {
                    TextView label = new TextView(activity);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(50, 0, 0, 0);
                    label.setLayoutParams(llp);
                    label.setTextColor(getResources().getColor(R.color.white));
                    label.setText("限流套餐");

                    productWrap.addView(label);
                    for (Rpc.Rpc_2.Product p : byteLimitList) {
                        // Copied into a final local so each row's callback buys its own product.
                        final String iapId = p.IapId;
                        ProductItemView oneView = new ProductItemView(
                                activity,
                                FloatPriceToString(p.Rmb),
                                p.Name,
                                p.IapId,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        buy(iapId);
                                    }
                                });
                        productWrap.addView(oneView);
                    }

                }
                if (0 != byteLimitlessList.size()) {
                    TextView label = new TextView(activity);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(50, 0, 0, 0);
                    label.setLayoutParams(llp);
                    label.setText("无限流量套餐");
                    label.setTextColor(getResources().getColor(R.color.white));
                    productWrap.addView(label);

                    for (Rpc.Rpc_2.Product p : byteLimitlessList) {
                        final String iapId = p.IapId;
                        ProductItemView oneView = new ProductItemView(
                                activity,
                                FloatPriceToString(p.Rmb),
                                p.Name,
                                p.IapId,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        buy(iapId);
                                    }
                                });
                        productWrap.addView(oneView);
                    }
                }

            }

            // The repair hint is looked up through the activity's views rather than mView.
            final TextView repairText = (TextView) activity.findViewById(R.id.buy_repair);
            ClickableSpan clickSpan=new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    Activity activity=getActivity();
                    if(activity!=null) {
                        ((TextView) widget).setHighlightColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        // The screen is captured before the dialog is built and shown.
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // The dialog only shows a notice; both the back action and the button just
                        // dismiss it.
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "蜗牛已为您刷新订单，请到我的账户查看，如仍有问题，请联系客服。", null, null)
                                .setClickBack(true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link text blue with no underline, but only while the fragment is
                    // attached to an activity.
                    Activity activity = getActivity();
                    if(activity!=null) {
                        ds.setColor(ContextCompat.getColor(activity, R.color.text_blue));
                        ds.setUnderlineText(false);    //去掉下划线
                    }
                }
            };

            SpannableString sp=new SpannableString("4.如果您发现购买后套餐没有实时到账，请点击这里修复");

            // The string has 26 characters and the comma before the span sits at index 18, so
            // indices 19 to 26 cover the closing "please tap here to repair" phrase through the
            // end.
            sp.setSpan(clickSpan,19,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            repairText.setText(sp);
            // The link movement method is what lets the clickable span receive taps.
            repairText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Set when the user picks "continue buying" in the registration prompt, so the re-entered buy
     * call skips the prompt; cleared in onResume.
     */
    private boolean assist;
    /**
     * Product id of the current order, set in buy and sent with the order request.
     */
    private String IapId;
    /**
     * Order number returned by the server; pay's success branch sends this field to the server to
     * confirm payment.
     */
    private String transactionId;

    /**
     * The argument may be a bare product id or a string ending in "=id"; only the text after the
     * last '=' is used.
     */
    public void buy(final String url) {
        // The key fetch is started in the background and not awaited; buy carries on, and pay
        // reads PrivateKey later, showing its configuration warning if the key is still empty.
        if (TextUtils.isEmpty(PrivateKey)) {
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    kmgLog.e("Get Alipay PrivateKey", "Start!");
                    try {
                        FragmentBuyPage.this.PrivateKey = Rpc_2.GetDefaultClient().GetAlipayPrivateKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        final Rpc.Rpc_2.FrontUserInfo frontUserInfo = SnailInit.GetFrontUserInfo();
        if (frontUserInfo == null) {
            kmgLog.Log("error", "[FragmentBuyPage.buy]", "frontUserInfo == null");
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Users with no username get a prompt to register first, unless they already chose to
        // continue in this visit.
        if (kmgString.IsEmpty(frontUserInfo.Username) && !assist) {
            BlurBuilder.snapShotWithoutStatusBar(activity);
            final SimpleDialog dialog = new SimpleDialog(activity);
            dialog.create(R.mipmap.dialog_buy, "提示", "亲,可以注册蜗牛帐号,方便在多台设备上共享流量呦!", null)
                    .setClickBack(true);

            dialog.setPositiveButton("去注册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        kmgActivity.JumpToByClass(activity, ActivityRegister.class);
                        dialog.dismiss();
                    }
                }
            });
            dialog.setNegativeButton("继续购买", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before calling buy again so that this call takes the order branch
                    // instead of prompting again.
                    assist = true;
                    buy(url);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // For "a?id=m30" this yields "m30"; with no '=' lastIndexOf returns -1, so the whole
            // string is kept.
            IapId = url.substring(url.lastIndexOf("=")+1);

            SVProgressHUD.showWithStatus(activity, "正在提交订单信息");
            //pay
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //发送购买消息 获取订单号
                        Rpc.Rpc_2.FrontUserInfo frontUserInfo = SnailInit.GetFrontUserInfo();
                        if (frontUserInfo == null) {
                            throw new Exception("frontUserInfo == null");
                        }
                        list = frontUserInfo.ProductList;
                        // The order is requested before the product is located; the returned order
                        // number is kept as transactionId below.
                        String TI = Rpc_2.GetDefaultClient().AndroidClientRequestOrder(SnailInit.GetClientRequestContext(),IapId);
                        // Every entry is checked, so if several share the id the last one is used.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).IapId.equals(IapId)) {
                                product = list.get(i);
                            }
                        }
                        transactionId = TI;
                        // pay starts only with a non-empty order number.
                        if (!kmgString.IsEmpty(transactionId)) {
                            //启动交易界面
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    SVProgressHUD.dismiss(activity);
                                    String productName = "蜗牛加速器流量包" + product.Name;

                                    // The price is the raw float turned to text, for example 29.9f
                                    // gives "29.9", not the rounded value shown in the list.
                                    pay(productName, product.Rmb + "", transactionId);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        final String eMsg = e.getMessage();

                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                SVProgressHUD.dismiss(activity);
                            }
                        });

                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        } else {
                            // Server errors are matched by substring so the two "current plan
                            // still active" cases show a fixed message; any other error shows its
                            // message as is, or "null" when it has none, since eMsg + "" turns
                            // null into that text.
                            if (kmgString.Contains(eMsg, "您的月度套餐还有剩余流量，暂时无法购买新的套餐")) {
                                kmgAlert.AlertOkSync("您的月度套餐还有剩余流量，暂时无法购买新的套餐。", "我知道了", activity);
                            } else if (kmgString.Contains(eMsg, "您的无限套餐时间还未结束，暂时无法购买新的套餐")) {
                                kmgAlert.AlertOkSync("您的无限套餐时间还未结束，暂时无法购买新的套餐。", "我知道了", activity);
                            } else {
                                kmgAlert.AlertOkSync(eMsg + "", "我知道了", activity);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Filled by buy's background fetch and read by pay when signing.
     */
    public String PrivateKey;

    /**
     * @param productName  产品名称
     * @param productPrice 产品价格
     */
    public void pay(String productName, String productPrice, String TransactionId) {

        // 检查是否配置了
        if (TextUtils.isEmpty("YOUR_ALIPAY_PARTNER_ID")
                || TextUtils.isEmpty(PrivateKey)
                || TextUtils.isEmpty("seller@shop.example")) {
            // Of the three checks above, only PrivateKey can be empty, since the other two test
            // non-empty literals; confirming the warning finishes the host activity.
            Activity activity = getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setTitle("警告")
                        .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.finish();
                                    }
                                }).show();
            }
            return;
        }

        // 根据订单信息开始进行支付
        PayAccount pa = new PayAccount();
        // The product name is passed for both the order subject and its description.
        String orderInfo = pa.getOrderInfo(productName, productName, productPrice, TransactionId);
        // The order text is signed with the fetched private key; only the signature is URL-encoded
        // next, the order text is left unencoded.
        String sign = SignUtils.sign(orderInfo, PrivateKey);

        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not reached in practice; if it
            // were, the signature would stay unencoded.
            e.printStackTrace();
        }


        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + PayAccount.getSignType();


        // PayTask.pay blocks until the payment flow returns, so it runs on a background thread and
        // its result is handled back on the main thread.
        kmgThread.RunOnAsyncThread(new Runnable() {

            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    kmgLog.Log("error", "[FragmentBuyPage.pay] 1", "activity==null");
                    return;
                }
                PayTask alipay = new PayTask(activity);
                // 调用请求接口，返回结果
                final String result = alipay.pay(payInfo);

                kmgThread.RunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(result);
                        payResult.getResult();
                        // 获取交易状态码
                        final String resultStatus = payResult.getResultStatus();

                        Activity activity = getActivity();
                        if (activity == null) {
                            kmgLog.Log("error", "[FragmentBuyPage.pay] 2", "activity==null");
                            return;
                        }
                        // Status "9000" goes on to a server check, "8000" only shows a "payment
                        // result being confirmed" toast, and any other status shows "payment
                        // failed".
                        if (kmgString.IsEqual(resultStatus, "9000")) {
                            SVProgressHUD.showWithStatus(activity, "正在更新流量数据");

                            kmgThread.RunOnAsyncThread(new Runnable() {
                                @Override
                                public void run() {
                                    kmgLog.e("Alipay Result", "Start!");
                                    try {

                                        // The check uses the transactionId field, not the method
                                        // argument. Success is shown only when the reply is
                                        // exactly "流量添加成功" (traffic added); any other reply or
                                        // exception is only logged.
                                        final String payResult = Rpc_2.GetDefaultClient().AndroidClientRequestAlipayCheck(SnailInit.GetClientRequestContext(),transactionId);
                                        kmgLog.e("Alipay Result", payResult);
                                        kmgLog.e("TRADE", FragmentBuyPage.this.transactionId);
                                        if (payResult != null && payResult.equals("流量添加成功")) {
                                            kmgThread.RunOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Activity activity=getActivity();
                                                    if(activity==null){
                                                        kmgLog.Log("error","[FragmentBuyPage.pay] 3","activity==null");
                                                        return;
                                                    }
                                                    SVProgressHUD.dismiss(activity);
                                                    SVProgressHUD.showSuccessWithStatus(activity, "流量购买成功");
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (kmgString.IsEqual(resultStatus, "8000")) {
                            // No server check is made here; the traffic is credited only on the
                            // "9000" path.
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });


    }

}
