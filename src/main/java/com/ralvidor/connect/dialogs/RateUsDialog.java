/*
 * Runs a non-cancelable rating prompt. While resumed and not yet rated, it overlays a pointer
 * image that repeatedly glides from the card's bottom-right corner onto the rating bar. onResume
 * adds a fresh pointer and schedules a one-second timer on the main thread, and onTimerTick starts
 * the animation. onPause disposes the timer, removes the pointer and stops the animation. A rating
 * is reported to the rating listener, cancels the timer and animation, sets rated and drops the
 * dismiss listener. onDismiss therefore reports 0 only when the user left without rating.
 */
package com.ralvidor.connect.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.BindView;

import com.ralvidor.connect.R;

import java.util.concurrent.TimeUnit;

import unnamed.BaseDialog;
import unnamed.Disposable;
import unnamed.RatingBarListeners;
import unnamed.RatingCallback;
import unnamed.ReactiveStream;
import unnamed.TimerTickConsumer;
import unnamed.UiSchedulers;

public class RateUsDialog extends BaseDialog {

    private final String TAG = "RateUsDialog";
    private RatingCallback ratingListener;
    /**
     * Called with rating 0 from onDismiss. It is nulled once a rating arrives, so a rated dialog
     * never reports a dismissal.
     */
    private RatingCallback dismissListener;

    @BindView(R.id.rating_stars)
    RatingBar mRatingBar;
    @BindView(R.id.root)
    CardView root;

    /**
     * Recreated on every resume and removed on every pause.
     */
    ImageView pointerView;
    /**
     * stopPointerAnimation stops the set but keeps the reference. onDismiss cancels it and nulls
     * it, which also ends the restart check in onAnimationEnd.
     */
    private AnimatorSet animatorSet;

    private Disposable timerSubscription;
    /**
     * Set on the first rating change and never reset, so later resumes skip the timer.
     */
    private boolean rated;

    @Override
    protected int getLayoutId() {
        return R.layout.rate_us_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        // Attached after the base call, which must have bound mRatingBar already.
        mRatingBar.setOnRatingBarChangeListener(RatingBarListeners.create(this));
        return dialog;
    }

