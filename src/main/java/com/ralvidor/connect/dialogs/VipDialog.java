/*
 * Shows a full-screen dialog with a three-page pager of images and tip texts. The pager moves on
 * by itself every three seconds until the user touches it or the dialog is dismissed. Callers set
 * the buy listener, and optionally the skip listener and start position, through chained setters
 * before showing it. Without a buy listener, onCreateDialog dismisses instead of building the
 * pager. show starts the interval subscription and keeps it in scrollDisposable, which
 * onPagerTouch and onDismiss dispose and clear.
 */
package com.ralvidor.connect.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;

import unnamed.Analytics;
import unnamed.BaseDialogFragment;
import unnamed.BasePagerAdapter;
import unnamed.ContextCompatHelper;
import unnamed.DialogAction;
import unnamed.DotsNavigator;
import unnamed.FragmentManagerCompat;
import unnamed.IndicatorHelper;
import unnamed.RxDisposable;
import unnamed.RxObservable;
import unnamed.RxSchedulers;

public class VipDialog extends BaseDialogFragment {

  /**
   * Assigned by VipDialog_ViewBinding from the view with id viewpager.
   */
  @BindView(R.id.viewpager)
  CustomScrollViewPager mViewPager;
  @BindView(R.id.indicator)
  MagicIndicator mIndicator;

  /**
   * Required: if it is still null when the dialog is created, the dialog dismisses itself.
   */
  private DialogAction<VipDialog> buyListener;
  /**
   * Optional; skip() does nothing beyond analytics when it is null.
   */
  private DialogAction<VipDialog> skipListener;

  /**
   * Handle of the auto-scroll subscription. It is non-null only between show and the first touch
   * or dismiss, and it is nulled after disposal so a second dispose is skipped.
   */
  private RxDisposable scrollDisposable;

  /**
   * Kept as a field so advancePage can read the page count for wrap-around.
   */
  private BasePagerAdapter pagerAdapter;
  /**
   * Page shown first, without animation; defaults to the first page.
   */
  private int startPosition = 0;


  @Override
  protected int getLayoutId() {
    return R.layout.vip_d;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The base dialog is returned in both branches, even when it is dismissed at once.
    final Dialog dialog = super.onCreateDialog(savedInstanceState);

    if (buyListener == null) {
      dismiss();
    } else {

      // Copies the current window attributes first, so that only width and height change.
      final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      final Window window = dialog.getWindow();
      layoutParams.copyFrom(window.getAttributes());
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(layoutParams);

      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);

      // Pages are built once here and reused by the adapter for the dialog's lifetime.
      final List<View> pageViews = createPageViews();

      pagerAdapter = new VipPagerAdapter(pageViews);

      mViewPager.setAdapter(pagerAdapter);
      mViewPager.setScrollDurationFactor(5);
      // The lambda passes this dialog so the static handler can reach its scrollDisposable.
      mViewPager.setOnTouchListener((view, motionEvent) -> onPagerTouch(this, view, motionEvent));

      DotsNavigator commonNavigator = new DotsNavigator(getActivity());
      // Three circles, matching the three pages that createPageViews builds.
      commonNavigator.setCircleCount(3);
      commonNavigator.setNormalCircleColor(
          ContextCompatHelper.getColor(getContext(), R.color.indicator_unselected));
      commonNavigator.setSelectedCircleColor(
          ContextCompatHelper.getColor(getContext(), R.color.indicator_selected));
      commonNavigator.setCircleSpacing(40);
      mIndicator.setNavigator(commonNavigator);
      // Links indicator and pager so the selected circle follows the current page.
      IndicatorHelper.bind(mIndicator, mViewPager);

      // Passing false jumps straight to the start page without the scroll animation.
      mViewPager.setCurrentItem(startPosition, false);
    }

