// Stand-in for the QMUI library's skin manager: defaultInstance(context) gives the skin of that context's theme,
// which list popups read their colours from.
package com.qmuiteam.qmui.skin;

import android.content.Context;
import android.content.res.TypedArray;

public class QMUISkinManager {

    private final Context context;

    private QMUISkinManager(Context context) {
        this.context = context;
    }

    /** The skin manager of {@code context} (its theme). */
    public static QMUISkinManager defaultInstance(Context context) {
        // A new manager on every call; QMUI returns one shared default.
        return new QMUISkinManager(context);
    }

    /** The colour the skin's theme gives the attribute {@code attr}, or {@code fallback}. */
    public int resolveColor(int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
