// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here: the banner keeps the
// request it was given and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadedRequest = request;
    }
}
