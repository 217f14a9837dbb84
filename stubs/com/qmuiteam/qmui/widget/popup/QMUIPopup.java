// Stand-in for the QMUI library's list popup: a PopupWindow holding a ListView, shown above or
// below an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.skin.QMUISkinManager;

public class QMUIPopup {

    /** Directions for {@link #preferredDirection(int)}. */
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;

    private final Context context;
    private final int width;
    private final int height;
    private final ListAdapter adapter;
    private final AdapterView.OnItemClickListener listener;

    private int animStyle;
    private int direction = DIRECTION_TOP;
    private boolean shadow;
    private int radius;
    private QMUISkinManager skin;
    private PopupWindow window;

    QMUIPopup(Context context, int width, int height, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.adapter = adapter;
        this.listener = listener;
    }

    /** Animation when showing: 0 none, any other value the platform's dialog animation. */
    public QMUIPopup animStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    /** Preferred side of the anchor ({@link #DIRECTION_TOP} / {@link #DIRECTION_BOTTOM}); the other side is used when the screen has no room. */
    public QMUIPopup preferredDirection(int direction) {
        this.direction = direction;
        return this;
    }

    /** Whether the popup casts a shadow. */
    public QMUIPopup shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Corner radius of the popup, in px. */
    public QMUIPopup radius(int radius) {
        this.radius = radius;
        return this;
    }

    /** The skin whose theme gives the popup its background colour. */
    public QMUIPopup skinManager(QMUISkinManager skin) {
        this.skin = skin;
        return this;
    }

    /** Shows the popup beside {@code anchor} (once the anchor is attached to a window). */
    public QMUIPopup show(View anchor) {
        if (window != null && window.isShowing()) {
            return this;
        }
        if (anchor.getWindowToken() == null) {
            anchor.post(() -> {
                if (anchor.getWindowToken() != null) {
                    show(anchor);
                }
            });
            return this;
        }
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);

        GradientDrawable background = new GradientDrawable();
        background.setColor(skin != null ? skin.resolveColor(android.R.attr.colorBackground, Color.WHITE) : Color.WHITE);
        background.setCornerRadius(radius);

        window = new PopupWindow(list, width, height, true);
        window.setBackgroundDrawable(background);
        window.setOutsideTouchable(true);
        window.setElevation(shadow ? dp(8) : 0);
        if (animStyle != 0) {
            // Every non-zero style gives the same platform animation; QMUI picks one of its own
            // animations by the value passed.
            window.setAnimationStyle(android.R.style.Animation_Dialog);
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int x = Math.max(0, Math.min(location[0] + (anchor.getWidth() - width) / 2, screenWidth - width));
        int above = location[1] - height;
        int below = location[1] + anchor.getHeight();
        boolean showAbove = direction == DIRECTION_TOP ? above >= 0 || below + height > screenHeight : below + height > screenHeight && above >= 0;
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, showAbove ? Math.max(0, above) : below);
        return this;
    }

    /** Dismisses the popup if it is showing. */
    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
