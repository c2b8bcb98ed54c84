// Stand-in for Google Mobile Ads' AdView: a banner that stays blank; loading succeeds at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the blank ad and reports it loaded. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** A blank ad has nothing running to pause. */
    public void pause() {
    }

    /** A blank ad has nothing running to resume. */
    public void resume() {
    }
}
