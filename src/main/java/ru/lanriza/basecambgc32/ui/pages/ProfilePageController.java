/*
 * Profile page built around one profile section. It is listed only in the full page set, so it is
 * hidden when the board version is not positive.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.ProfileScreen;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class ProfilePageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("profile");

	private final Class<? extends UISection>[] sections = new Class[] {
		ProfileScreen.class
		};
	
	public ProfilePageController() {
		super(R.string.profile, TAG);
	}
	
	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
