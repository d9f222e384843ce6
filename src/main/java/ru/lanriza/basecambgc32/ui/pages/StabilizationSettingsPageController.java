/*
 * Describes the stabilization settings page for the shared page controller base. The constructor
 * passes the page's title string resource and a log tag built from "stabilization_settings", and
 * getSections supplies six section classes in array order.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.SSPIDControllerSection;
import ru.lanriza.basecambgc32.ui.sections.SSAdaptivePIDGainsSection;
import ru.lanriza.basecambgc32.ui.sections.SSAdditionalPIDGainsSection;
import ru.lanriza.basecambgc32.ui.sections.SSLowPassFiltersSection;
import ru.lanriza.basecambgc32.ui.sections.SSNotchFiltersSection;
import ru.lanriza.basecambgc32.ui.sections.SSDTermLPFSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class StabilizationSettingsPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("stabilization_settings");

	/**
	 * Holds classes, not built sections. getSections returns this same array rather than a copy,
	 * so the order written here is the order the base class receives.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			SSPIDControllerSection.class,
			SSAdaptivePIDGainsSection.class,
			SSAdditionalPIDGainsSection.class,
			SSLowPassFiltersSection.class,
			SSNotchFiltersSection.class,
			SSDTermLPFSection.class,
	};

	public StabilizationSettingsPageController() {
		super(R.string.stabilization_settings, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
