/*
 * Hardware settings page built from ten section classes, from motor configuration through IMU
 * sensors and calibration to serial connection and miscellaneous settings.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.HSCalibrateIMUSection;
import ru.lanriza.basecambgc32.ui.sections.HSFrameIMUSensorSection;
import ru.lanriza.basecambgc32.ui.sections.HSIMUSensorSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.HSMagneticLinkageOfMotorSection;
import ru.lanriza.basecambgc32.ui.sections.HSMainIMUSensorSection;
import ru.lanriza.basecambgc32.ui.sections.HSMiscSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.HSMotorConfigurationSection;
import ru.lanriza.basecambgc32.ui.sections.HSMotorPowerSection;
import ru.lanriza.basecambgc32.ui.sections.HSOrderOfAxesSection;
import ru.lanriza.basecambgc32.ui.sections.HSSerialConnectionSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class HardwareSettingsPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("hardware_settings");

	/**
	 * Order here is display order, because initialize builds mSessions from this array and attach
	 * walks it in sequence. Each class needs a public (Context, IFavoriteSessionListenter)
	 * constructor, or its slot holds null.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			HSMotorConfigurationSection.class,
			HSOrderOfAxesSection.class, 
			HSMotorPowerSection.class, 
			HSMagneticLinkageOfMotorSection.class,
			HSMainIMUSensorSection.class, 
			HSFrameIMUSensorSection.class,  
			HSCalibrateIMUSection.class,  
			HSIMUSensorSettingsSection.class,  
			HSSerialConnectionSection.class,  
			HSMiscSettingsSection.class,  
	};
	
	public HardwareSettingsPageController() {
		super(R.string.hardware_settings, TAG);
	}
	
	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
