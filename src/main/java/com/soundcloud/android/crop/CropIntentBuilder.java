package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that launches CropImageActivity; source goes in as data and dest as the
 * "output" extra.
 */
public class CropIntentBuilder {

    private Intent intent;

    public static CropIntentBuilder create(Uri source, Uri dest){
        return new CropIntentBuilder(source, dest);
    }

    /**
     * Private so instances come only from create.
     */
    private CropIntentBuilder(Uri source, Uri dest){
        intent = new Intent();
        intent.setData(source);
        intent.putExtra("output", dest);
    }

    /**
     * Square crop with aspect 1:1
     * @return this builder
     */
    public CropIntentBuilder withSquareAspect() {
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    /**
     * Limit maximum size for result
     *
     * @param maxX max width for thumbnail in pixels
     * @param maxY max height for thumbnail in pixels
     * @return this builder
     */
    public CropIntentBuilder withMaxSize(int maxX, int maxY) {
        intent.putExtra("max_x", maxX);
        intent.putExtra("max_y", maxY);
        return this;
    }

    /**
     * The same Intent object is returned each time, so later builder calls change an intent
     * already handed out.
     */
    public Intent toIntent(Context context){
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }
}
