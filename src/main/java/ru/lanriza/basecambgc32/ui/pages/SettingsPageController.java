/*
 * Describes the settings page for the shared page controller base. The constructor hands it a
 * title string resource and a log tag built from "settings", and getSections supplies three
 * section classes in array order.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.SMainSettingsScreen;
import ru.lanriza.basecambgc32.ui.sections.STCPIPConnectionSection;
import ru.lanriza.basecambgc32.ui.sections.SUISettingsSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class SettingsPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("settings");

	/**
	 * Holds classes, not built sections. getSections returns this same array rather than a copy.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			SMainSettingsScreen.class,
			STCPIPConnectionSection.class,
			SUISettingsSection.class,
	};

	public SettingsPageController() {
		super(R.string.settings, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
