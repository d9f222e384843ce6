/*
 * Follow-control page with three sections: enable by axis, basic settings and advanced settings.
 * The array order is the order attach adds them to the container.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.FCAdvancedSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.FCBasicSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.FCFollowEnableByAxisSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class FollowControlPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("follow_mode");

	private final Class<? extends UISection>[] sections = new Class[] {
		    FCFollowEnableByAxisSection.class,
			FCBasicSettingsSection.class,  
			FCAdvancedSettingsSection.class,
		};
	
	public FollowControlPageController() {
		super(R.string.follow_mode, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
