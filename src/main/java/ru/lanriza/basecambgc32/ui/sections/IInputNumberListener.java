package ru.lanriza.basecambgc32.ui.sections;

import android.widget.EditText;

import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;

/**
 * Told by a number field when editing starts, when its text changes and when editing ends.
 */
public interface IInputNumberListener {
    void onStartEditing(EditText editText, NumericDataAdapter adapter);

    void onValueChanged(EditText editText, NumericDataAdapter adapter);

    void onFinishEditing();
}
