// Stand-in for the Pangle ad SDK's full-screen video ad (ad service: plain stand-in). Shown, it
// is a full-screen dialog with a placeholder: onAdShow; after 3 s onVideoComplete and it closes,
// or tapped first onSkippedVideo and it closes; closing (also by Back) gives onAdClose. All on the
// main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTFullScreenVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = AdPlaceholder.create(activity, Color.rgb(0x99, 0x33, 0x66));
        Runnable videoEnd = () -> {
            if (listener != null) {
                listener.onVideoComplete();
            }
            dialog.dismiss();
        };
        // A tap skips the video here, so onAdVideoBarClick is never called, unlike the real SDK,
        // which reports taps on the ad bar.
        view.setOnClickListener(v -> {
            mainHandler.removeCallbacks(videoEnd);
            if (listener != null) {
                listener.onSkippedVideo();
            }
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            mainHandler.removeCallbacks(videoEnd);
            if (listener != null) {
                listener.onAdClose();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
        mainHandler.postDelayed(videoEnd, AdPlaceholder.SHOW_MILLIS);
    }
}
