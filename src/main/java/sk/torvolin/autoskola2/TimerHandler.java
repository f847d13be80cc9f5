/*
 * Drives a roughly once-per-second title refresh on a TestActivity through this handler's own
 * message queue. MSG_START posts an update message. Each update refreshes the title if enough time
 * has passed and then reposts itself after 100 ms, so the loop runs until MSG_STOP removes the
 * pending update.
 */
package sk.torvolin.autoskola2;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/**
 * Timer handler. Updates the timer.
 */
class TimerHandler extends Handler {

    static final int MSG_START = 0;
    static final int MSG_STOP = 1;
    static final int MSG_UPDATE_TIMER = 2;

    private final TestActivity activity;
    private long lastTick;

    /**
     * Constructor.
     *
     * @param a Activity
     */
    public TimerHandler(TestActivity a) {
        super();
        activity = a;
        lastTick = 0;
    }

    /**
     * Update the timer every second.
     */
    private void updateTimer() {
        // Polling every 100 ms but refreshing only after more than 1000 ms keeps the title at
        // about one update per second. lastTick starts at 0, so the first update always refreshes.
        long currentTick = Calendar.getInstance().getTimeInMillis();
        if (currentTick - lastTick > 1000) {
            activity.updateTitle();
            lastTick = currentTick;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_START:
                sendEmptyMessage(MSG_UPDATE_TIMER);
                break;
            case MSG_UPDATE_TIMER:
                updateTimer();
                sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 100);
                break;
            case MSG_STOP:
                // Removing the queued update breaks the self-reposting chain and stops the loop.
                removeMessages(MSG_UPDATE_TIMER);
                break;
        }
    }

}
