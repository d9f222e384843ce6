/*
 * Turns a TableLayout into an on-screen numeric keypad that edits whichever EditText was last
 * passed to show. Rows 0 to 2 must each hold three digit Buttons, and row 3 must hold minus, dot
 * and zero Buttons followed by an ImageButton for delete, in that order. Every key except delete
 * replaces the current selection with one character. All handlers do nothing while no target is
 * set, which is the state before show and after hide.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class Keyboard {
	private TableLayout kbdView;
	private EditText etView;
	
	private Activity mActivity;

	public Keyboard(TableLayout keyboardLayout) {
		kbdView = keyboardLayout;
		// keyboard code
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++) {
				// The casts assume the layout described above; a child that is not a TableRow or
				// Button throws ClassCastException here.
				final Button btnNum = (Button) ((TableRow) kbdView.getChildAt(r)).getChildAt(c);
				btnNum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (etView != null) {
							// getSelectionStart and getSelectionEnd can be -1 when the field has
							// no cursor, so they are clamped to 0 and the text goes at the start.
							int start = Math.max(etView.getSelectionStart(), 0);
							int end = Math.max(etView.getSelectionEnd(), 0);
							// Min and max reorder a selection made backwards, and the source range
							// 0..1 inserts only the first character of the button label.
							etView.getText().replace(Math.min(start, end), Math.max(start, end), btnNum.getText().toString(), 0, 1);
						}
					}
				});
			}

		TableRow row4 = (TableRow) kbdView.getChildAt(3);
		final Button bMinus = (Button) row4.getChildAt(0);
		final Button bDot = (Button) row4.getChildAt(1);
		final Button b0 = (Button) row4.getChildAt(2);
		final ImageButton bDel = (ImageButton) row4.getChildAt(3);

		bMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etView != null) {
					int start = Math.max(etView.getSelectionStart(), 0);
					int end = Math.max(etView.getSelectionEnd(), 0);
					etView.getText().replace(Math.min(start, end), Math.max(start, end), "-", 0, 1);
				}
			}
		});

		bDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etView != null) {
					int start = Math.max(etView.getSelectionStart(), 0);
					// Removes the single character before the selection start and ignores the rest
					// of any selected range; at position 0 nothing is removed.
					if (start > 0) {
						etView.getText().delete(start - 1, start);
					}
				}
			}
		});

		b0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etView != null) {
					int start = Math.max(etView.getSelectionStart(), 0);
					int end = Math.max(etView.getSelectionEnd(), 0);
					etView.getText().replace(Math.min(start, end), Math.max(start, end), "0", 0, 1);
				}
			}
		});

		bDot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dot is refused if the text already contains one anywhere, even inside the
				// range it would replace.
				if (etView != null && !etView.getText().toString().contains(".")) {
					int start = Math.max(etView.getSelectionStart(), 0);
					int end = Math.max(etView.getSelectionEnd(), 0);
					etView.getText().replace(Math.min(start, end), Math.max(start, end), ".", 0, 1);
				}
			}
		});
	}
	
	public void show(EditText etView){
		kbdView.setVisibility(View.VISIBLE);
		// A second call without hide simply retargets the keys to the new field.
		this.etView = etView;
	}
	
	public void hide(){
		kbdView.setVisibility(View.GONE);
		
		etView = null;
	}
	
	public boolean isVisible(){
		// A keypad set to INVISIBLE by other code also counts as not visible here.
		return kbdView.getVisibility() == View.VISIBLE;
	}

}
