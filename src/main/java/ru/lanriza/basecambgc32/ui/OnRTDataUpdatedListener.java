package ru.lanriza.basecambgc32.ui;

/**
 * Told when new real-time data has come from the board.
 */
public interface OnRTDataUpdatedListener {
    void onRTDataUpdated();
}
