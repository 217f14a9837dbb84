/*
 * Shows a non-cancellable privacy consent dialog whose message carries two red clickable spans,
 * each opening PrivacyActivity with page index 0 or 1. The static showPrivacy checks the "first"
 * flag in the "LuckyPrivacy" preferences and shows the dialog only while that flag is still true.
 * Accepting writes the flag as false, so the dialog is not offered again; declining leaves it
 * untouched. The listener hears both choices and the dialog dismisses itself afterwards.
 */
package com.obreto.zhuanhuan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog{

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv1;
    private TextView messageTv2;

    /**
     * Caller callbacks; each fires before the dialog dismisses.
     */
    public interface OnClickBottomListener{
        void onPositiveClick();
        void onNegtiveClick();
    }

    public OnClickBottomListener onClickBottomListener;

    /**
     * The listener is called without a null check on either button, so it must be non-null.
     */
    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // The user cannot leave by tapping outside or pressing back, so only the two buttons close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run before refreshView and initEvent, because both use the views it looks
        // up.
        initView();
        refreshView();
        initEvent();
    }
    /**
     * On the first show, Dialog.show() runs onCreate inside super.show(), so refreshView runs
     * twice then; later shows rebuild the message once.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    /**
     * Persisting first=false is what makes showPrivacy return false and skip the dialog on later
     * calls.
     */
    private void handlePositiveClick(View view){
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("first", false)
                .apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    /**
     * Declining writes nothing, so the dialog appears again on the next showPrivacy call.
     */
    private void handleNegativeClick(View view){
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent(){
        positiveBn.setOnClickListener(this::handlePositiveClick);
        negtiveBn.setOnClickListener(this::handleNegativeClick);
    }

    private void initView(){
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        //用java代码给部分字添加点击事件和改变颜色
        messageTv1 = findViewById(R.id.message1);
        messageTv2 = findViewById(R.id.message2);
        String message = "我们将继续按照工信部要求,保护您的隐私和个人信息安全,您可以通过阅读《隐私政策》和《用户协议》了解详情。";


        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(message);
        // These spans keep the default link drawing; refreshView later replaces this text with
        // spans that draw without underline.
        ClickableSpan clickableSpanHow = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 0);
            }
        };
        ClickableSpan clickableSpanWhat = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);
            }
        };

        // Offsets are char indices into message and must be updated if the text changes.
        builder.setSpan(clickableSpanHow, 33, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpanWhat, 41, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setText(builder);

        // Colour spans are added to the same builder after the first setText, so the second
        // setText is what shows them.
        ForegroundColorSpan foregroundColorSpanHow = new ForegroundColorSpan(Color.parseColor("#FF3030"));
        ForegroundColorSpan foregroundColorSpanWhat = new ForegroundColorSpan(Color.parseColor("#FF3030"));
        builder.setSpan(foregroundColorSpanHow, 33, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpanWhat, 41, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(builder);

    }


    /**
     * Builds fresh spans whose updateDrawState sets red text with no underline and no shadow,
     * replacing the text set by initView.
     */
    private void refreshView(){
        String message = "我们将继续按照工信部要求,保护您的隐私和个人信息安全,您可以通过阅读《隐私政策》和《用户协议》了解详情。";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(message);
        ClickableSpan clickableSpanHow = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();

            }
        };
        ClickableSpan clickableSpanWhat = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();

            }
        };

        // These offsets index into the message above and must move with it if the text changes.
        builder.setSpan(clickableSpanHow, 34, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpanWhat, 41, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(builder);

    }

    /**
     * Returns true when the dialog was shown; a missing "first" key defaults to true, so a fresh
     * install shows it.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        boolean first = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, listener).show();
        }
        return first;
    }


}
