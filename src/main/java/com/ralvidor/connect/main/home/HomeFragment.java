/*
 * Drives the home screen's visuals from the VPN state. onVpnStateChanged sets the connect button's
 * text and clickability and the server button's enabled state. It then slides an astronaut image
 * in or out and starts or stops four pulsing earth waves. The astronaut uses a single
 * ObjectAnimator on translationX, replaced on each show or hide; only the hide animator has a
 * listener, which makes the image invisible when the slide ends or is cancelled. Waves start one
 * per second from an Rx interval on the main thread and are tracked through four Animation fields
 * plus wavesSubscription, which stopWaves resets together.
 */
package com.ralvidor.connect.main.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvidor.connect.R;

import java.util.concurrent.TimeUnit;

import org.strongswan.android.logic.VpnStateService;

import unnamed.DebugLog;
import unnamed.RxDisposable;
import unnamed.RxObservable;
import unnamed.RxSchedulers;

public class HomeFragment extends BaseHomeFragment {

    @BindView(R.id.btn_connect)
    Button mConnect;
    @BindView(R.id.current_server_country)
    TextView mServerCountryName;

    @BindView(R.id.current_server_country_flag)
    ImageView mServerCountryFlag;

    @BindView(R.id.earthWave)
    ImageView mEarthWave;

    @BindView(R.id.earthWave2)
    ImageView mEarthWave2;

    @BindView(R.id.earthWave3)
    ImageView mEarthWave3;

    @BindView(R.id.earthWave4)
    ImageView mEarthWave4;

    @BindView(R.id.current_server_layout)
    View mServerListButton;

    @BindView(R.id.astronaut)
    ImageView mAstronaut;

    private final String TAG = "HomeFragment";
    /**
     * Holds the latest show or hide slide, so the next call can cancel it before starting its own.
     */
    private ObjectAnimator astronautAnimator;
    private Animation waveAnimation1 = null;
    private Animation waveAnimation2 = null;
    private Animation waveAnimation3 = null;
    private Animation waveAnimation4 = null;
    private RxDisposable wavesSubscription;
    private VpnStateService.State currentState = VpnStateService.State.DISABLED;

    @Override
    public void showAstronaut() {
        // Only acts when hidden or while the hide slide runs (the only animator with listeners),
        // so repeated CONNECTING and CONNECTED calls do not restart the slide.
        if (mAstronaut.getVisibility() != View.VISIBLE || (astronautAnimator != null
                && astronautAnimator.isRunning() && astronautAnimator.getListeners() != null)) {
            if (astronautAnimator != null) {
                astronautAnimator.cancel();
            }
            // A left margin of minus the width puts the image just off the left edge, and the
            // slide moves translationX from 0 to the width. For a 120 px image, the visible left
            // edge goes from -120 to 0. Before the first layout getWidth is 0, so the slide then
            // has no distance.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAstronaut.getLayoutParams();
            params.setMargins(mAstronaut.getWidth() * -1, 0, 0, 0);
            mAstronaut.setLayoutParams(params);

            // The image is made visible before the slide starts, so the whole motion is seen.
            mAstronaut.setVisibility(View.VISIBLE);

            astronautAnimator = ObjectAnimator.ofFloat(mAstronaut, View.TRANSLATION_X, 0.0f, mAstronaut.getWidth());

            astronautAnimator.setDuration(500);
            astronautAnimator.start();
        }
    }

