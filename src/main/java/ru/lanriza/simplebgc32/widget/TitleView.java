/*
 * Builds a header bar by inflating the widget_title layout into itself, reading the title text and
 * a show-auto flag from XML attributes, and then binding the inflated children by fixed index. The
 * favorite child flips a local flag, swaps its icon and reports the new state to a listener. The
 * auto text view only forwards clicks. Children are looked up by position, so the layout's child
 * order must match the POS_ constants.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lanriza.simplebgc32.R;

/**
 * Fragment title (header) view.<br>
 * Contains label, favorite switch and an optional auto button.
 */
public class TitleView extends RelativeLayout {
	/**
	 * Child indices into the inflated layout. Index 0 is not read here, and reordering the
	 * layout's children breaks the casts in initChildViews.
	 */
	private static final int POS_TITLE = 1;

	private static final int POS_FAVORITE = 2;
	private static final int POS_AUTO = 3;

	// Elements
	private TextView tvAuto;
	private View btnFavorite;


	// Strings
	private String mTitleText = "";

	// Flags
	private boolean mShowAuto = false;
	private boolean mFavorited = false;

	// Listeners
	private OnFavoriteClickListener mFavoriteClickListener;
	private OnAutoClickListener mOnAutoClickListener;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflation has to happen before initChildViews, which reads the children by index.
		inflate(context, R.layout.widget_title, this);

		// Extract attributes
		initAttributes(context, attrs);

		// Populate child views
		initChildViews();
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.titleView, 0, 0);
		try {

			// TypedArray.getString returns null when the attribute is absent, so the "" default is
			// then replaced by null.
			mTitleText = a.getString(R.styleable.titleView_titleText);
			mShowAuto = a.getBoolean(R.styleable.titleView_showAuto, false);
		} finally {
			a.recycle();
		}
	}

	private void initChildViews() {
		final TextView tvTitle = (TextView) getChildAt(POS_TITLE);
		btnFavorite = getChildAt(POS_FAVORITE);
		tvAuto = (TextView) getChildAt(POS_AUTO);

		tvTitle.setText(mTitleText);
		tvAuto.setVisibility(mShowAuto ? VISIBLE : GONE);
		btnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is toggled before the listener runs, so the listener receives the new
				// state.
				mFavorited = !mFavorited;
				updateFavIcon();

				if (mFavoriteClickListener != null) {
					mFavoriteClickListener.onFavoriteClick(mFavorited);
				}
			}
		});

		tvAuto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAutoClickListener != null) {
					mOnAutoClickListener.onAutoClick();
				}
			}
		});
	}

	public void setFavoriteClickListener(OnFavoriteClickListener favoriteClickListener) {
		mFavoriteClickListener = favoriteClickListener;
	}

	public void setOnAutoClickListener(OnAutoClickListener onAutoClickListener) {
		this.mOnAutoClickListener = onAutoClickListener;
	}

	public void setAutoButtonName(String name) {
		tvAuto.setText(name);
	}

	public interface OnFavoriteClickListener {
		void onFavoriteClick(boolean favorited);
	}

	public interface OnAutoClickListener {
		void onAutoClick();
	}

	public void setAutoEnabled(boolean enabled) {
		tvAuto.setEnabled(enabled);
	}

	/**
	 * Only the flag and icon change; the favorite listener is not called.
	 */
	public void setFavorited(boolean favorited) {
		mFavorited = favorited;
		updateFavIcon();
	}

	public void updateFavIcon() {
		btnFavorite.setBackgroundResource(mFavorited ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
	}
}
