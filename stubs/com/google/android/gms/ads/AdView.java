// Stand-in for the ad SDK's banner view (not served, not rebuilt). It loads nothing and shows a
// plain box with the word "Reklama". A tap counts as the user opening the ad and calls the
// listener's n().
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import h1.c_2;
import h1.f_2;

public class AdView extends TextView {
    private c_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Reklama");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.n();
            }
        });
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Load: there is nothing to load. */
    public void b(f_2 request) {
    }

    /** Destroy. */
    public void a() {
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
