/*
 * Draws a toggle switch: a rounded outer track, an inset inner track and a circular thumb, with
 * colors kept as hex strings and parsed into ints. onMeasure picks a size and sets the three paint
 * colors from the checked state, and onLayout parks the thumb at its rest position. On a tap,
 * onTouchEvent flips the checked state and starts two animators. One moves thumbX and the other
 * moves innerColor, and each writes through the static update methods, which invalidate so that
 * onDraw repaints from the shared fields.
 */
package com.ralvidor.connect.custom;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import unnamed.ColorUpdateListenerFactory;
import unnamed.ThumbPositionListenerFactory;

public class CustomSwitch extends CompoundButton {

    private final String tag = "CustomSwitch";

    /**
     * Milliseconds, shared by the thumb animator and the color animator.
     */
    private long animationDuration = 200;
    /**
     * Raw pixels, not converted from dp; movement up to this distance still counts as a tap.
     */
    private float touchSlop = 200;
    private String uncheckedInnerColor = "#FFFFFF";
    private String checkedTrackColor = "#f1c40f";
    private String uncheckedThumbColor = "#F0F0F0";
    private String checkedThumbColor = "#FFFFFF";
    private String uncheckedOuterColor = "#e6e6e6";
    /**
     * Starts equal to the checked track color and is changed alongside it by setTrackEnableColor.
     */
    private String checkedOuterColor = checkedTrackColor;
    private int borderWidth = 1;

    private int thumbColor = 0;
    private int innerColor = 0;
    private int outerColor = 0;
    private float downX = 0;
    private float lastY = 0;
    private float thumbX = 0;
    private boolean animating = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The strings are parsed only in onMeasure and animateColors, so a new color shows after the
     * next measure or toggle, and a malformed string makes Color.parseColor throw at that point.
     */
    public void setTrackEnableColor(String trackColor)
    {
        checkedTrackColor=trackColor;
        checkedOuterColor=trackColor;

    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the size that super chose with the one from computeSize.
        Pair<Integer, Integer> measuredDimensions = computeSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredDimensions.first, measuredDimensions.second);

        // Colors are parsed on every measure so that the paints match the current checked state
        // before the first draw.
        if (isChecked()) {
            thumbColor = parseColor(checkedThumbColor);
            innerColor = parseColor(checkedTrackColor);
            outerColor = parseColor(checkedOuterColor);
        } else {
            thumbColor = parseColor(uncheckedThumbColor);
            innerColor = parseColor(uncheckedInnerColor);
            outerColor = parseColor(uncheckedOuterColor);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Puts the thumb at its rest position for the current state; a relayout during an
        // animation moves the thumb to this position until the next animation frame.
        if (isChecked()) {
            thumbX = checkedThumbX();
        } else {
            thumbX = uncheckedThumbX();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw outer rect
        paint.setColor(outerColor);
        rect.top = trackTop();
        rect.bottom = trackBottom();
        rect.right = trackRight();
        rect.left = trackLeft();
        // Corner radius equal to half the height makes both ends of the track semicircular.
        canvas.drawRoundRect(rect, centerY(), centerY(), paint);

        // draw inner rect
        paint.setColor(innerColor);
        // The inner rect is inset by the border width on every side, so a rim of outerColor stays
        // visible around it.
        rect.top = trackTop() + dpToPx(borderWidth);
        rect.bottom = trackBottom() - dpToPx(borderWidth);
        rect.right = trackRight() - dpToPx(borderWidth);
        rect.left = trackLeft() + dpToPx(borderWidth);
        canvas.drawRoundRect(rect, centerY(), centerY(), paint);

        // draw thumb
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, centerY(), thumbRadius(), paint);
    }

    private float trackTop() {
        // getHeight() / 2 is integer division while centerY uses 2f, so with a height of 31 this
        // gives 15.5 - 15 = 0.5.
        return centerY() - getHeight() / 2;
    }

    private float trackBottom() {
        return centerY() + getHeight() / 2;
    }

    private float trackRight() {
        return centerX() + getWidth() / 2;
    }

    private float trackLeft() {
        return centerX() - getWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();

        }

        // lastY is updated before the ACTION_UP check, so at the up event it already equals upY
        // and the vertical difference passed to isTap is zero; only the horizontal distance from
        // downX decides.
        lastY = event.getY();

