// Stand-in for the ad SDK's banner view (not served, not rebuilt). It loads nothing and shows a
// plain box with the word "Reklama". A tap counts as the user opening the ad and calls the
// listener's onAdOpened().
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This AdView is a TextView, but the SDK's AdView is a ViewGroup. Here destroy, pause and resume
 * do nothing.
 */
public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Reklama");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** There is nothing to load. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
