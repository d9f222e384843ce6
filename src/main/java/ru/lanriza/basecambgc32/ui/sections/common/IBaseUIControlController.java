package ru.lanriza.basecambgc32.ui.sections.common;

/**
 * Binds one control of a section's view to its data source.
 */
public interface IBaseUIControlController {
	void initalize(ControllerInitializeParams params);
}