    return dialog;
  }

  // Any touch on the pager stops the automatic page scrolling.
  public static boolean onPagerTouch(VipDialog dialog, View view, MotionEvent motionEvent) {
    // A touch after the subscription was already stopped finds null and does nothing.
    if (dialog.scrollDisposable != null) {
      dialog.scrollDisposable.dispose();
      dialog.scrollDisposable = null;
    }
    // Returning false leaves the event unconsumed, so the pager still handles the swipe.
    return false;
  }

  /**
   * Returns this so the setters can be chained before show.
   */
  public VipDialog setBuyListener(DialogAction<VipDialog> buyListener) {
    this.buyListener = buyListener;
    return this;
  }

  public VipDialog setSkipListener(DialogAction<VipDialog> skipListener) {
    this.skipListener = skipListener;
    return this;
  }

  public VipDialog setStartPosition(int startPosition) {
    this.startPosition = startPosition;
    return this;
  }

  @OnClick(R.id.skip)
  void skip() {
    // The event is tracked even when no skip listener is set.
    Analytics.trackVipSkip();
    if (skipListener != null) {
      skipListener.onAction(this);
    }
  }

  @OnClick(R.id.buy)
  void buy() {
    Analytics.trackVipBuy();
    if (buyListener != null) {
      buyListener.onAction(this);
    }
  }

  /**
   * Clicks on the background_dialog view dismiss the dialog.
   */
  @OnClick(R.id.background_dialog)
  void hideDialog() {
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // Stops paging once the dialog closes, so advancePage no longer runs against a dialog that is
    // gone.
    if (scrollDisposable != null) {
      scrollDisposable.dispose();
      scrollDisposable = null;
    }
  }

  @Override
  public void show(FragmentManagerCompat manager, String tag) {
    super.show(manager, tag);

    // A new interval subscription starts on every show and replaces any earlier handle, whose
    // ticks then call advancePage on the main thread every three seconds.
    Analytics.trackVipShow();
    // Scroll viewPager
    scrollDisposable = RxObservable.interval(3, TimeUnit.SECONDS)
        .observeOn(RxSchedulers.mainThread())
        .subscribeOn(RxSchedulers.mainThread())
        .doOnNext(tick -> advancePage(this, tick))
        .subscribe();
  }

  public static void advancePage(VipDialog dialog, Long tick) throws Exception {
    // Wraps to the first page after the last one; with three pages, current item 2 gives next 3,
    // and 3 >= 3 resets it to 0.
    int next = dialog.mViewPager.getCurrentItem() + 1;
    if (next >= dialog.pagerAdapter.getCount()) {
      next = 0;
    }

    // Passing true animates the automatic page change.
    dialog.mViewPager.setCurrentItem(next, true);
  }


  private List<View> createPageViews() {
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    final List<View> views = new ArrayList<>();

    // The vip_text array needs at least three entries; a shorter one throws
    // ArrayIndexOutOfBoundsException below.
    String[] vipText = getResources().getStringArray(R.array.vip_text);

    // Each page inflates the same item layout with no parent and then gets its own drawable and
    // text.
    final View view1 = inflater.inflate(R.layout.fragment_vip_item, null);
    TextView tip1 = (TextView) view1.findViewById(R.id.item_tip);
    ImageView img1 = (ImageView) view1.findViewById(R.id.vip_image);
    img1.setImageResource(R.drawable.premium3);
    tip1.setText(vipText[0]);
    views.add(view1);

    final View view2 = inflater.inflate(R.layout.fragment_vip_item, null);
    TextView tip2 = (TextView) view2.findViewById(R.id.item_tip);
    ImageView img2 = (ImageView) view2.findViewById(R.id.vip_image);
    img2.setImageResource(R.drawable.premium2);
    tip2.setText(vipText[1]);
    views.add(view2);


    final View view3 = inflater.inflate(R.layout.fragment_vip_item, null);
    TextView tip3 = (TextView) view3.findViewById(R.id.item_tip);
    ImageView img3 = (ImageView) view3.findViewById(R.id.vip_image);
    img3.setImageResource(R.drawable.premium1);
    tip3.setText(vipText[2]);
    views.add(view3);

    return views;
  }

  /**
   * The adapter serves views from a fixed list: each page is the list entry at its position and is
   * used as its own key.
   */
  public static class VipPagerAdapter extends BasePagerAdapter {

    List<View> views = null;

    public VipPagerAdapter(List<View> views) {
      this.views = views;
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      // Matches because instantiateItem returns the page view itself as its key.
      return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View v = views.get(position);
      // Inserts at child index 0 and returns the same view as the page key.
      container.addView(v, 0);
      return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes only the view from the container; it stays in the list and can be added again
      // later.
      container.removeView((View) object);
    }
  }
}
