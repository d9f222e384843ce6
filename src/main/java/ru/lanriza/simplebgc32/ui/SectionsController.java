/*
 * Builds and runs a paged settings UI: a ViewPager with ten screens in a fixed order, each named
 * by a tag and a title string. For each position, the adapter inflates a shared page layout. It
 * fills the page either with UISection objects built by reflection from category class arrays, or
 * with one dedicated screen object wired to the activity's listeners. The sections created for
 * each position are kept so that updateSectionData can push device parameters to the current page
 * and its neighbours. Page changes update the left menu selection, swipe locking and graph
 * updates. The activity is cast to MainActivity, BaseActivity and several Callbacks types, so it
 * must implement all of them.
 */
package ru.lanriza.simplebgc32.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.sections.AHRSSection;
import ru.lanriza.simplebgc32.ui.sections.AboutScreen;
import ru.lanriza.simplebgc32.ui.sections.AdaptivePIDGainsSection;
import ru.lanriza.simplebgc32.ui.sections.AnalogJostickSection;
import ru.lanriza.simplebgc32.ui.sections.BatterySensorSection;
import ru.lanriza.simplebgc32.ui.sections.BuzzerSection;
import ru.lanriza.simplebgc32.ui.sections.CommandAssignmentSection;
import ru.lanriza.simplebgc32.ui.sections.ControlModeScreen;
import ru.lanriza.simplebgc32.ui.sections.CurveSection;
import ru.lanriza.simplebgc32.ui.sections.ExtFCGainSection;
import ru.lanriza.simplebgc32.ui.sections.FollowModeSection;
import ru.lanriza.simplebgc32.ui.sections.LimitAccelerationSection;
import ru.lanriza.simplebgc32.ui.sections.MenuButtonSection;
import ru.lanriza.simplebgc32.ui.sections.MixChannelsSection;
import ru.lanriza.simplebgc32.ui.sections.MotorConfigSection;
import ru.lanriza.simplebgc32.ui.sections.MotorOutputsSection;
import ru.lanriza.simplebgc32.ui.sections.OffsetAndSpeedSection;
import ru.lanriza.simplebgc32.ui.sections.PIDControllerSection;
import ru.lanriza.simplebgc32.ui.sections.ProfileScreen;
import ru.lanriza.simplebgc32.ui.sections.PwmOutputSection;
import ru.lanriza.simplebgc32.ui.sections.RCInputMappingSection;
import ru.lanriza.simplebgc32.ui.sections.RCPitchSection;
import ru.lanriza.simplebgc32.ui.sections.RCRollSection;
import ru.lanriza.simplebgc32.ui.sections.RCSubTrimSection;
import ru.lanriza.simplebgc32.ui.sections.RCYawSection;
import ru.lanriza.simplebgc32.ui.sections.RealTimeDataScreen;
import ru.lanriza.simplebgc32.ui.sections.SensorAdvancedSection;
import ru.lanriza.simplebgc32.ui.sections.SensorBasicSection;
import ru.lanriza.simplebgc32.ui.sections.SettingsScreen;
import ru.lanriza.simplebgc32.ui.sections.TimingsSection;
import ru.lanriza.simplebgc32.ui.sections.UISection;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.CustomViewPager;

