package com.obreto.zhuanhuan.account.alipay.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.obreto.zhuanhuan.account.alipay.AliPayCallback;

import java.util.Map;

/**
 * Runs one Alipay payment: PayTask.payV2 blocks, so it runs on its own thread, and the result goes
 * to the callback on the main thread.
 */
public class AliPayTask {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String orderInfo;
    private AliPayCallback callback;
    private boolean showLoading;

    public AliPayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * The signed order string (PayParamBuilder.buildOrderParam + "&" + getSign).
     */
    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCallback(AliPayCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether Alipay shows its loading indicator while the payment starts.
     */
    public void setEnabled(boolean enabled) {
        // Passed as payV2's second argument.
        this.showLoading = enabled;
    }

    public void pay() {
        // payV2 blocks until the user leaves the Alipay screen, so it must stay off the main
        // thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, showLoading);
            // The callback is read when the post runs, so one set after pay() still gets the
            // result; a null callback drops it.
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onPayResult(result.get("resultStatus"), result.get("result"), result.get("memo"));
                }
            });
        }, "AliPayTask").start();
    }
}
