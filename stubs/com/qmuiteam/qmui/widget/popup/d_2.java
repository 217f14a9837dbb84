// Stand-in for the QMUI library's popup factory: a(...) makes a list popup.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class d_2 {

    private d_2() {
    }

    /** A {@code width} x {@code height} (px) list popup showing {@code adapter}'s rows. */
    public static c a(Context context, int width, int height, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        return new c(context, width, height, adapter, listener);
    }
}