public class SectionsController implements UISection.FavRemovedListenter {
	public static final int PID_CONTROLLER = 100;
	public static final int MOTOR_CONFIG = 103;
	public static final int EXT_FC_GAIN = 106;
	public static final String TAG_FAVORITE = "favorite";
	public static final String TAG_PROFILE = "profile";
	public static final String TAG_SETTINGS = "settings";
	public static final String TAG_GIMBAL = "gimbal";
	public static final String TAG_MISC = "misc";
	public static final String TAG_RC_SETTING = "rc_setting";
	public static final String TAG_FOLLOW_MODE = "follow_mode";
	public static final String TAG_REALTIME_DATA = "realtime_data";
	public static final String TAG_CONTROL_MODE = "control_mode";
	public static final String TAG_ABOUT = "about";
	/**
	 * Pager positions, which must match the indices of the same tags in mTagsOrder: 1 is profile,
	 * 2 settings, 3 the gimbal page treated as the basic screen, 8 control mode and 9 about.
	 */
	private static final int POS_PROFILE = 1;
	private static final int POS_SETTINGS = 2;
	private static final int POS_BASIC = 3;
	private static final int POS_ABOUT = 9;
	private static final int POS_CONTROL_MODE = 8;
	/**
	 * The array index is the pager position. mTitles is read with the same position in
	 * createScreenView, so both arrays must keep the same length and order.
	 */
	private static final String[] mTagsOrder = new String[] { TAG_FAVORITE,
			TAG_PROFILE, TAG_SETTINGS, TAG_GIMBAL, TAG_MISC, TAG_RC_SETTING,
			TAG_FOLLOW_MODE, TAG_REALTIME_DATA, TAG_CONTROL_MODE, TAG_ABOUT };
	private static final int[] mTitles = new int[] { R.string.favorite,
			R.string.profile, R.string.settings, R.string.gimbal_settings,
			R.string.misc_settings, R.string.rc_setting, R.string.follow_mode,
			R.string.monitoring, R.string.control_mode, R.string.about };
	private static final String TAG = LogUtils.makeLogTag(SectionsController.class);
	private CustomViewPager mPager;
	private Activity mActivity;
	private LeftMenuFragment mLeftMenuFragment;
	private ViewGroup llFavorites;
	/**
	 * Both stay -1 until the first page selection, which lets backToPrevScreen tell that no
	 * earlier page exists.
	 */
	private int mPrevScreen = -1;
	private int mCurrentScreen = -1;
	/**
	 * Keyed by pager position, and rewritten each time a page is built. Pages built from a
	 * dedicated screen store an empty list.
	 */
	private SparseArray<List<UISection>> allSectionsArray = new SparseArray<List<UISection>>();
	private RealTimeDataScreen mRtDataScreen;
	private ControlModeScreen mCmScreen;

	/**
	 * categoriesList is built before the adapter is attached because building the favorites page
	 * reads it.
	 */
	public SectionsController(Activity activity, ViewPager pager,
			LeftMenuFragment leftMenuFragment) {
		if (this instanceof UISection.FavRemovedListenter == false)
			throw new ClassCastException(
					"Controller must implement FavRemovedListenter");
		mActivity = activity;
		// The pager passed in must really be a CustomViewPager, or this cast throws.
		mPager = (CustomViewPager) pager;
		mLeftMenuFragment = leftMenuFragment;

		initCategoriesList();

		screenSwipeAdapter = new ScreenSwipeAdapter();
		mPager.setAdapter(screenSwipeAdapter);
		mPager.setOnPageChangeListener(new OnScreenChangedListener());
	}

	/**
	 * The order added here is the order in which favorite sections appear on the favorites page.
	 */
	public void initCategoriesList() {
		categoriesList = new ArrayList<Class<? extends UISection>[]>();
		categoriesList.add(gimbalSections);
		categoriesList.add(miscSections);
		categoriesList.add(rcSettingsSections);
		categoriesList.add(followModeSections);
	}

	private ScreenSwipeAdapter screenSwipeAdapter;
	private List<Class<? extends UISection>[]> categoriesList;

