/*
 * Page holding only the control section. SectionsController treats this tag specially, turning off
 * swiping and forcing screen auto-lock prevention while the page is shown.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class ControlPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("control_mode");

	private final Class<? extends UISection>[] sections = new Class[] {
		CControlSection.class 
		};
	
	public ControlPageController() {
		super(R.string.control_mode, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
