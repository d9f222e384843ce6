/*
 * Shows a text field that opens a single-choice dialog of Dict items when tapped, and displays the
 * chosen item's name. The selection is stored as a position in the item list, while the public
 * methods speak in item ids. Each change to the items or to the selection rebuilds the dialog so
 * its checked row matches. A user pick that differs from the current one updates the text and
 * tells the listener.
 */
package ru.lanriza.basecambgc32.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

public class WellSpinner extends AppCompatTextView {
	private OnItemClick mOnItemClick;
	private Context mContext;
	private List<Dict> mItems = new ArrayList<Dict>();
	/**
	 * Position in mItems, not an item id; starts at the first item.
	 */
	private int mSelectedindex = 0;
	private AlertDialog mDialog;
	private OnUserSelectedListener mOnUserSelectedListener;

	public WellSpinner(Context context) {
		this(context, null);
	}

	public WellSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mOnItemClick = new OnItemClick();

		setOnClickListener(new OnSpinnerClick());
	}

	@SuppressLint("NewApi")
	private void initDialog() {
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.d_edit_profile_name);

		// A ContextThemeWrapper gives the dialog the AppCompat dialog theme. The adapter lists
		// names in item order, so a row index is also a position in mItems.
		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.Theme_AppCompat_Dialog));

		List<String> lstItems = new ArrayList<String>();

		for (Dict item : mItems) {
			lstItems.add(item.getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.checked_text_view, lstItems);

		b.setSingleChoiceItems(adapter, mSelectedindex, mOnItemClick);
		mDialog = b.create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getListView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_table_round));
	}


	public void setListResource(int resName) {
		this.setListOfString(getResources().getStringArray(resName));
	}

	/**
	 * Ids are the array indexes, e.g. {"Off","On"} gives Dict(0,"Off") and Dict(1,"On").
	 */
	public static ArrayList<Dict> getListOfString(String[] items) {
		ArrayList<Dict> lstItems = new ArrayList<Dict>();

		for (int i = 0; i < items.length; i++) {
			lstItems.add(new Dict(i, items[i]));
		}

		return lstItems;
	}

	public void setListOfString(String[] sData) {
		setList(getListOfString(sData));
	}

	/**
	 * The list is stored as given, and the dialog is rebuilt so it shows the new names.
	 */
	public void setList(List<Dict> items) {
		mItems = items;
		initDialog();
	}


	public void setSelectedId(int idx) {
		// The loop does not stop at a match, so with duplicate ids the last match wins, and an
		// unknown id leaves the text and selection unchanged. Unlike a user pick, this never calls
		// the listener.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getId() == idx) {
				setText(mItems.get(i).getName());
				mSelectedindex = i;
				initDialog();
			}
		}
	}

	public int getSelectedId() {
		// Needs a non-empty list; if no selection was ever made, the first item's id is returned.
		return mItems.get(mSelectedindex).getId();
	}

	/*
	 * Interfaces
	 */
	public interface OnUserSelectedListener {
		public void onUserSelected(int id);
	}

	public void setOnUserSelectedListeners(OnUserSelectedListener onUserSelectedListener) {
		mOnUserSelectedListener = onUserSelectedListener;

	}

	/*
	 * This class listener on click of popup fields
	 */
	private class OnItemClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog closes on every pick, and picking the row already selected changes
			// nothing and fires nothing.
			dialog.dismiss();
			if (mSelectedindex != which) {
				mSelectedindex = which;

				Dict selectedItem = mItems.get(which);

				setText(selectedItem.getName());
				if (mOnUserSelectedListener != null) {
					mOnUserSelectedListener.onUserSelected(selectedItem.getId());
				}
			}
		}
	}

	/*
	 * This class listener on click on combo
	 */

	private class OnSpinnerClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Until setList, setListOfString or setListResource has run, there is no dialog and
			// taps do nothing.
			if (mDialog != null) {
				mDialog.show();
			}
		}
	}
}
