package com.obreto.zhuanhuan.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.obreto.zhuanhuan.R;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout, binds views, then calls init(). Also owns the loading
 * tip and the EventBus registration of the screen.
 */
public abstract class BaseActivity extends ComponentActivity {

    public Context context;
    public BaseActivity activity;
    private Dialog loadingTip;

    protected abstract int getLayoutId();

    protected abstract void init();

    /**
     * Screens drawn under the status bar return true.
     */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init() so subclasses can use these fields there.
        context = this;
        activity = this;
        if (isTransparentStatusBar()) {
            // Lets the layout extend under the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        // Binding follows setContentView, since ButterKnife looks up views in that layout, and
        // precedes init() so bound fields are ready.
        ButterKnife.bind(this);
        init();
    }

    /**
     * Registers this screen for its @Subscribe methods; it is unregistered when destroyed.
     */
    public void registerEventBus() {
        // The check makes repeat calls harmless; EventBus throws when the same object registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showLoadingTip(String text) {
        // Only one loading tip at a time: any previous one is closed first.
        dismissTipDialog();
        loadingTip = new Dialog(this, R.style.CustomDialog);
        loadingTip.setContentView(R.layout.dialog_loading);
        ((TextView) loadingTip.findViewById(R.id.loading_text)).setText(text);
        // Back cannot close it, so every path that shows it must end in dismissTipDialog.
        loadingTip.setCancelable(false);
        loadingTip.show();
    }

    public void dismissTipDialog() {
        if (loadingTip != null) {
            loadingTip.dismiss();
            loadingTip = null;
        }
    }

    public void showErrorTip(View view, String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessTip(View view, String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Closing the tip here keeps the dialog from outliving its window.
        dismissTipDialog();
        // Checked because not every screen registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
