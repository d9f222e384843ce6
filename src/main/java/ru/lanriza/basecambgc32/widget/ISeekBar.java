package ru.lanriza.basecambgc32.widget;

/**
 * One axis of a control: a position that can spring back home on release.
 */
public interface ISeekBar {
    void setAutoHome(boolean value);

    int getPosition();

    void setPosition(int position);

    void setEnabled(boolean enabled);
}
