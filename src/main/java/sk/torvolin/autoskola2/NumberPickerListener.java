package sk.torvolin.autoskola2;

/**
 * Notified by NumberPickerButton when a press on the increment or decrement button ends.
 */
public interface NumberPickerListener
{
    void onIncrementReleased();

    void onDecrementReleased();
}