        if (event.getAction() == MotionEvent.ACTION_UP) {

            float upX = event.getX();
            float upY = event.getY();

            if (isTap(downX, upX, lastY, upY) && isClickable() && isFocusable() && !animating) {

                // The animations below read the new state, so the thumb moves toward the side that
                // matches it.
                setChecked(isChecked() ? false : true);

                animateThumb();
                animateColors();
            }
        }

        return super.onTouchEvent(event);
    }

    private boolean isTap(float downX, float upX, float downY, float upY) {
        float diffX = Math.abs(downX - upX);
        float diffY = Math.abs(downY - upY);

        // Both distances must be within touchSlop; with downX 10 and upX 150, the difference of
        // 140 stays under 200 and counts as a tap.
        return !(diffX > touchSlop || diffY > touchSlop);
    }

    private void animateThumb() {
        float start;
        float end;

        // When the switch is now checked the thumb travels from the left rest position to the
        // right one, and the reverse when unchecked; these match uncheckedThumbX and
        // checkedThumbX.
        if (isChecked()) {
            start = (trackLeft() + dpToPx(borderWidth)) + thumbRadius();
            end = (trackRight() - dpToPx(borderWidth)) - thumbRadius();
        } else {
            start = (trackRight() - dpToPx(borderWidth)) - thumbRadius();
            end = (trackLeft() + dpToPx(borderWidth)) + thumbRadius();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(ThumbPositionListenerFactory.create(this));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Making the view unclickable for the length of the slide makes the isClickable
                // check in onTouchEvent fail, so taps are ignored until the animation ends.
                setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public static void updateThumbPosition(CustomSwitch cs,ValueAnimator valueAnimator) {
        // Stores the animator's current float as the thumb center and invalidates, so onDraw draws
        // the circle there.
        cs.thumbX = (Float) valueAnimator.getAnimatedValue();
        cs.invalidate();
    }

    private void animateColors() {
        // The old inner color is captured before the fields are overwritten, so the animator can
        // run from the old color to the new one.
        int initialInnerColor = innerColor;

        // Outer and thumb colors change at once; only innerColor is animated.
        if (isChecked()) {
            outerColor = parseColor(checkedOuterColor);
            innerColor = parseColor(checkedTrackColor);
            thumbColor = parseColor(checkedThumbColor);
        } else {
            outerColor = parseColor(uncheckedOuterColor);
            innerColor = parseColor(uncheckedInnerColor);
            thumbColor = parseColor(uncheckedThumbColor);
        }

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialInnerColor, innerColor);
        valueAnimator.setDuration(animationDuration);
        // ArgbEvaluator blends each color channel separately, where a plain int interpolation
        // would pass through unrelated colors.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addUpdateListener(ColorUpdateListenerFactory.create(this));
        valueAnimator.start();
    }

    public static void updateInnerColor(CustomSwitch cs,ValueAnimator valueAnimator) {
        cs.innerColor = (Integer) valueAnimator.getAnimatedValue();
        cs.invalidate();
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float uncheckedThumbX() {
        return (trackLeft() + dpToPx(borderWidth)) + thumbRadius();
    }

    private float checkedThumbX() {
        return (trackRight() - dpToPx(borderWidth)) - thumbRadius();
    }

    private float thumbRadius() {
        // The thumb fills the inner track's height. At 480 dpi the 1 dp border is 3 px, so a 90 px
        // high view gives a radius of 45 - 3 = 42.
        return (centerY() - dpToPx(borderWidth));
    }

    /**
     * EXACTLY keeps the spec size, AT_MOST takes the smaller of the desired size and the limit,
     * and any other mode uses the desired 50 x 30 dp. At 480 dpi the desired width is 150 px, so
     * an AT_MOST width of 100 px yields 100.
     */
    private Pair<Integer, Integer> computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = (int) dpToPx(50);
        int desiredHeight = (int) dpToPx(30);
        int width = widthSpecSize;
        int height = heightSpecSize;

        if (widthSpecMode != MeasureSpec.EXACTLY) {
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, widthSpecSize);
            } else {
                width = desiredWidth;
            }
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, heightSpecSize);
            } else {
                height = desiredHeight;
            }
        }

        if (width < 0) {
            width = 0;
        }

        if (height < 0) {
            height = 0;
        }

        return new Pair<>(width, height);
    }

    private int parseColor(String color) {
        int parsedColor = Color.parseColor(color);
        return parsedColor;
    }

    private float dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // densityDpi divided by the 160 dpi baseline gives the scale; at 480 dpi, 50 dp becomes
        // 150 px.
        return (metrics.densityDpi / 160f) * dp;
    }
}
