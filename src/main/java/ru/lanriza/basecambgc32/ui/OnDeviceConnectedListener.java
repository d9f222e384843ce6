package ru.lanriza.basecambgc32.ui;

/**
 * Told when the board is connected (with its firmware and board version) or disconnected, and
 * when the app connects at start.
 */
public interface OnDeviceConnectedListener {
    void onDeviceConnected(boolean isConnected, String firmwareVersion, String boardVersion);

    void onAutoConnect();
}
