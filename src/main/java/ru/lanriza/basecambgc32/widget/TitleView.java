/*
 * Builds a title bar from the widget_title layout and fills it from XML attributes: the title text
 * and whether the auto button shows. Child views are found by position, so the four POS_ constants
 * must match the child order of that layout. The favorite button keeps its own on/off state,
 * redraws its icon and reports the new state to a listener, while the auto button only forwards
 * clicks. setHelpTag asks the application whether help exists for a tag, then shows or hides the
 * help button and wires its click to the main activity.
 */
package ru.lanriza.basecambgc32.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.R;

public class TitleView extends RelativeLayout {
	private static final int POS_TITLE = 0;
	private static final int POS_FAVORITE = 1;
	private static final int POS_HELP = 2;
	private static final int POS_AUTO = 3;
	private OnFavoriteClickListener mFavoriteClickListener;
	private OnAutoClickListener mOnAutoClickListener;
	private View btnFavorite, btnHelp;
	private TextView tvAuto;
	private String mTitleText = "";
	private boolean mShowAuto = false;
	private boolean mFavorited = false;
	private String helpTag;

	public interface OnFavoriteClickListener {
		public void onFavoriteClick(boolean favorited);
	}

	public interface OnAutoClickListener {
		public void onAutoClick();
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate the views from the layout resource.
		inflate(context, R.layout.widget_title, this);

		initAttributes(context, attrs);
		initChildViews();
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Attributes are read with no default style, and the recycle in finally returns the
		// TypedArray even if a read throws.
		TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.titleView, 0, 0);
		try {
			// getString returns null when titleText is absent from the XML, which replaces the ""
			// default.
			mTitleText = arr.getString(R.styleable.titleView_titleText);
			mShowAuto = arr.getBoolean(R.styleable.titleView_showAuto, false);
		} finally {
			arr.recycle();
		}
	}

	/**
	 * Must run after the inflate, because it looks up children that the inflate added.
	 */
	private void initChildViews() {
		TextView tvTitle = (TextView) getChildAt(POS_TITLE);
		btnFavorite = getChildAt(POS_FAVORITE);
		btnHelp = getChildAt(POS_HELP);
		tvAuto = (TextView) getChildAt(POS_AUTO);


		tvTitle.setText(mTitleText);
		tvAuto.setVisibility((mShowAuto) ? View.VISIBLE : View.GONE);

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state flips before the listener call, so the listener gets the value now
				// shown, e.g. false becomes true and onFavoriteClick(true) is called.
				mFavorited = !mFavorited;
				updateFavIcon();

				if (mFavoriteClickListener != null)
					mFavoriteClickListener.onFavoriteClick(mFavorited);
			}
		});

		tvAuto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnAutoClickListener != null)
					mOnAutoClickListener.onAutoClick();
			}
		});
	}

	public void setFavoriteClickListener(OnFavoriteClickListener favoriteClickListener) {
		mFavoriteClickListener = favoriteClickListener;
	}

	public void setOnAutoClickListener(OnAutoClickListener onAutoClickListener) {
		mOnAutoClickListener = onAutoClickListener;
	}

	public void setAutoButtonName(String name) {
		tvAuto.setText(name);
	}

	public void setAutoEnabled(boolean enabled) {
		tvAuto.setEnabled(enabled);
	}

	/**
	 * Sets the state and icon without calling the favorite listener, so restoring a stored value
	 * does not look like a user click.
	 */
	public void setFavorited(boolean favorited) {
		mFavorited = favorited;
		updateFavIcon();
	}

	public void setTitleText(String mTitleText) {
		this.mTitleText = mTitleText;
		TextView tvTitle = (TextView) getChildAt(POS_TITLE);
		tvTitle.setText(this.mTitleText);
	}

	public void updateFavIcon() {
		btnFavorite.setBackgroundResource(mFavorited ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
	}

	public void setHelpTag(final String helpTag) {
		this.helpTag = helpTag;
		// The context must be an Activity whose application is MyApplication, or this cast throws
		// ClassCastException.
		if(((MyApplication)((Activity)getContext()).getApplication()).isHelpProvided(helpTag)) {
			btnHelp.setVisibility(View.VISIBLE);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(getContext(), TitleView.this.helpTag, Toast.LENGTH_LONG).show();
					((MainActivity) getContext()).showHelpFile(helpTag);
				}
			});
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space, so the other children keep
			// their positions.
			btnHelp.setVisibility(View.INVISIBLE);
		}
	}
}
