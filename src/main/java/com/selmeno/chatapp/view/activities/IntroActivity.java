package com.selmeno.chatapp.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.AppPreferences;

/**
 * Shown once before the first sign-in; the splash screen continues when it finishes.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btnContinue).setOnClickListener(view -> onContinueClicked());
    }

    private void onContinueClicked() {
        // Stored so the splash screen does not show the intro again.
        AppPreferences.getIntroShownPreference(this).set(true);
        setResult(RESULT_OK);
        finish();
    }
}
