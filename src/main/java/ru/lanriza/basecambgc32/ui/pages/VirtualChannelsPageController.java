/*
 * Describes the virtual channels page for the shared page controller base: a title string
 * resource, a log tag built from "virtual_channels", and a single section class returned by
 * getSections.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.ui.sections.VCVirtualChannelsSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class VirtualChannelsPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("virtual_channels");

	private final Class<? extends UISection>[] sections = new Class[] {
			VCVirtualChannelsSection.class,
	};

	public VirtualChannelsPageController() {
		super(R.string.virtual_channels, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
