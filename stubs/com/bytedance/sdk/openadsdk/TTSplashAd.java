// Stand-in for the Pangle ad SDK's splash ad (ad service: plain stand-in). Its view is a
// placeholder; once it is on screen the listener gets onAdShow, and 3 s later onAdTimeOver
// (both on the main thread). Taken off screen earlier, it reports nothing more.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    /** Interaction type of an ad that opens a web page (not an app download, which is 4). */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View splashView;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (splashView == null) {
            View view = AdPlaceholder.create(context, Color.rgb(0x33, 0x66, 0x99));
            Runnable timeOver = () -> {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            };
            // Posted, so a listener set right after the view is added still hears both events.
            Runnable shown = () -> {
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
            };
            // This stub has no skip button and no tap handling, so onAdSkip and onAdClicked never
            // come, unlike the real splash ad.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    mainHandler.post(shown);
                    mainHandler.postDelayed(timeOver, AdPlaceholder.SHOW_MILLIS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mainHandler.removeCallbacks(shown);
                    mainHandler.removeCallbacks(timeOver);
                }
            });
            splashView = view;
        }
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    /** Kept for download ads; the placeholder downloads nothing, so it is never called. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }
}
