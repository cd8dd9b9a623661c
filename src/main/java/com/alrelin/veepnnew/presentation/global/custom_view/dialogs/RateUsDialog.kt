/*
 * Builds a rate-us dialog in code with Anko: a card holding a title, a message, an included rating
 * bar and two buttons. On each resume a pointer image is added to the card's bottom-right corner
 * and, after a coroutine delay, animated onto the rating bar and pulsed in a self-restarting
 * AnimatorSet. Any rating change, a pause or a dismissal stops that loop. Button clicks report to
 * the RateListener, clear it and dismiss, so onDismiss reports a dismissal only when no button was
 * used.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.ralvidor.connect.R
import com.willy.ratingbar.BaseRatingBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import uk.co.chrisjenx.calligraphy.CalligraphyUtils

class RateUsDialog: BaseDialog() {

    private val TAG = "RateUsDialog"
    /**
     * Card returned by createView; onResume and onPause add and remove the pointer on it, so
     * createView must have run before the dialog resumes.
     */
    lateinit var root: CardView
    private var listener: RateListener? = null
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button
    lateinit var mRatingBar: BaseRatingBar
    lateinit var mPointer: ImageView
    /**
     * Pending delayed start of the pointer animation; cancelled on pause and on any rating change
     * so a stale start cannot fire.
     */
    private var job: Job? = null
    /**
     * Current looping animation; its end listener restarts it, so it must lose its listeners
     * before it is ended or cancelled.
     */
    private var animatorSet: AnimatorSet? = null


    // Moves the pointer from the corner onto the rating bar, then pulses it; restarts itself on end
    private fun startPointerAnimation() {
        mPointer.visibility = View.VISIBLE
        // Both rectangles use measured sizes, which stay zero until the views have been measured,
        // so this must run after layout.
        val starBounds = mRatingBar.getBoundsOnScreen()
        val pointerBounds = mPointer.getBoundsOnScreen()
        // Moving by minus this value puts the pointer's centre one tenth of the bar's width in
        // from its right edge: bar right 600, width 500, pointer left 700, width 60 gives 700 -
        // 600 + 50 + 30 = 180, so the pointer's left edge becomes 520 and its centre 550.
        val endPointerTranslationX =
            pointerBounds.left - starBounds.right + starBounds.width() / 10f + pointerBounds.width() / 2
        // Same idea vertically: the pointer's centre ends at the bar's bottom minus height / 2.1,
        // just below the bar's middle.
        val endPointerTranslationY =
            pointerBounds.top - starBounds.bottom + starBounds.height() / 2.1f + pointerBounds.height() / 2

        val translateY = ObjectAnimator.ofFloat(mPointer, View.TRANSLATION_Y, 0f, -endPointerTranslationY)
        translateY.duration = 800
        translateY.repeatMode = ObjectAnimator.RESTART

        val translateX = ObjectAnimator.ofFloat(mPointer, View.TRANSLATION_X, 0f, -endPointerTranslationX)
        translateX.duration = 800
        translateX.repeatMode = ObjectAnimator.RESTART

        val scaleX = ObjectAnimator.ofFloat(mPointer, View.SCALE_X, 0.1f, 1f)
        scaleX.duration = 800
        scaleX.repeatMode = ObjectAnimator.RESTART

        val scaleY = ObjectAnimator.ofFloat(mPointer, View.SCALE_Y, 0.1f, 1f)
        scaleY.duration = 800
        scaleY.repeatMode = ObjectAnimator.RESTART

        // The pulse starts at 800 ms, when scaleX has finished, so the two SCALE_X animators never
        // run at once; scaleY and pulseY share the same timing.
        val pulseX = ObjectAnimator.ofFloat(mPointer, View.SCALE_X, 1f, 0.5f)
        pulseX.startDelay = 800
        pulseX.duration = 600
        // Five repeats mean six 600 ms runs alternating 1 to 0.5 and back, so the pulse ends at
        // full size after 3600 ms and the whole set lasts 4400 ms.
        pulseX.repeatCount = 5
        pulseX.repeatMode = ObjectAnimator.REVERSE

        val pulseY = ObjectAnimator.ofFloat(mPointer, View.SCALE_Y, 1f, 0.5f)
        pulseY.startDelay = 800
        pulseY.duration = 600
        pulseY.repeatCount = 5
        pulseY.repeatMode = ObjectAnimator.REVERSE

        animatorSet = AnimatorSet()
        animatorSet?.let {
            it.playTogether(scaleX, scaleY, translateX, translateY, pulseX, pulseY)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {

                }

                // Restarting from here makes the set loop forever until stopPointerAnimation
                // removes this listener.
                override fun onAnimationEnd(animation: Animator) {
                    mPointer.visibility = View.INVISIBLE
                    animatorSet?.start()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    mPointer.visibility = View.VISIBLE
                }
            })
            it.start()
        }

    }

    /**
     * Listeners are removed before end() because end() would otherwise call onAnimationEnd and
     * restart the set; does nothing if no animation was ever started.
     */
    private fun stopPointerAnimation() {
        animatorSet?.let {
            it.removeAllListeners()
            it.end()
            it.cancel()
            mPointer.visibility = View.GONE
        }
    }

    /**
     * Screen-space rectangle from getLocationOnScreen plus measured width and height, so the bar
     * and pointer are compared in one coordinate space.
     */
    private fun View.getBoundsOnScreen(): RectF {
        val locationOfViewInWindow = IntArray(2)
        this.getLocationOnScreen(locationOfViewInWindow)
        return RectF(
            locationOfViewInWindow[0].toFloat(),
            locationOfViewInWindow[1].toFloat(),
            locationOfViewInWindow[0].toFloat() + this.measuredWidth,
            locationOfViewInWindow[1].toFloat() + this.measuredHeight
        )
    }

    override fun onResume() {
        super.onResume()
        // A fresh pointer is created on every resume; onPause removes it, so each resume and pause
        // pair adds and removes exactly one pointer.
        mPointer = ImageView(context)
        mPointer.visibility = View.INVISIBLE
        mPointer.setImageResource(R.drawable.rate_pointer)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The card is a FrameLayout, so this gravity pins the pointer's start position to its
        // bottom-right corner.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        mPointer.layoutParams = layoutParams

        root.addView(mPointer)
            // Start the pointer hint a second after the dialog is shown
            job = GlobalScope.launch (Dispatchers.Main) {
                delay(1000)
                startPointerAnimation()
            }
    }

    override fun onPause() {
        // The pending start is cancelled before the pointer is removed so the delayed coroutine
        // cannot animate a detached view.
        job?.cancel()
        try {
            root.removeView(mPointer)
        }catch (e: Exception) {

        }
        stopPointerAnimation()
        super.onPause()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Asks the dialog not to close on back press or outside touch, leaving the two buttons as
        // the intended way out.
        dialog.setCancelable(false)

        positiveButton.setOnClickListener {
            listener?.onRated(this, mRatingBar.rating)
            // Clearing the listener before dismiss() stops onDismiss from also sending
            // onRateDismissed after a rating was sent.
            listener = null
            dismiss()
        }

        negativeButton.setOnClickListener {
            listener?.onRateDismissed(this)
            // Cleared here so onDismiss does not report the same dismissal a second time.
            listener = null
            dismiss()
        }

        // The first rating change ends the hint for this resume; a new one is scheduled only on
        // the next onResume.
        mRatingBar.setOnRatingChangeListener { ratingBar, rating -> job?.cancel(); stopPointerAnimation() }

        return dialog
    }

    fun setListener(listener: RateListener) {
        this.listener = listener
    }

    override fun createView(context: Context): CardView {
        root = context.cardView {
            layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)

            radius = dimen(R.dimen.buttons_corner).toFloat()

            // Background and title colour come from theme attributes, resolved to resource ids, so
            // the dialog follows the current theme.
            setCardBackgroundColor(ContextCompat.getColor(context, attr(R.attr.dialogRateBackground).resourceId))

            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL

                textView(R.string.dialog_rate_title) {
                    textSizeDimen = R.dimen.size_dialog_title
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = attr(R.attr.dialogRateTitleColor).resourceId
                    CalligraphyUtils.applyFontToTextView(context, this, context.getString(R.string.font_bold))
                    layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        setMargins(0, dip(16), 0, 0)
                    }
                }

                // The message string is formatted with the app name as its argument.
                textView(
                    context.getString(
                        R.string.dialog_rate_message,
                        context.getString(R.string.app_name)
                    )
                ) {
                    textSizeDimen = R.dimen.text_large
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = R.color.dialog_rate_message
                    CalligraphyUtils.applyFontToTextView(context, this, context.getString(R.string.font_regular))
                    layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        setMargins(0, dip(16), 0, 0)
                    }
                }

                // Inflates the rating bar from a layout and keeps it as the bar whose rating the
                // positive button reports and whose bounds the pointer targets.
                mRatingBar = include<BaseRatingBar>(R.layout.rating_bar_test)

                linearLayout {
                    topPadding = dip(16)

                    negativeButton = button(R.string.dialog_rate_title_negative) {
                        isAllCaps = false
                        padding = dip(8)
                        gravity = Gravity.CENTER
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.button_light_text
                        backgroundResource = R.drawable.button_light
                        setHeight(dimen(R.dimen.height_default_buttons))

                        // View elevation exists only from Lollipop, so older devices get flat
                        // buttons.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            elevation = 3f
                        }

                    }.lparams(0, dimen(R.dimen.height_default_buttons)) {
                        setMargins(dip(8), 0, dip(8), dip(8))
                        weight = 1f
                    }

                    positiveButton = button(R.string.dialog_rate_title_positive) {
                        isAllCaps = false
                        padding = dip(8)
                        gravity = Gravity.CENTER
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.button_dark_text
                        backgroundResource = R.drawable.button_dark
                        setHeight(dimen(R.dimen.height_default_buttons))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            elevation = 3f
                        }

                    }.lparams(0, dimen(R.dimen.height_default_buttons)) {
                        setMargins(dip(8), 0, dip(8), 0)
                        weight = 1f
                    }

                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                }

            }.lparams(wrapContent, wrapContent, Gravity.CENTER_HORIZONTAL) {
                setMargins(dip(16), dip(16), dip(16), 0)
            }
        }
        return root
    }

    /**
     * Reports a dismissal only if no button already cleared the listener, then stops and drops the
     * looping animation so it cannot restart after the dialog is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onRateDismissed(this)
        animatorSet?.let {
            it.removeAllListeners()
            it.cancel()
        }
        animatorSet = null
        super.onDismiss(dialog)
    }

    /**
     * Callback for the dialog's outcome: onRated gets the bar's rating at the moment of the
     * positive click, onRateDismissed covers the negative button and any other dismissal.
     */
    interface RateListener {
        fun onRated(dialog: RateUsDialog, rating: Float)
        fun onRateDismissed(dialog: RateUsDialog)
    }
}
