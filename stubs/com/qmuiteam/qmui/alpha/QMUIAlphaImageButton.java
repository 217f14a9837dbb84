// Stand-in for the QMUI library's alpha image button: an ImageButton that turns half transparent
// while pressed or disabled.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class QMUIAlphaImageButton extends ImageButton {

    public QMUIAlphaImageButton(Context context) {
        super(context);
    }

    public QMUIAlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshAlpha();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshAlpha();
    }

    private void refreshAlpha() {
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
