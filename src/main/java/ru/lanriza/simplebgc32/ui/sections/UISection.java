/*
 * Base class for a settings section. The constructor inflates the layout and ties the favorite
 * star in its title to a per-class preference. It then calls the subclass hooks in a fixed order:
 * initUIElements, initDDnToggleListeners, initEditListeners, initTextListeners, and finally
 * updateSectionData with the app's device params. These hooks run before the subclass constructor
 * body and its field initializers. updateSectionData detaches the text listeners while
 * setSectionData fills the views and attaches them again afterwards.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.TitleView;

public abstract class UISection {
	
	private final static String TAG = LogUtils.makeLogTag(UISection.class);
	private ViewGroup section;
	private TitleView mTitleView;
	private SharedPreferences settings;
	private AutoClickListenter mAutoClickListenter;
	private FavRemovedListenter mFavRemovedListenter;
	
	public UISection(Context context, int layoutId, FavRemovedListenter favRemovedListenter) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		section =  (ViewGroup) layoutInflater.inflate(layoutId, null, false);
		
		settings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		mFavRemovedListenter = favRemovedListenter;
		
		if (context instanceof AutoClickListenter)
			mAutoClickListenter = (AutoClickListenter) context;
		// The layout's first child must be a TitleView.
		mTitleView = (TitleView) section.getChildAt(0);

		// Favorite state is keyed by the fully qualified class name, for example
		// ru.lanriza.simplebgc32.ui.sections.TimingsSection.
		final String className = this.getClass().getName();
		boolean isFavorite = getSectionFavorited(className);
		mTitleView.setFavorited(isFavorite);
		
		mTitleView.setFavoriteClickListener(new TitleView.OnFavoriteClickListener() {

			@Override
			public void onFavoriteClick(boolean isFavorite) {
				setSectionFavorited(className, isFavorite);
				
				// Only unfavoriting notifies the removal listener, which receives this section's
				// root view.
				if (!isFavorite) {
					if (mFavRemovedListenter != null) 
						mFavRemovedListenter.onFavRemoved(section);
				}
				

			}
		});

		// The context must implement OnInputNumberListener and, for the cast below,
		// OnUIActionListener; AutoClickListenter is optional.
		if (!(context instanceof OnInputNumberListener))
			throw new ClassCastException("mContext must implement UISection.OnInputNumberListener ");
		OnInputNumberListener listener = (OnInputNumberListener) context;

		initUIElements(getSection(), context);
		initDDnToggleListeners((OnUIActionListener) context);
		initEditListeners(listener);
		initTextListeners(listener);
		
		updateSectionData(MyApplication.getDeviceParams());
	}
	
	private boolean getSectionFavorited(String name) {
		return settings.getBoolean(name, false);
	}
	
	private void setSectionFavorited(String sectionClassName, boolean isFavorited) {
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(sectionClassName, isFavorited);
		edit.commit();
	}

	public void initViews() {
		
	}
	
	protected abstract void initUIElements(View root, Context context);
	protected abstract void setSectionData(DeviceParams p);
	protected abstract void initTextListeners(OnInputNumberListener listener);
	protected abstract void initEditListeners(OnInputNumberListener listener);
	
	public interface OnInputNumberListener {
		public void onEditTextUpdated(EditText editText, String text, float data);
		public void onInputNumber(EditText editText, int numDigits, int minVal, float maxVal, String title, EditDeviceParam edit);
		public void onEditNumberClosed();
	}
	
	
	public ViewGroup getSection() {
		return section;
	}
	
	
	public interface OnUIActionListener {
		public void onSelectedDropDown();
		public void onToggle();
		
	}

	protected abstract void removeTextListeners();
	protected abstract void setTextListeners();
	
	/**
	 * Final, so every refresh keeps the remove, set, restore order.
	 */
	public final void updateSectionData(DeviceParams p) {
		removeTextListeners();
		setSectionData(p);
		setTextListeners();
	}
	
	
	protected abstract void initDDnToggleListeners(OnUIActionListener listener);
	
	public interface AutoClickListenter {
		public void onAutoClick(byte cmd);
	}
	
	/**
	 * Does nothing when the context does not implement AutoClickListenter.
	 */
	protected void onAutoClick(byte command) {
		if (mAutoClickListenter != null)
			mAutoClickListenter.onAutoClick(command);
	}
	
	
	public TitleView getTitleView() {
		return mTitleView;
	}
	
	public interface FavRemovedListenter {
		public void onFavRemoved(View favRemoved);
	}
	
}
