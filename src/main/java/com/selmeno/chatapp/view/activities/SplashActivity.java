/*
 * Shows an animated splash and then routes the user onward. onCreate injects and attaches the
 * presenter, starts the background animation, and then chains two view animations. The logo's
 * appear animation starts the tagline's slide-in when it ends. The tagline's end either asks the
 * presenter for the next screen directly, or first runs IntroActivity and continues after its
 * result. Each of the three ProfileGateView methods starts one screen and finishes this one.
 */
package com.selmeno.chatapp.view.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.presenter.ProfileGatePresenter;
import com.selmeno.chatapp.view.ProfileGateView;

import rx_activity_result.RxActivityResult;

public class SplashActivity extends AppCompatActivity implements ProfileGateView {

    ProfileGatePresenter presenter;
    @BindView(R.id.ivLogo)
    View ivLogo;
    @BindView(R.id.tvTagline)
    View tvTagLine;
    @BindView(R.id.layout_splash)
    ViewGroup layoutSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((App) getApplication()).getComponent().inject(this);
        ButterKnife.bind(this);
        presenter.setView(this);
        // The cast requires the layout background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here. Frames fade in over 500 ms and out over 2000 ms.
        AnimationDrawable anim = (AnimationDrawable) layoutSplash.getBackground();
        anim.setEnterFadeDuration(500);
        anim.setExitFadeDuration(2000);
        anim.start();
        // Both views start hidden and become visible only when their own animation starts, so
        // neither appears before it animates.
        tvTagLine.setVisibility(View.INVISIBLE);
        ivLogo.setVisibility(View.INVISIBLE);
        // This is declared before the logo's listener, which refers to it, and it is never
        // reassigned, so the anonymous class can capture it.
        Animation tagLineAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);
        tagLineAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvTagLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs only after both animations have finished, so navigation waits for the
                // full splash sequence.
                if (!presenter.isProfileMissing()) {
                    navigateNext();
                } else {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // continue on the activity instance that receives the intro's result
                    RxActivityResult.on(SplashActivity.this)
                            .startIntent(new Intent(SplashActivity.this, IntroActivity.class))
                            .subscribe(result -> result.targetUI().navigateNext());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tagline starts after the logo rather than at the same time.
                tvTagLine.startAnimation(tagLineAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the logo animation sets off the whole chain; navigateNext is reached only
        // through this chain or the intro result.
        ivLogo.startAnimation(appearAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearView();
    }

    /**
     * This is called from the animation chain or from the intro result subscription, on whichever
     * instance receives that result.
     */
    public void navigateNext() {
        presenter.checkProfile();
    }

    @Override
    public void showProfileSetup() {
        FragmentActivity.start(this, 1);
        finish();
    }

    @Override
    public void showHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied only when the launching intent has any, so whatever the splash was
        // started with reaches MainActivity unchanged.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void showError() {
        // The error path sends the user to sign-up and removes the splash from the back stack.
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }
}
