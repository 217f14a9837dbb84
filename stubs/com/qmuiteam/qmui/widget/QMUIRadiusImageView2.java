// Stand-in for the QMUI library's rounded image view: the media picker only uses it as a plain
// ImageView (Glide target, colour filter, click listener), so it is one.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws no rounded corners or border, unlike QMUI's view.
 */
public class QMUIRadiusImageView2 extends ImageView {

    public QMUIRadiusImageView2(Context context) {
        super(context);
    }

    public QMUIRadiusImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
