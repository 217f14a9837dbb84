// Part of the Pangle ad SDK stand-in: the plain view every placeholder ad shows.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class AdPlaceholder {

    /** How long a splash or full-screen placeholder stays up. */
    static final long SHOW_MILLIS = 3000;

    private AdPlaceholder() {
    }

    /** A solid-colour view with the word "广告" in its middle. */
    static TextView create(Context context, int color) {
        TextView view = new TextView(context);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setText("广告");
        return view;
    }
}
