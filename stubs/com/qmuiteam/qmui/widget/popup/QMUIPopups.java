// Stand-in for the QMUI library's popup factory: listPopup(...) makes a list popup.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class QMUIPopups {

    private QMUIPopups() {
    }

    /** A {@code width} x {@code height} (px) list popup showing {@code adapter}'s rows. */
    public static QMUIPopup listPopup(Context context, int width, int height, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        return new QMUIPopup(context, width, height, adapter, listener);
    }
}
