/*
 * Image button that reports the end of a press to a NumberPickerListener, choosing the increment
 * or decrement callback by its own view id. Touch and trackball gestures report on release or
 * cancel, and key presses report on DPAD center or Enter. In each case the superclass still
 * receives the event, so normal button handling continues. setNumberPicker must supply the
 * listener before any such release arrives.
 */
package sk.torvolin.autoskola2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class NumberPickerButton extends ImageButton
{
    /**
     * Set through setNumberPicker and dereferenced without a null check on every release.
     */
    private NumberPickerListener listener;

    public NumberPickerButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Triggers listener if appropriate.
     */
    private void triggerPickerAction()
    {
        // Only the increment and decrement ids fire; a button with any other id ignores releases.
        if (R.id.increment == getId()) {
            listener.onIncrementReleased();
        } else if (R.id.decrement == getId()) {
            listener.onDecrementReleased();
        }
    }

    /**
     * Triggers the listener when a touch or trackball gesture ends.
     */
    private void handleTouchEnd(MotionEvent event)
    {
        // Cancel counts as a release, so a gesture that slides off the button still ends the press
        // for the listener.
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
            event.getAction() == MotionEvent.ACTION_UP) {
            triggerPickerAction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER) {
            triggerPickerAction();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        handleTouchEnd(event);
        return super.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        handleTouchEnd(event);
        return super.onTrackballEvent(event);
    }


    /**
     * Sets the listener to be notified on change of the number picker.
     *
     * @param listener The listener.
     */
    public void setNumberPicker(NumberPickerListener listener)
    {
        this.listener = listener;
    }
}
