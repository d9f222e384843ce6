package ru.lanriza.basecambgc32.ui.sections;

import com.selrono.fsensor.filter.averaging.LowPassFilter;

/**
 * The low-pass filter that smooths the phone-tilt control.
 */
public class LowPassFilterSmoothing extends LowPassFilter {
}
