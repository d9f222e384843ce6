/*
 * Defines the about page, giving it a title resource, its tag and a single about section that the
 * base class builds on initialize.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.AboutScreen;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class AboutPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("about");

	private final Class<?extends UISection>[] sections = new Class[] {
		AboutScreen.class
		};
	
	public AboutPageController() {
		super(R.string.about, TAG);
	}
	
	@Override
	protected Class<?extends UISection>[] getSections() {
		return sections;
	}
}
