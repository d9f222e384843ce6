/*
 * Defines the RC settings page: it passes its title resource and log tag to the base page
 * controller and hands over, through getSections, the two section classes the page is built from.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.RCSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.RCSubTrimSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class RcSettingsPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("rc_settings");

	/**
	 * A raw Class array, as Java cannot create a generic array; the order here is the order
	 * getSections returns.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			RCSettingsSection.class,
			RCSubTrimSection.class,
	};

	public RcSettingsPageController() {
		super(R.string.rc_settings, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
