/*
 * Ties an EditText to an integer source through a NumericDataAdapter, which converts between the
 * stored integer and the displayed number. Gaining focus hands the field and adapter to the shared
 * number-input listener. Losing focus parses and clamps the text, stores it, rewrites the text,
 * ends the input session and commits through the applyer. Keystrokes are reported to the same
 * listener through a TextWatcher.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class NumberEditController implements IBaseUIControlController, IDataSourceListener<Integer> {
	
	private final int resId;
	private final IDataSource<Integer> source;
	private final NumericDataAdapter adapter;
	EditText control;
	private TextWatcher textWatcher;
	
	public NumberEditController(int resId, IDataSource<Integer> source, NumericDataAdapter adapter) {
		this.resId = resId;
		this.source = source;
		this.adapter = adapter;
	}

	@Override
	public void initalize(final ControllerInitializeParams params) {
		
		control = (EditText)params.view.findViewById(resId);
		control.setText(source.get().toString());
		control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					params.onInputNumberListener.onStartEditing((EditText) v, adapter);
				} else {
					int value = adapter.getSourceValue((EditText) v);
					source.set(value);
					//после записи нужно обновить текст: сохранённое значение может отличаться от введённого
					control.setText(adapter.getInputValueAsString(source.get()));
					params.onInputNumberListener.onFinishEditing();
					source.onEditComplite(params.dataSourceApplyer);
				}
			}
		});
		source.addListener(this);
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor just after the inserted text at start + count; for example,
				// typing one character at position 3 leaves it at 4.
				control.setSelection(start + count);
				params.onInputNumberListener.onValueChanged(control, adapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		control.addTextChangedListener(textWatcher);
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
		// The watcher is detached while the text is replaced, so updates coming from the source do
		// not reach onValueChanged as if the user had typed them.
		control.removeTextChangedListener(textWatcher); 
		control.setText(adapter.getInputValueAsString(source.get()));
		control.addTextChangedListener(textWatcher); 
	}
}
