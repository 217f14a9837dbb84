/*
 * Shows a dialog that asks a non-VIP user to buy VIP, with an optional ad button. show2 is the
 * entry point: it opens the dialog only for non-VIP users and otherwise calls onAlreadyVip.
 * onCreate inflates the layout, finds the views and only then binds their listeners. The buy
 * button sends a logged-in user to VipActivity and anyone else to RegisterActivity. The ad button
 * notifies the listener and records the time in AdBaseActivity.lastInterstitialTime.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.ads.AdBaseActivity;

public class VipPromptDialog extends Dialog {

    public VipPromptListener listener;
    private ImageView showAd;
    private ImageView buy;
    private ImageView close;
    /**
     * When true, the ad button is hidden. When false, it is shown.
     */
    private final boolean isVisible;

    public VipPromptDialog(Context context, VipPromptListener promptListener, boolean isVisible) {
        super(context, R.style.CustomDialog);
        listener = promptListener;
        this.isVisible = isVisible;
    }

    private void bindClickListeners() {
        showAd.setOnClickListener(this::onAdButtonClick);
        buy.setOnClickListener(this::onBuyButtonClick);
        close.setOnClickListener(this::onCloseButtonClick);
    }

    private void initViews() {
        buy = findViewById(R.id.buy);
        showAd = findViewById(R.id.showAd);
        close = findViewById(R.id.close);
        if(isVisible){
            showAd.setVisibility(View.GONE);
        }else {
            showAd.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseButtonClick(View view) {
        dismiss();
    }

    private void onBuyButtonClick(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getContext(), VipActivity.class);
            getContext().startActivity(intent);
        } else {
            RegisterActivity.start(getContext(), true);
        }
        // The dialog closes after either screen is started.
        dismiss();
    }

    private void onAdButtonClick(View view) {
        if (listener != null) {
            listener.onAdDismissed();
        }
        // Writes the current time into a static field that AdBaseActivity shares.
        AdBaseActivity.lastInterstitialTime = System.currentTimeMillis();
        dismiss();
    }

    /**
     * vipPromptListener is called without a null check when the user is already VIP, so it must be
     * non-null there.
     */
    public static void show2(Context context, VipPromptListener vipPromptListener, boolean isVisible) {
        if (!UserManager.getInstance().isVip()) {
            new VipPromptDialog(context, vipPromptListener, isVisible).show();
        } else {
            vipPromptListener.onAlreadyVip();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        // With both flags off, neither the back key nor a touch outside the dialog closes it. Only
        // the buttons dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
        // Must run after initViews, because the view fields stay null until then.
        bindClickListeners();
    }
}
