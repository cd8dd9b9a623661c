package com.ralvidor.connect.splash;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oneaudience.sdk.OneAudience;
import com.ralvidor.connect.CApplication;
import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.MutedVideoView;
import com.ralvidor.connect.main.MainActivity;

import unnamed.BaseActivity;
import unnamed.SplashPresenter;
import unnamed.SplashView;
import unnamed.AppLogger;

/**
 * Splash screen that plays a full-screen intro video, then opens MainActivity through moveNext.
 */
public class SplashActivity extends BaseActivity implements SplashView {

    private final String tag = "SplashActivity";

    /**
     * Must be assigned before onResume and before any video callback fires; nothing in this class
     * sets it.
     */
    public SplashPresenter presenter;

    @BindView(R.id.video)
    MutedVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        // Initialize the OneAudience SDK
        OneAudience.init(
                this,
                ((CApplication) getApplication()).getServiceId(),
                false
        );


        // Since we're using a video in full screen but without NavigationBar (to do not take screen space)
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        // Get the device physical screen size
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth, screenHeight;
        Point point = new Point();
        // getRealSize includes the area under the hidden system bars; platforms without that
        // method fall back to getSize.
        try {
            display.getRealSize(point);
        } catch (java.lang.NoSuchMethodError e) {
            display.getSize(point);
        }
        screenWidth = point.x;
        screenHeight = point.y;

        AppLogger.log(tag, "size x = " + screenWidth + ", y = " + screenHeight);


        // Choose video pre-splash file
        String videoUri = "android.resource://" + getPackageName() + "/" + R.raw.padded_video_splash_16_9;
        // Compares width/height with portrait 16:9. For example, 1080x1920 gives 0.5625 and keeps
        // the 16:9 video, while 1080x2340 gives 0.46 and switches videos.
        if (Math.abs((float) screenWidth / screenHeight - (9f/16f)) > 0.01F) {
            // Not a 16:9 screen: use the other video, centered at a width scaled to the screen height
            videoUri = "android.resource://" + getPackageName() + "/" + R.raw.padded_video_splash_4_3;

            int frameWidth = 816;

            int frameHeight = screenHeight;
            // Video width relative to a 1024 px reference width
            int videoWidth = frameHeight * frameWidth / 1024;

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(videoWidth, frameHeight);
            layoutParams.gravity = Gravity.CENTER;
            mVideoView.setLayoutParams(layoutParams);
        }
        mVideoView.setVideoURI(Uri.parse(videoUri));

        mVideoView.setZOrderOnTop(true); // set the Surface to be placed on top of its window
        mVideoView.setOnCompletionListener(mp -> presenter.onVideoFinished());
        // Returning true reports the error as handled, so playback failure and completion both
        // lead to the same presenter call.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            presenter.onVideoFinished();  // skip the video on a playback error
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onViewResumed();
    }

    @Override
    protected void onPause() {

        // Stops playback when the screen goes to the background.
        if (mVideoView.isPlaying()) {
            mVideoView.stopVideo();
        }

        super.onPause();
    }

    @Override
    public void moveNext() {

        AppLogger.log(tag, "moveNext");

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        // Check if we're opening the app with a command to execute, in order pass it to the next activity
        Intent intentStart = getIntent();
        // Forwards "command" only when the start intent carries it; otherwise MainActivity starts
        // without it.
        if (intentStart != null && intentStart.getExtras() != null) {
            String command = intentStart.getExtras().getString("command", null);
            if (command != null) {
                intent.putExtra("command", command);
            }
        }

        startActivity(intent);

        // Removes the splash from the back stack, so Back from MainActivity does not return here.
        finish();
    }

    @Override
    public void playVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onBackPressed() {

        if (mVideoView.isPlaying()) {
            mVideoView.stopVideo();
        }

        super.onBackPressed();
    }
}
