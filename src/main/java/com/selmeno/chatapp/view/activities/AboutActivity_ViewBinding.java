/*
 * Wires AboutActivity's layout to its fields and click methods. It fills btnVersion and gives each
 * of the four buttons a listener that calls the matching handler on the target. The button views
 * and the target are held in fields for as long as the binding exists.
 */
package com.selmeno.chatapp.view.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class AboutActivity_ViewBinding implements Unbinder {

    private AboutActivity target;

    private View btnAttribution, btnPlayServicesLicense, btnPolicy, btnTerms;

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view is not a TextView; the
        // quoted text names the field in that error.
        target.btnVersion = Utils.findRequiredViewAsType(source, R.id.btnVersion, "field 'btnVersion'", TextView.class);
        btnAttribution = Utils.findRequiredView(source, R.id.btnAttribution, "method 'onAttribClick'");
        // DebouncingOnClickListener drops clicks that arrive too soon after one it has handled, so
        // a double tap runs the handler once.
        btnAttribution.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAttribClick();
            }
        });

        btnPlayServicesLicense = Utils.findRequiredView(source, R.id.btnPlayServicesLicense, "method 'onPlayLicenseClick'");
        btnPlayServicesLicense.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayLicenseClick();
            }
        });
        btnPolicy = Utils.findRequiredView(source, R.id.btnPolicy, "method 'onPPClick'");
        btnPolicy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPPClick();
            }
        });
        btnTerms = Utils.findRequiredView(source, R.id.btnTerms, "method 'onTermsClick'");
        btnTerms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnVersion = null;

        btnAttribution.setOnClickListener(null);
        btnAttribution = null;
        btnPlayServicesLicense.setOnClickListener(null);
        btnPlayServicesLicense = null;
        btnPolicy.setOnClickListener(null);
        btnPolicy = null;
        btnTerms.setOnClickListener(null);
        btnTerms = null;
    }
}
