// Stand-in for the Pangle ad SDK's express (banner) ad (ad service: plain stand-in). render()
// builds a placeholder banner, as wide as its container and as high as the slot asked, and
// reports it through onRenderSuccess on the main thread; onAdShow follows once it is on screen.
// With a dislike dialog set, the banner carries a "×" that opens it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

public class TTNativeExpressAd {

    /** Interaction type of an ad that opens a web page. */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Time between ads of a carousel banner; the placeholder is one ad, so nothing slides. */
    public void setSlideIntervalTime(int intervalMillis) {
    }

    public DislikeInfo getDislikeInfo() {
        // A fixed list here, unlike the real SDK, which gives the reasons that come with the ad.
        return new DislikeInfo(Arrays.asList(
                new FilterWord("不感兴趣"),
                new FilterWord("内容质量差"),
                new FilterWord("屏蔽", Arrays.asList(
                        new FilterWord("屏蔽此类广告"),
                        new FilterWord("屏蔽该广告主")))));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void render() {
        // This stub never calls onRenderFail or onAdClicked, unlike the real SDK, which reports
        // failed renders and taps on the ad.
        mainHandler.post(() -> {
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout banner = new FrameLayout(context);
            banner.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(heightDp * density)));
            banner.addView(AdPlaceholder.create(context, Color.rgb(0x33, 0x99, 0x66)),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            if (dislikeDialog != null) {
                TextView close = new TextView(context);
                close.setText("×");
                close.setTextColor(Color.WHITE);
                close.setTextSize(18);
                close.setPadding(Math.round(8 * density), 0, Math.round(8 * density), 0);
                close.setOnClickListener(v -> dislikeDialog.show());
                banner.addView(close, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END));
            }
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) {
                        listener.onAdShow(banner, INTERACTION_TYPE_BROWSER);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            if (listener != null) {
                listener.onRenderSuccess(banner, widthDp, heightDp);
            }
        });
    }
}
