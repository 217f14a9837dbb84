// Stand-in for the QMUI library's dialog: a plain Dialog without a window title; its nested
// MessageDialogBuilder makes message dialogs.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class QMUIDialog extends Dialog {

    QMUIDialog(Context context, int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builder of a dialog showing a title, a message and action buttons. */
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {

        private String message;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        /** Sets the message. */
        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        protected View onCreateContent(Context context) {
            if (message == null) {
                return null;
            }
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            return messageView;
        }
    }
}
