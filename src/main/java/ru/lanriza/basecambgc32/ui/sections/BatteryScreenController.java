package ru.lanriza.basecambgc32.ui.sections;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.simplebgc32.R;

/**
 * Battery bar with percentage and voltage texts, looked up under a root view. It colours and blinks
 * the bar by the current profile's battery thresholds.
 */
public class BatteryScreenController {
    public static final int BATTERY_MAX = 2520;
    public static final int BATTERY_MIN = 540;

    private int colorLow;
    private int colorMid;
    private int colorFull;

    private TextView tvBatteryVoltage;
    private ProgressBar pbBattery;
    private TextView tvBatteryPercentage;

    private boolean mShowMonitors;
    private boolean mBlinking = false;
    private Animation blinkingAnimation;

    public void initBatteryView(View view) {
        colorLow = view.getContext().getResources().getColor(R.color.battery_low);
        colorMid = view.getContext().getResources().getColor(R.color.battery_mid);
        colorFull = view.getContext().getResources().getColor(R.color.battery_full);

        pbBattery = (ProgressBar) view.findViewById(R.id.pbBattery);
        tvBatteryPercentage = (TextView) view.findViewById(R.id.tvBatteryLevel);
        tvBatteryVoltage = (TextView) view.findViewById(R.id.tvBatteryVoltage);

        // Prepare blinking animation
        blinkingAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The fade runs 500 ms each way with reverse repeat, so one full blink takes one second
        // and runs until cleared.
        blinkingAnimation.setDuration(500); // duration - half a second
        blinkingAnimation.setInterpolator(new LinearInterpolator());
        blinkingAnimation.setRepeatCount(Animation.INFINITE);
        blinkingAnimation.setRepeatMode(Animation.REVERSE);

        // This is the initial bar range. updateBatteryView replaces it with the current profile's
        // range.
        pbBattery.setMax(BATTERY_MAX - BATTERY_MIN);
        // mBlinking tracks whether the animation is running, so a running blink is not restarted.
        blinkingAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mBlinking = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBlinking = false;
            }
        });
    }

    /**
     * Battery values are in hundredths of a volt: BATTERY_MIN 540 is 5.40 V and BATTERY_MAX 2520
     * is 25.20 V. Thresholds from the profile are taken as absolute values, and 0 means "not set".
     * Does nothing while the battery group is hidden.
     */
    public void updateBatteryView(RealTimeData rtData, DecimalFormat df) {
        if (!mShowMonitors) {
            return;
        }
        int voltageRT = rtData.getBatLevel();
        int voltage = clamp(voltageRT, BATTERY_MIN, BATTERY_MAX);
        int firstLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatThresholdAlarm.get());
        int minLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatThresholdMotors.get());
        int maxLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatCompRef.get());
        if (maxLevel == 0) {
            maxLevel = BATTERY_MAX;
        }
        if (firstLevel == 0) {
            // 1530 is the midpoint of 540 and 2520.
            firstLevel = 1530;  //50% battery level
        } else {
            firstLevel = clamp(firstLevel, BATTERY_MIN, BATTERY_MAX);
        }

        // A minimum above the maximum would make the range negative, so it falls back to
        // BATTERY_MIN.
        if (minLevel == 0 || maxLevel < minLevel) {
            minLevel = BATTERY_MIN;  //safe
        } else {
            minLevel = clamp(minLevel, BATTERY_MIN, BATTERY_MAX);
        }

        // The bar runs from minLevel to maxLevel. The maximum is rechecked on every update because
        // it depends on the current profile's thresholds.
        final int batteryRange = maxLevel - minLevel;
        if (pbBattery.getMax() != batteryRange) {
            pbBattery.setMax(batteryRange);
        }
        pbBattery.setProgress(voltage - minLevel);

        // At or below the motor cutoff the bar turns low-colour, and at or below the alarm level
        // it turns mid-colour. Both blink.
        if (voltage <= minLevel) {//MotorsOff
            pbBattery.getProgressDrawable().setColorFilter(colorLow, PorterDuff.Mode.SRC_ATOP);

            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else if (voltage <= firstLevel) {
            pbBattery.getProgressDrawable().setColorFilter(colorMid, PorterDuff.Mode.SRC_ATOP);
            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else {
            pbBattery.getProgressDrawable().setColorFilter(colorFull, PorterDuff.Mode.SRC_ATOP);
            if (mBlinking) {
                pbBattery.clearAnimation();
            }
        }
        // For example, with min 540, max 2520 and voltage 1530: (1530 - 540) / 1980 * 100 = 50%. A
        // result of 0 shows "Empty".
        final float voltagePercentage = clamp((float) (voltage - minLevel) / (batteryRange) * 100, 0, 100);
        // The text shows the unclamped reading, while the bar uses the clamped one. For example,
        // 1234 is formatted as "12.34".
        float fVoltage = (voltageRT / 100f);
        if (voltagePercentage > 0) {
            String strPercentage = String.valueOf((int) voltagePercentage) + "%";
            // The text is updated only when it changes, since this runs on every realtime data
            // update.
            if (!tvBatteryPercentage.getText().toString().equals(strPercentage)) {
                tvBatteryPercentage.setText(String.valueOf((int) voltagePercentage) + "%");
            }
        } else {
            if (!tvBatteryPercentage.getText().toString().equals("Empty")) {  //Draw empty
                tvBatteryPercentage.setText("Empty");
            }
        }
        String strVoltage = df.format(fVoltage);
        if (!tvBatteryVoltage.getText().toString().equals(strVoltage)) {
            tvBatteryVoltage.setText(strVoltage);
        }

    }

    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * If min exceeds max, the result is min.
     */
    public static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Shows or hides the bar and its two texts. Their parent is left alone, since it may hold other
     * views (the right panel also holds the meters).
     */
    public void show(boolean show) {
        mShowMonitors = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        pbBattery.setVisibility(visibility);
        tvBatteryPercentage.setVisibility(visibility);
        tvBatteryVoltage.setVisibility(visibility);
    }
}