    @Override
    public void hideAstronaut() {
        if (mAstronaut.getVisibility() == View.VISIBLE) {
            if (astronautAnimator != null) {
                astronautAnimator.cancel();
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAstronaut.getLayoutParams();
            params.setMargins(mAstronaut.getWidth() * -1, 0, 0, 0);

            // The slide reverses the show motion, with translationX going from the width back to
            // 0.
            astronautAnimator = ObjectAnimator.ofFloat(mAstronaut, View.TRANSLATION_X, mAstronaut.getWidth(), 0.0f);
            astronautAnimator.setDuration(500);
            astronautAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAstronaut.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Removing the listeners on cancel makes getListeners return null, and
                    // showAstronaut's check relies on that to tell a running hide from a running
                    // show.
                    astronautAnimator.removeAllListeners();
                    mAstronaut.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            astronautAnimator.start();
        }
    }

    @Override
    public void startWaves() {
        // The null check keeps repeated CONNECTED events from starting a second interval while one
        // exists.
        if (wavesSubscription == null) {
            DebugLog.log(TAG, "startWaves");
            // Starts one wave per second, four in total
            wavesSubscription = RxObservable.intervalRange(0, 4, 0, 1000, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.mainThread())
                    .doOnNext(tick -> startWaveAnimation(this, tick))
                    .subscribe();
        }
    }

    @Override
    public void stopWaves() {
        DebugLog.log(TAG, "stopWaves");
        // wavesSubscription stays non-null after the four ticks complete, so stopWaves still
        // resets everything after all waves have started. Nulling the four animation fields lets
        // startWaveAnimation fill them again from the first wave on the next start.
        if (wavesSubscription != null) {
            wavesSubscription.dispose();
            wavesSubscription = null;
            mEarthWave.clearAnimation();
            mEarthWave2.clearAnimation();
            mEarthWave3.clearAnimation();
            mEarthWave4.clearAnimation();
            if (waveAnimation1 != null) waveAnimation1.cancel();
            if (waveAnimation2 != null) waveAnimation2.cancel();
            if (waveAnimation3 != null) waveAnimation3.cancel();
            if (waveAnimation4 != null) waveAnimation4.cancel();
            waveAnimation1 = null;
            waveAnimation2 = null;
            waveAnimation3 = null;
            waveAnimation4 = null;
        }
    }

    @Override
    public void updateConnectButton(VpnStateService.State status) {
        // The connect label is the default; DISABLED and any unlisted state keep it with the
        // button clickable. CONNECTING, for example, shows the connecting label and stops the
        // button being clicked until the next state change.
        int textResId = R.string.connect;
        switch (status) {
            case CONNECTING: {
                mConnect.setClickable(false);
                textResId = R.string.connecting;
                break;
            }
            case CONNECTED: {
                mConnect.setClickable(true);
                textResId = R.string.disconnect;

                break;
            }
            case DISCONNECTING: {
                mConnect.setClickable(false);
                textResId = R.string.disconnecting;
                break;
            }
            case DISABLED:
            default: {
                mConnect.setClickable(true);
                break;
            }
        }

        mConnect.setText(textResId);
    }

    @Override
    public void updateServerButton(VpnStateService.State status) {
        switch (status) {
            case CONNECTING: {
                // The server list cannot be opened while a connection is being made or torn down;
                // it is enabled again on CONNECTED or DISABLED.
                mServerListButton.setEnabled(false);
                break;
            }
            case CONNECTED: {
                mServerListButton.setEnabled(true);
                break;
            }
            case DISCONNECTING: {
                mServerListButton.setEnabled(false);
                break;
            }
            case DISABLED:
            default: {
                mServerListButton.setEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onVpnStateChanged(VpnStateService.State state, boolean byUserAction) {
        // The buttons are updated first for every state, then the animations. CONNECTED both shows
        // the astronaut (no restart if it is already shown) and starts the waves. DISABLED hides
        // and stops both. DISCONNECTING only hides the astronaut and leaves any running waves
        // alone.
        updateServerButton(state);
        updateConnectButton(state);
        switch (state) {
            case CONNECTING:
                showAstronaut();
                break;
            case CONNECTED:
                showAstronaut();
                startWaves();
                break;
            case DISCONNECTING:
                hideAstronaut();
                break;
            case DISABLED:
                hideAstronaut();
                stopWaves();
                break;
            default: {

                break;
            }
        }

        currentState = state;
    }

    @Override
    public void setServerCountry(String name, int countryCodeDrawableId) {
        // The flag drawable id and the country name are applied as given, with no check.
        mServerCountryFlag.setImageResource(countryCodeDrawableId);
        mServerCountryName.setText(name);
    }

    // Starts the next earth wave that is not running yet
    private static void startWaveAnimation(HomeFragment instance, Long aLong) throws Exception {
        // Ticks that arrive after the fragment is detached are ignored and leave the wave fields
        // null.
        if (instance.getActivity() == null) return;
        // Each tick fills the first wave field that is still null, so ticks 0 to 3 start waves 1
        // to 4 in order. A fifth call would do nothing. The tick value itself is not used.
        if (instance.waveAnimation1 == null) {
            instance.waveAnimation1 = AnimationUtils.loadAnimation(instance.getActivity(), R.anim.earth_scale);
            instance.mEarthWave.startAnimation(instance.waveAnimation1);
        } else if (instance.waveAnimation2 == null) {
            instance.waveAnimation2 = AnimationUtils.loadAnimation(instance.getActivity(), R.anim.earth_scale);
            instance.mEarthWave2.startAnimation(instance.waveAnimation2);
        } else if (instance.waveAnimation3 == null) {
            instance.waveAnimation3 = AnimationUtils.loadAnimation(instance.getActivity(), R.anim.earth_scale);
            instance.mEarthWave3.startAnimation(instance.waveAnimation3);
        } else if (instance.waveAnimation4 == null) {
            instance.waveAnimation4 = AnimationUtils.loadAnimation(instance.getActivity(), R.anim.earth_scale);
            instance.mEarthWave4.startAnimation(instance.waveAnimation4);
        }
    }

    @Override
    public void onReady() {
    }
}
