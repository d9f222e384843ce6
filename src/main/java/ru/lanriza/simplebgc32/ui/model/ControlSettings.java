/*
 * Mutable holder for one control's settings: the fixed control it belongs to, an axis number, and
 * three mode flags that all start false.
 */
package ru.lanriza.simplebgc32.ui.model;

import ru.lanriza.simplebgc32.ui.sections.ControlSettingsScreen;

public class ControlSettings {

    /**
     * Fixed by the constructor, since there is no setter.
     */
    private final ControlSettingsScreen.Control control;
    /**
     * Starts at 0 until setAxis is called, and no range is checked here.
     */
    private int axis;
    private boolean tiltMode = false;
    private boolean speedMode  = false;
    private boolean reverse = false;

    public ControlSettings(ControlSettingsScreen.Control control) {
        this.control = control;
    }

    public ControlSettingsScreen.Control getControl() {
        return control;
    }

    public int getAxis() {
        return axis;
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public boolean isTiltMode() {
        return tiltMode;
    }

    public void setTiltMode(boolean tiltMode) {
        this.tiltMode = tiltMode;
    }

    public boolean isSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(boolean speedMode) {
        this.speedMode = speedMode;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
