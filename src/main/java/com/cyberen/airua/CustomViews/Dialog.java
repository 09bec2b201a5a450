/*
 * Base layout for the app's in-window dialogs. It fades in the child with id dialog_board when its
 * visibility changes, fades that child out on dismiss, and then removes itself from its parent
 * view.
 */
package com.cyberen.airua.CustomViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cyberen.airua.R;

public class Dialog extends RelativeLayout {
    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Dialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * animateAppearance runs on every visibility change, whatever the new value, including changes
     * reported for ancestors.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        animateAppearance();
    }

    public void dismiss() {
        Animation dismissAnimation;

        dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main looper 100 ms after the fade ends instead of
                // running inside the listener; the parent must be a ViewGroup.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)Dialog.this.getParent()).removeView(Dialog.this);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only dialog_board is animated; the rest of the layout stays in place until the view is
        // removed.
        findViewById(R.id.dialog_board).startAnimation(dismissAnimation);
    }

    private void animateAppearance() {
        Animation appearanceAnimation;

        appearanceAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
        findViewById(R.id.dialog_board).startAnimation(appearanceAnimation);
    }
}
