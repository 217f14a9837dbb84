// Stand-in for the Pangle ad SDK's base of a custom dislike dialog (ad service: plain stand-in):
// a Dialog whose content is the subclass's layout.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    /** The dialog's layout. */
    public abstract int getLayoutId();

    /** Ids of the TTDislikeListViews in the layout (the stand-in keeps no dislike record). */
    public abstract int[] getTTDislikeListViewIds();

    /** Layout params for the content, or null for none. */
    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setContentView(content, params);
        } else {
            setContentView(content);
        }
    }
}