	/**
	 * For category tags, this builds one UISection per class, adds its view and returns the
	 * sections. For the single-screen tags, it adds that screen's view and returns an empty list,
	 * so updateSectionData never pushes data to those pages.
	 */
	private List<UISection> updateScreenView(String tag, LinearLayout llSections) {
		Class<? extends UISection>[] sections = null;
		List<UISection> sectionList = new ArrayList<UISection>();
		if (tag.equals(TAG_FAVORITE)) {
			sections = getFavoriteSectionsIds();
		} else if (tag.equals(TAG_GIMBAL)) {
			sections = gimbalSections;
		} else if (tag.equals(TAG_MISC)) {
			sections = miscSections;
		} else if (tag.equals(TAG_RC_SETTING)) {
			sections = rcSettingsSections;
		} else if (tag.equals(TAG_FOLLOW_MODE)) {
			sections = followModeSections;
		} else if (tag.equals(TAG_REALTIME_DATA)) {
			// The reference is kept so destroyItem can unregister this screen from realtime
			// updates.
			RealTimeDataScreen rtDataScreen = mRtDataScreen = new RealTimeDataScreen(mActivity);
			llSections.addView(rtDataScreen.getView());
			((MainActivity) mActivity).addOnRTDataUpdatedListener(rtDataScreen);
			return sectionList;
		} else if (tag.equals(TAG_CONTROL_MODE)) {
			ControlModeScreen cmScreen = mCmScreen = new ControlModeScreen(mActivity);
			((MainActivity) mActivity).setOnProfileUpdatedListener(cmScreen);
			((MainActivity) mActivity).setControlSensorListener(cmScreen);
			((MainActivity) mActivity)
					.setOnClosedControlSettingsListener(cmScreen);
			// Battery monitors show only when version info exists and either reports battery
			// monitoring or has a board version of at least 30. For example, board 30 without the
			// flag shows them; a null version hides them.
			cmScreen.showBatteryMonitors(MyApplication.getVersionInfo() != null
					&& (MyApplication.getVersionInfo()
							.hasBatterryMonitoring() || MyApplication
							.getVersionInfo().getBoardVer() >= 30));
			((MainActivity) mActivity).addOnRTDataUpdatedListener(cmScreen);
			((MainActivity) mActivity).addOnMotorOffManualListener(cmScreen);
			cmScreen.setCallbacks((ControlModeScreen.Callbacks) mActivity);
			llSections.addView(cmScreen.getView());
		} else if (tag.equals(TAG_SETTINGS)) {
			SettingsScreen settingsScreen = new SettingsScreen(mActivity);
			settingsScreen.setCallbacks((SettingsScreen.Callbacks) mActivity);
			((MainActivity) mActivity)
					.setSettingsSensorListener(settingsScreen);
			llSections.addView(settingsScreen.getView());
		} else if (tag.equals(TAG_PROFILE)) {
			ProfileScreen profileScreen = new ProfileScreen(mActivity);
			((MainActivity) mActivity).setOnProfileUpdatedListener(profileScreen);
			profileScreen.setCallbacks((ProfileScreen.Callbacks)mActivity);
			llSections.addView(profileScreen.getView());
		} else if (tag.equals(TAG_ABOUT)) {
			AboutScreen aboutScreen = new AboutScreen(mActivity);
			llSections.addView(aboutScreen.getView());
		}
		// sections stays null for the single-screen tags, so only category and favorite pages
		// reach this loop.
		if (sections != null) {
			for (int i = 0; i < sections.length; i++) {
				UISection uiSection = getSectionView(sections[i]);
				sectionList.add(uiSection);
				llSections.addView(uiSection.getSection());
			}
			return sectionList;
		}
		return sectionList;
	}

	private final Class<? extends UISection>[] gimbalSections = (Class<? extends UISection>[]) new Class[] {
			PIDControllerSection.class, AdaptivePIDGainsSection.class,
			MotorConfigSection.class, SensorBasicSection.class };
	private final Class<? extends UISection>[] miscSections = (Class<? extends UISection>[]) new Class[] {
			MenuButtonSection.class, BuzzerSection.class,
			BatterySensorSection.class, AHRSSection.class,
			TimingsSection.class, MotorOutputsSection.class,
			SensorAdvancedSection.class, ExtFCGainSection.class };
	private final Class<? extends UISection>[] rcSettingsSections = (Class<? extends UISection>[]) new Class[] {
			RCInputMappingSection.class, CommandAssignmentSection.class,
			RCRollSection.class, RCPitchSection.class, RCYawSection.class,
			MixChannelsSection.class, RCSubTrimSection.class,
			PwmOutputSection.class, LimitAccelerationSection.class,
			AnalogJostickSection.class };
	private final Class<? extends UISection>[] followModeSections = (Class<? extends UISection>[]) new Class[] {
			FollowModeSection.class, OffsetAndSpeedSection.class,
			CurveSection.class };

	/**
	 * Scans every category in order and keeps each class whose fully qualified name is stored as
	 * true in the app_settings preferences. A missing key counts as false. If nothing is marked,
	 * the result is an empty array and the favorites page stays empty.
	 */
	private Class<? extends UISection>[] getFavoriteSectionsIds() {
		List<Class<? extends UISection>> favList = new ArrayList<Class<? extends UISection>>();
		SharedPreferences settings = mActivity.getSharedPreferences(
				"app_settings", Context.MODE_PRIVATE);
		for(Class<? extends UISection>[] clsArray : categoriesList){
			for(int i = 0; i < clsArray.length; i++){
				if (settings.getBoolean(clsArray[i].getName(), false))
					favList.add(clsArray[i]);
			}
		}
		return favList.toArray(new Class[0]);
	}

