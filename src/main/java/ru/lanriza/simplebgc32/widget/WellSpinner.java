/*
 * TextView that acts as a spinner. A tap shows a single-choice AlertDialog over a string array,
 * and picking a different item updates the text and the selection and fires both listeners. The
 * dialog is rebuilt whenever the list or the selection is set, so its checked row matches
 * mSelected. Until a list is set, taps do nothing because mDialog is null. Programmatic selection
 * changes the text and the dialog but calls no listener.
 */
package ru.lanriza.simplebgc32.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

/*
 * Custom Spinner.
 * Accepts array resource or string array and shows the items in a single-choice dialog.
 */
public class WellSpinner extends TextView {
	/**
	 * Index into mListItems. It starts at 0 even before a list exists, and the text is not set
	 * until a selection is made.
	 */
	private int mSelected = 0;
	private OnItemClick mOnItemClick = new OnItemClick();
	private String[] mListItems;
	private AlertDialog mDialog;
	private Context mContext;
	private OnUserSelectedListener mOnUserSelectedListener;
	private UISection.OnUIActionListener mOnSelectedDropDownListener;


	/**
	 * Both listeners fire, user listener first, only when a dialog pick changes the selection.
	 */
	public void setOnUserSelectedListeners(OnUserSelectedListener userSelectedListener, UISection.OnUIActionListener selectedDropDownListener) {
		mOnUserSelectedListener = userSelectedListener;
		mOnSelectedDropDownListener = selectedDropDownListener;
	}

	public interface OnUserSelectedListener {
		public void onUserSelected(int position);
	}

	public WellSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnClickListener(new OnSpinnerClick());
	}

	public WellSpinner(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
		builder.setSingleChoiceItems(mListItems, mSelected, mOnItemClick);
		mDialog = builder.create();

		// Makes the list background fully transparent.
		mDialog.getListView().setBackgroundColor(0x00000000);
	}


	public void setListResource(int resId) {
		// mSelected is kept as it was, so the new dialog marks the same index in the new list.
		mListItems = getResources().getStringArray(resId);
		initDialog();
	}

	public void setList(String[] list) {
		mListItems = list;
		initDialog();
	}

	/**
	 * Boxed overload: an Integer argument resolves here, an int literal resolves to the int
	 * overload. null is ignored, and an out-of-range index is not caught here.
	 */
	public void setSelection(Integer i) {
		if (i != null) {
			setText(mListItems[i]);
			mSelected = i;
			initDialog();
		}
	}

	public int getSelected() {
		return mSelected;
	}

	public void setSelection(int i) {
		// -1 leaves the selection unchanged. An index out of range is logged rather than thrown,
		// and the selection stays as it was.
		if (i != -1) {
			try {
				setText(mListItems[i]);
				mSelected = i;
				initDialog();
			} catch (ArrayIndexOutOfBoundsException e) {
				LogUtils.LOGE(WellSpinner.class.getName(), "setSelection outOfBounds", e);
			}
		}
	}

	private class OnItemClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing comes first, so picking the already selected item just closes the dialog
			// with no callback.
			dialog.dismiss();

			if (mSelected != which) {
				mSelected = which;
				setText(mListItems[which]);
				if (mOnUserSelectedListener != null) {
					mOnUserSelectedListener.onUserSelected(which);
				}

				if (mOnSelectedDropDownListener != null) {
					mOnSelectedDropDownListener.onSelectedDropDown();
				}
			}

		}
	}

	private class OnSpinnerClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mDialog != null)
				mDialog.show();
		}
	}
}
