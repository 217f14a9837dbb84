// Stand-in for the QMUI library's skin manager: h(context) gives the skin of that context's theme,
// which list popups read their colours from.
package f.e.a.n;

import android.content.Context;
import android.content.res.TypedArray;

public class h_2 {

    private final Context context;

    private h_2(Context context) {
        this.context = context;
    }

    /** The skin manager of {@code context} (its theme). */
    public static h_2 h(Context context) {
        return new h_2(context);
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
