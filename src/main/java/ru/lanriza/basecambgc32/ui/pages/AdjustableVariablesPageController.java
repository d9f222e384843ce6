/*
 * Adjustable-variables page with the trigger-type and analog-type sections, in that order.
 * SectionsController checks visibility of these two classes to enable the adjustable-variable
 * state in the device service.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.AVAnalogTypeSection;
import ru.lanriza.basecambgc32.ui.sections.AVTriggerTypeSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class AdjustableVariablesPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("adjustable");

	private final Class<? extends UISection>[] sections = new Class[] {
		AVTriggerTypeSection.class,
		AVAnalogTypeSection.class, 
		};
	public AdjustableVariablesPageController() {
		super(R.string.adjustable_variables, TAG);
	}
	
	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