    // Rating bar change handler: reports the rating and suppresses the dismiss callback
    public static void onRatingChanged(RateUsDialog dialog, RatingBar ratingBar, float rating, boolean fromUser) {
        if (dialog.ratingListener != null) {
            dialog.ratingListener.onRating(dialog, rating);
        }
        dialog.dismissListener = null;
        dialog.rated = true;
        // The timer may still be pending if the user rates within the first second. Disposing it
        // keeps the animation from starting after the rating.
        if (dialog.timerSubscription != null) {
            dialog.timerSubscription.dispose();
        }
        dialog.stopPointerAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new pointer is made on each resume. onPause removes the previous one, so only one sits
        // in root at a time.
        pointerView = new ImageView(getContext());
        pointerView.setVisibility(View.INVISIBLE);
        pointerView.setImageResource(R.drawable.rate_pointer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pointer starts at the card's bottom-right corner, and startPointerAnimation measures
        // its offset from there.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        pointerView.setLayoutParams(params);
        root.addView(pointerView);
        // After a rating the pointer is still added but stays invisible, because no timer is
        // started.
        if (!rated) {
            timerSubscription = ReactiveStream.timer(1, TimeUnit.SECONDS)
                    .observeOn(UiSchedulers.mainThread())
                    .subscribe(TimerTickConsumer.create(this));
        }
    }

    /**
     * Each tick starts a new pointer animation; the Long tick value is ignored.
     */
    public static void onTimerTick(RateUsDialog dialog, Long aLong) throws Exception {
        dialog.startPointerAnimation();
    }


    /**
     * Listeners are removed before end() so that onAnimationEnd, which restarts the set, is not
     * triggered. end() jumps each animator to its final values before cancel().
     */
    private void stopPointerAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    private void startPointerAnimation() {
        if (pointerView != null)
            pointerView.setVisibility(View.VISIBLE);
        // getScreenRect uses measured sizes, which are zero for a view not yet measured. This step
        // therefore relies on layout having run since onResume added the pointer.
        RectF ratingRect = getScreenRect(mRatingBar);
        RectF rect = getScreenRect(pointerView);

        // The pointer's centre ends one tenth of the bar width to the left of the bar's right
        // edge. With the bar at x 100..500 and the pointer left at 600 and 80 wide, pointerBeginX
        // = 600 − 500 + 40 + 40 = 180, so the left edge moves to 420 and the centre to 460.
        final float pointerBeginX = rect.left - ratingRect.right + (ratingRect.width() / 10) + rect.width() / 2;
        // Vertically the centre ends height/1.8 above the bar's bottom. With the bar at y 200..290
        // and the pointer top at 400 and 60 high, pointerBeginY = 400 − 290 + 50 + 30 = 190, so
        // the top moves to 210 and the centre to 240 = 290 − 50.
        final float pointerBeginY = rect.top - ratingRect.bottom + (ratingRect.height() / 1.8f) + rect.height() / 2;

        // Both translations run from 0 to the negated offsets, moving the pointer left and up onto
        // the bar over 800 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pointerView, View.TRANSLATION_Y, 0, -pointerBeginY);
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);


        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(pointerView, View.TRANSLATION_X, 0, -pointerBeginX);
        xAnimator.setDuration(800);
        xAnimator.setRepeatMode(ValueAnimator.RESTART);


        // The scale-in from 10% to full size runs alongside the 800 ms slide.
        ObjectAnimator xAnimation1 = ObjectAnimator.ofFloat(pointerView, View.SCALE_X, 0.1f, 1f);
        xAnimation1.setDuration(800);
        xAnimation1.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator yAnimation1 = ObjectAnimator.ofFloat(pointerView, View.SCALE_Y, 0.1f, 1f);
        yAnimation1.setDuration(800);
        yAnimation1.setRepeatMode(ObjectAnimator.RESTART);

        // The pulse waits until the slide ends, then shrinks to half size and back. repeatCount 5
        // with REVERSE gives six 600 ms runs, so one cycle lasts 800 + 3600 = 4400 ms.
        ObjectAnimator xAnimation2 = ObjectAnimator.ofFloat(pointerView, View.SCALE_X, 1f, 0.5f);
        xAnimation2.setStartDelay(800);
        xAnimation2.setDuration(600);
        xAnimation2.setRepeatCount(5);
        xAnimation2.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator yAnimation2 = ObjectAnimator.ofFloat(pointerView, View.SCALE_Y, 1f, 0.5f);
        yAnimation2.setStartDelay(800);
        yAnimation2.setDuration(600);
        yAnimation2.setRepeatCount(5);
        yAnimation2.setRepeatMode(ObjectAnimator.REVERSE);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimation1, yAnimation1, xAnimator, objectAnimator, xAnimation2, yAnimation2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (pointerView != null)
                    pointerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding at the end means each restart begins invisible until onAnimationStart
                // shows the pointer again.
                if (pointerView != null)
                    pointerView.setVisibility(View.INVISIBLE);
                // loop the pointer animation until it is stopped
                if (animatorSet != null)
                    animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    @Override
    public void onPause() {
        // Disposing the pending timer keeps a tick from starting the animation while the dialog is
        // paused.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        // Any exception from removing the pointer is swallowed so the rest of the pause cleanup
        // and super.onPause still run.
        try {
            root.removeView(pointerView);
        } catch (Exception ignored) {
        }
        stopPointerAnimation();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onRating(this, 0);
        }
        // Listeners go first so cancel() cannot reach onAnimationEnd. Nulling the field also
        // defeats the restart check there.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public RateUsDialog setRatingListener(RatingCallback ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    public RateUsDialog setDismissListener(RatingCallback dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Returns the view's bounds in screen pixels: the position from getLocationOnScreen plus the
     * measured size. For example, a view at (40, 300) measuring 200 × 50 gives (40, 300, 240,
     * 350).
     */
    private static RectF getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

}