	/**
	 * Each section class needs a public constructor taking (Context, FavRemovedListenter). The
	 * activity and this controller are passed in, so a section can later report its removal
	 * through onFavRemoved. Any reflection failure is printed and null is returned.
	 */
	private UISection getSectionView(Class<? extends UISection> section) {
		UISection uiSection = null;
		try {
			uiSection = section
					.getConstructor(new Class[] { Context.class,
							UISection.FavRemovedListenter.class })
					.newInstance(new Object[] { mActivity, this });
		} catch (InvocationTargetException e) {
			LogUtils.LOGE(TAG, e.getMessage() + " " + e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return uiSection;
	}

	private class OnScreenChangedListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The old position is saved before being overwritten; backToPrevScreen relies on it.
			mPrevScreen = mCurrentScreen;
			mCurrentScreen = position;
			mLeftMenuFragment.setMenuSelected(position);
			// Swiping between pages is turned off and auto-lock is prevented only on the control
			// mode page; every other page restores both.
			if(position == POS_CONTROL_MODE){
				mPager.setPagingEnabled(false);
				((MainActivity)mActivity).preventAutoLock(true);
			} else { 
				mPager.setPagingEnabled(true);
				((MainActivity)mActivity).preventAutoLockDefault();
			}
			// Position 7 is the realtime_data tag in mTagsOrder, so graph updates run only while
			// the monitoring page is selected.
			if (position == 7)
				((MainActivity) mActivity).updateRTGraph(true);
			else
				((MainActivity) mActivity).updateRTGraph(false);
		}

	}

	/**
	 * Turns horizontal flings into jumps: a right fling goes to position 7, the monitoring page,
	 * and a left fling goes to the about page. Vertical flings are detected but do nothing.
	 */
	private class OnSwipeTouchListener implements View.OnTouchListener {
		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context ctx) {
			gestureDetector = new GestureDetector(ctx, new GestureListener());
		}

		public void onSwipeRight() {
			mPager.setCurrentItem(7, true);
		}

		public void onSwipeLeft() {
			mPager.setCurrentItem(POS_ABOUT, true);
		}

		public void onSwipeTop() {
		}

