/*
 * Shows an About screen with a version label and four buttons. They open library attributions, a
 * Play services license page, and the privacy policy and terms in a browser. ButterKnife.bind in
 * onCreate wires views and click handlers, and it must run after setContentView so the ids exist.
 */
package com.selmeno.chatapp.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.selmeno.chatapp.R;

public class AboutActivity extends AppCompatActivity {

    @BindView(R.id.btnVersion)
    TextView btnVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        // The version_str resource is a format string, and "1.0.1" fills its placeholder.
        btnVersion.setText(String.format(getString(R.string.version_str), "1.0.1"));
    }

    @OnClick(R.id.btnAttribution)
    public void onAttribClick() {
        LibsBuilder libsBuilder = new LibsBuilder();
        libsBuilder.activityTitle = getString(R.string.attributions);
        libsBuilder.withLicenseShown(true).withVersionShown(true).withAutoDetect(true).withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR).start(this);
    }

    @OnClick(R.id.btnPlayServicesLicense)
    public void onPlayLicenseClick() {
        Intent intent = new Intent(this, FragmentActivity.class);
        intent.putExtra("fragmentId", 3);
        startActivity(intent);
    }

    @OnClick(R.id.btnPolicy)
    public void onPPClick() {
        // Hands the URL from resources to whatever app handles ACTION_VIEW; if none does,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    @OnClick(R.id.btnTerms)
    public void onTermsClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url))));
    }
}
