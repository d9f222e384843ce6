package ru.lanriza.basecambgc32.ui.sections.common;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;

/**
 * What a controller gets when it is bound: the view its control id is looked up in, the context,
 * the applyer that commits an edit, and the listener that number fields report editing to.
 */
public class ControllerInitializeParams {
	public final View view;
	public final Context context;
	public final IDataSourceApplyer dataSourceApplyer;
	public final IInputNumberListener onInputNumberListener;

	public ControllerInitializeParams(View view, Context context, IDataSourceApplyer dataSourceApplyer, IInputNumberListener onInputNumberListener) {
		this.view = view;
		this.context = context;
		this.dataSourceApplyer = dataSourceApplyer;
		this.onInputNumberListener = onInputNumberListener;
	}
}