		public void onSwipeBottom() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
			private static final int SWIPE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep tracking the gesture so that
				// onFling can fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// result is never changed, so onFling returns false in every case and the fling is
				// not reported as consumed.
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// The larger axis decides the direction, and both distance and speed must
					// exceed 100. For example, diffX=150, diffY=40 and velocityX=200 make a
					// horizontal swipe, and since diffX is positive it calls onSwipeRight.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD
								&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0)
								onSwipeRight();
							else
								onSwipeLeft();
						}
					} else if (Math.abs(diffY) > SWIPE_THRESHOLD
							&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0)
							onSwipeBottom();
						else
							onSwipeTop();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return result;
			}
		}
	}

	class ScreenSwipeAdapter extends PagerAdapter {

		public ScreenSwipeAdapter() {

		}

		@Override
		public int getCount() {
			return mTagsOrder.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
			// A destroyed monitoring or control page stops taking realtime data.
			if (mTagsOrder[position].equals(TAG_REALTIME_DATA))
				((MainActivity) mActivity).removeOnRTDataUpdatedListener(mRtDataScreen);
			else if (mTagsOrder[position].equals(TAG_CONTROL_MODE))
				((MainActivity) mActivity).removeOnRTDataUpdatedListener(mCmScreen);
			System.gc();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createScreenView(container, position);
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged, as in refreshUI, destroy
			// and rebuild all live pages. That rebuild recreates the sections and rereads the
			// favorites.
			return POSITION_NONE;
		}

	}
	
	public void refreshUI(){
		if(screenSwipeAdapter!=null)
			screenSwipeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns null when there is no container; otherwise every page shares the pager_content
	 * layout and differs only by position.
	 */
	private View createScreenView(ViewGroup container, int position) {
		if(container == null)
			return null;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.pager_content, container, false);

		final LinearLayout llSections = (LinearLayout) view
				.findViewById(R.id.llSections);
		// The favorites container is kept so onFavRemoved can take a removed section's view out
		// directly.
		if (mTagsOrder[position].equals(TAG_FAVORITE))
			llFavorites = llSections;

		ScrollView scMain = (ScrollView) view.findViewById(R.id.svMain);
		// A touch moves focus to the scroll view itself. The listener returns false so the scroll
		// view still handles the touch normally.
		scMain.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scMain.setFocusable(true);
		scMain.setFocusableInTouchMode(true);
		scMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(mTitles[position]);

		View btnToggleMenu = view.findViewById(R.id.btn_toggle_menu);
		View btnToggleMonitors = view.findViewById(R.id.btn_toggle_monitors);
		// The control mode page has no title bar.
		if (position == POS_CONTROL_MODE) {
			view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		}
		// On tablets both toggle buttons are hidden. Otherwise they open the left and right
		// sliding menus of the BaseActivity.
		if (MyApplication.isTablet()) {
			btnToggleMenu.setVisibility(View.GONE);
			btnToggleMonitors.setVisibility(View.GONE);
		} else {
			btnToggleMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) mActivity).getSlidingMenu().toggle();
				}
			});
			btnToggleMonitors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) mActivity).getSlidingMenu().toggleRight();
				}
			});
		}

		View btnPrev = view.findViewById(R.id.btn_nav_prev);
		View btnNext = view.findViewById(R.id.btn_nav_next);
		// The previous button is hidden on position 0 and the next button on the last position, so
		// the buttons never step outside 0..length-1.
		btnPrev.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
		btnNext.setVisibility(position < mTagsOrder.length - 1 ? View.VISIBLE
				: View.GONE);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the pager's current item at click time rather than the position this page
				// was built for.
				switchView(mPager.getCurrentItem() - 1, true);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(mPager.getCurrentItem() + 1, true);
			}
		});

		// Replaces any sections stored earlier for this position with the ones just built.
		allSectionsArray.put(position,
				updateScreenView(mTagsOrder[position], llSections));
		return view;
	}

	/**
	 * Looks up the tag's position. An unknown tag leaves index at -1 and nothing happens. A match
	 * jumps without animation.
	 */
	public void switchView(String tag) {
		int index = -1;
		for (int i = 0; i < mTagsOrder.length; i++) {
			if (tag.equals(mTagsOrder[i])) {
				index = i;
				break;
			}
		}
		if (index != -1)
			switchView(index, false);
	}

	/**
	 * Skips the pager call when the target page is already current.
	 */
	public void switchView(int index, boolean animate) {
		int cur = mPager.getCurrentItem();
		if (cur != index)
			mPager.setCurrentItem(index, animate);
	}

	public boolean isCurrentBasic() {
		return mPager.getCurrentItem() == POS_BASIC;
	}
	
	public boolean isCurrentSpecialScreen(){
		return isSpecialScreen(mPager.getCurrentItem());
	}
	
	/**
	 * Profile, settings and about count as special screens; backToPrevScreen never returns to
	 * them.
	 */
	private boolean isSpecialScreen(int pos){
		return (pos == POS_PROFILE || pos == POS_SETTINGS || pos == POS_ABOUT);
	}

	public void backToBasicScreen() {
		mPager.setCurrentItem(POS_BASIC, false);
	}

	/**
	 * Returns to the previous page only when one exists and it is not special; otherwise it goes
	 * to the basic page. For example, mPrevScreen=2 (settings) goes to position 3.
	 */
	public void backToPrevScreen() {
		if (mPrevScreen != -1 && !isSpecialScreen(mPrevScreen))
			mPager.setCurrentItem(mPrevScreen, false);
		else
			mPager.setCurrentItem(POS_BASIC, false);
	}

	/**
	 * The view is removed right away only while the favorites page (position 0) is current. In
	 * other cases the favorites page changes only when it is rebuilt.
	 */
	@Override
	public void onFavRemoved(View removedView) {
		if (mPager.getCurrentItem() == 0) {
			if (llFavorites != null)
				llFavorites.removeView(removedView);
		}

	}

	/**
	 * Covers the current page and one page on each side. For current position 0 that is -1, 0 and
	 * 1; positions with no stored list, such as -1, return null from the SparseArray and are
	 * skipped.
	 */
	public void updateSectionData(DeviceParams deviceParams) {
		for (int i = mPager.getCurrentItem() - 1; i <= mPager.getCurrentItem() + 1; i++) {
			List<UISection> uiSectionList = allSectionsArray.get(i);
			if (uiSectionList != null && uiSectionList.size() > 0) {
				for (UISection uiSection : uiSectionList) {
					uiSection.updateSectionData(deviceParams);
				}
			}
		}
	}
}
