/*
 * Binds the advanced follow settings of the current profile to number and toggle controls when the
 * section initializes. The three per-axis follow offsets go through SignedByteDataSourceAdapter,
 * which converts between the stored unsigned byte and the signed value edited on screen. The
 * section passes the AdvancedUser view level to its base and registers the follow offset
 * calibration command after its controls.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.ui.sections.common.DataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Per-axis follow offset (the title's auto button asks the board to set it from the current
 * position), the roll mix of the follow-pitch mode, frame angle estimation and the inside deadband.
 */
public class FCAdvancedSettingsSection extends UISectionEx {
    /**
     * Signed limits for the on-screen offset, kept inside the -128..127 range that a byte can
     * hold.
     */
    private static final int OFFSET_MIN = -127;
    private static final int OFFSET_MAX = 127;
    /**
     * One 0..90 limit serves both the roll mix start and its range.
     */
    private static final int ROLL_MIX_MIN = 0;
    private static final int ROLL_MIX_MAX = 90;
    private static final int INSIDE_DEADBAND_MIN = 0;
    private static final int INSIDE_DEADBAND_MAX = 255;

    public FCAdvancedSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_fc_advanced_settings, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // One adapter is shared by the three axis offset fields.
        NumericDataAdapter offsetAdapter = new NumericDataAdapter(OFFSET_MIN, OFFSET_MAX);
        // Each axis wraps its own FollowOffset, so the signed conversion applies to each axis
        // separately.
        RegistryControl(new NumberEditController(R.id.etRollFollowOffset, new SignedByteDataSourceAdapter(profile.getRoll().FollowOffset), offsetAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchFollowOffset, new SignedByteDataSourceAdapter(profile.getPitch().FollowOffset), offsetAdapter));
        RegistryControl(new NumberEditController(R.id.etYawFollowOffset, new SignedByteDataSourceAdapter(profile.getYaw().FollowOffset), offsetAdapter));

        NumericDataAdapter rollMixAdapter = new NumericDataAdapter(ROLL_MIX_MIN, ROLL_MIX_MAX);
        RegistryControl(new NumberEditController(R.id.etFollowRollMixStart, profile.FollowRollMixStart, rollMixAdapter));
        RegistryControl(new NumberEditController(R.id.etFollowRollMixRange, profile.FollowRollMixRange, rollMixAdapter));

        RegistryControl(new ToogleEditController(R.id.tbFrameAngleFromMotors, profile.FrameAngleFromMotors, 0));
        RegistryControl(new NumberEditController(R.id.etFollowInsideDeadband, profile.FollowInsideDeadband,
                new NumericDataAdapter(INSIDE_DEADBAND_MIN, INSIDE_DEADBAND_MAX)));

        setAutoCalibrationCommand(SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET);
    }

    /**
     * The offset travels as one byte and is stored unsigned (0..255); it is shown signed, so a
     * stored 255 shows as -1.
     */
    private static class SignedByteDataSourceAdapter extends DataSourceAdapter<Integer, Integer> {

        /**
         * An empty string is passed where the other adapters give a field name.
         */
        SignedByteDataSourceAdapter(IDataSource<Integer> dataSource) {
            super(dataSource, "");
        }

        @Override
        public Integer get() {
            // The narrowing cast keeps the low 8 bits and reads them as signed, so 200 becomes -56
            // and 127 stays 127.
            return (int) (byte) dataSource.get().intValue();
        }

        @Override
        public void set(Integer value) {
            // Masking maps the value back to 0..255: -56 is stored as 200 and -127 as 129. An
            // input above 255 would keep only its low bits, so 300 would become 44.
            dataSource.set(value & 0xFF);
        }
    }
}
