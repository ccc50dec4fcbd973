/*
 * Hosts either the profile editor fragment or a text page of the Play services licenses. Callers
 * open it through start, which sets the fragmentId extra.
 */
package com.selmeno.chatapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selmeno.chatapp.R;
import com.selmeno.chatapp.view.fragments.EditProfileFragment;

import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Shows one screen chosen by the "fragmentId" extra: 1 is the profile editor, 3 the Google Play
 * services open-source licenses.
 */
public class FragmentActivity extends AppCompatActivity {

    public static void start(Context context, int fragmentId) {
        Intent intent = new Intent(context, FragmentActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as 1, and any value other than 3 shows the profile editor.
        if (getIntent().getIntExtra("fragmentId", 1) == 3) {
            setTitle(R.string.play_services_license);
            setContentView(R.layout.activity_license);
            ((TextView) findViewById(R.id.tvLicense)).setText(readPlayServicesLicense());
        } else {
            setTitle(R.string.profile);
            setContentView(R.layout.activity_fragment);
            // After recreation the fragment manager restores the existing fragment, so adding one
            // again would stack a duplicate.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new EditProfileFragment()).commit();
            }
        }
    }

    /**
     * The license notices are a raw resource of the Play services app itself; the served
     * play-services-base 16 no longer has getOpenSourceSoftwareLicenseInfo to read them.
     */
    private String readPlayServicesLicense() {
        Uri uri = new Uri.Builder().scheme("android.resource").authority("com.google.android.gms")
                .appendPath("raw").appendPath("oss_notice").build();
        try {
            // The \A delimiter matches only at the start of input, so the whole stream is read as
            // one token.
            Scanner scanner = new Scanner(getContentResolver().openInputStream(uri)).useDelimiter("\\A");
            // An empty resource yields an empty text.
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (FileNotFoundException e) {
            return getString(R.string.license_unavailable);
        }
    }
}
