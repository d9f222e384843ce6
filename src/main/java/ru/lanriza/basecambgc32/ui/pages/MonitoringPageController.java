/*
 * Monitoring page with one monitoring section. When it is selected, SectionsController shows the
 * real-time graph, which other pages hide.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.MonitoringSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class MonitoringPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("realtime_data");

	private final Class<? extends UISection>[] sections = new Class[] {
		MonitoringSection.class
		};
	
	public MonitoringPageController() {
		super(R.string.monitoring, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}

}
