// Stand-in for the QMUI library's dialog builder base: title, cancelable flag and a row of action
// buttons; subclasses supply the content between title and actions.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder<T>> {

    /** Called when an action button is clicked, with the dialog and the action's index. */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private static final class Action {
        final int iconRes;
        final CharSequence text;
        final ActionListener listener;

        Action(int iconRes, CharSequence text, ActionListener listener) {
            this.iconRes = iconRes;
            this.text = text;
            this.listener = listener;
        }
    }

    protected final Context context;
    private String title;
    private boolean cancelable = true;
    private final List<Action> actions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        this.context = context;
    }

    /** Sets the title. */
    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    /** Whether back and outside touches close the dialog. */
    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /** Adds an action button reading {@code text}. */
    public T addAction(CharSequence text, ActionListener listener) {
        return addAction(0, text, 0, listener);
    }

    /**
     * Adds an action button reading {@code text}, with the drawable {@code iconRes} before the text
     * (0: none). {@code prop} is the action's emphasis; the app only uses 0, the plain one.
     */
    public T addAction(int iconRes, CharSequence text, int prop, ActionListener listener) {
        // prop is dropped, so every action looks the same; QMUI colours an action by its prop, for
        // example a negative one in red.
        actions.add(new Action(iconRes, text, listener));
        return self();
    }

    /** Creates the dialog with the theme {@code style} (0: the context's dialog theme). */
    public QMUIDialog create(int style) {
        QMUIDialog dialog = new QMUIDialog(context, style);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(8));
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(12));
            root.addView(titleView);
        }
        View content = onCreateContent(context);
        if (content != null) {
            root.addView(content);
        }
        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setGravity(Gravity.END);
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            Button button = new Button(context);
            button.setBackground(null);
            button.setAllCaps(false);
            button.setText(action.text);
            if (action.iconRes != 0) {
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(action.iconRes, 0, 0, 0);
            }
            int index = i;
            button.setOnClickListener(v -> {
                if (action.listener != null) {
                    action.listener.onClick(dialog, index);
                } else {
                    dialog.dismiss();
                }
            });
            actionRow.addView(button);
        }
        root.addView(actionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** Creates the dialog with the context's dialog theme and shows it. */
    public QMUIDialog show() {
        QMUIDialog dialog = create(0);
        dialog.show();
        return dialog;
    }

    /** The view between title and actions, or null. */
    protected abstract View onCreateContent(Context context);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
