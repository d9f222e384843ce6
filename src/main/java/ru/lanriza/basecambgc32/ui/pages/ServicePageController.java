/*
 * Defines the service page: it passes its title resource and log tag to the base page controller
 * and hands over, through getSections, the eight section classes it is built from, covering the
 * menu button, startup, automatic detection, buzzer, battery sensor, external flight controller
 * gain and the two MAVLink channels.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.SMenuButtonSection;
import ru.lanriza.basecambgc32.ui.sections.SStartupSection;
import ru.lanriza.basecambgc32.ui.sections.SAutoDetectionSection;
import ru.lanriza.basecambgc32.ui.sections.SBuzzerSection;
import ru.lanriza.basecambgc32.ui.sections.SBatterySensorSection;
import ru.lanriza.basecambgc32.ui.sections.SExtFCGainSection;
import ru.lanriza.basecambgc32.ui.sections.SMavlinkChannel1Section;
import ru.lanriza.basecambgc32.ui.sections.SMavlinkChannel2Section;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class ServicePageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("service");

	/**
	 * A raw Class array, as Java cannot create a generic array; to add a section to the page, list
	 * its class here in the place it should take.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			SMenuButtonSection.class,
			SStartupSection.class,
			SAutoDetectionSection.class,
			SBuzzerSection.class,
			SBatterySensorSection.class,
			SExtFCGainSection.class,
			SMavlinkChannel1Section.class,
			SMavlinkChannel2Section.class,
	};

	public ServicePageController() {
		super(R.string.service, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		// The same array is returned on every call, so a caller that writes into it changes the
		// page for every later call.
		return sections;
	}
}
