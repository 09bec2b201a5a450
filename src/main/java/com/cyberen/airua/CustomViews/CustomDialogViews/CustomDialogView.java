/*
 * Base for the bodies placed in a CustomDialog: subclasses wire their buttons in setUp, may read
 * caller data from handler once setExtras has run, and close the enclosing dialog through dismiss.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyberen.airua.CustomViews.CustomDialog;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;

public abstract class CustomDialogView extends RelativeLayout {

    /**
     * Stays null until setExtras is called, so subclasses that read it in setUp need it set first.
     */
    @Nullable
    protected DialogOnClickHandler handler;

    public CustomDialogView(Context context) {
        super(context);
    }

    public CustomDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExtras(DialogOnClickHandler extraHandler) {
        handler = extraHandler;
    }

    public abstract void setUp();

    /**
     * The third ancestor is cast, so any other nesting throws a ClassCastException.
     */
    protected void dismiss() {
        // The enclosing CustomDialog sits three levels above this view.
        CustomDialog dialog = (CustomDialog) getParent().getParent().getParent();
        dialog.dismiss();
    }
}
