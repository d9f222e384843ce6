/*
 * Builds thirteen page controllers and a two-page fallback list (settings and about). It picks
 * which list to show from the board version and feeds that list to a ViewPager through an inner
 * adapter. Each pager item is inflated from a layout and titled from the page's resource id, and
 * the page attaches its section views into the item's container. Nav buttons and tag lookups go
 * through switchView, and then the pager's selection listener runs onPageSelected. The control
 * page turns off swiping and forces auto-lock prevention, while other pages restore swiping and
 * the saved auto-lock setting.
 */
package ru.lanriza.basecambgc32.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.ui.pages.AboutPageController;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.BasePageController;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;
import ru.lanriza.basecambgc32.ui.sections.AVAnalogTypeSection;
import ru.lanriza.basecambgc32.ui.sections.AVTriggerTypeSection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.CustomViewPager;
import ru.lanriza.simplebgc32.R;

public class SectionsController {
	private static final String TAG = LogUtils.makeLogTag(SectionsController.class);

	private MainActivity mActivity;

	private CustomViewPager mPager;
	private FavoritePageController mFavoritePage = null;

	/**
	 * Always refers to either mAllPages or mMinPages itself. The adapter count and every pager
	 * position index into whichever array it holds.
	 */
	private BasePageController[] mVisibledPages = null;
	private BasePageController[] mAllPages = null;
	/**
	 * Holds the same controller instances as mAllPages entries 11 and 12, so reordering mAllPages
	 * changes which pages this fallback shows.
	 */
	private BasePageController[] mMinPages = null;

	private LeftMenuFragment mLeftMenuFragment;
	private ScreenSwipeAdapter swipeAdapter;

	public SectionsController(MainActivity activity, ViewPager pager, LeftMenuFragment leftMenuFragment) {
		mActivity = activity;
		mPager = (CustomViewPager) pager;
		mLeftMenuFragment = leftMenuFragment;


		// Created first because it is passed as the listener to every page's initialize.
		mFavoritePage = new FavoritePageController(mActivity);

		mAllPages = new BasePageController[] { 
					new ControlPageController(),
					new MonitoringPageController(),
					mFavoritePage,
					new HardwareSettingsPageController(),
					new StabilizationSettingsPageController(),
					new ServicePageController(),
					new FollowControlPageController(),
					new RcSettingsPageController(),
					new AdjustableVariablesPageController(),
					new ProfilePageController(),
					new VirtualChannelsPageController(),
					new SettingsPageController(),
					new AboutPageController() 
					}; 

		mMinPages = new BasePageController[] {
					mAllPages[11],
					mAllPages[12] 
					}; 

		// The other pages build their sections first. The favorite page is initialized last
		// because its getSections returns whatever classes were registered through
		// registryFavoriteSession up to that moment.
		for (int i=0;i<mAllPages.length;i++) 
			if (mAllPages[i] != mFavoritePage)
				mAllPages[i].initialize(mActivity, mFavoritePage);
		
		mFavoritePage.initialize(mActivity, mFavoritePage);

		// Must come before the adapter is set, because getCount reads mVisibledPages.
		updateVisibledPages();

		swipeAdapter = new ScreenSwipeAdapter();
		mPager.setAdapter(swipeAdapter);
		mPager.addOnPageChangeListener(new OnScreenChangedListener());
	}
	
	/**
	 * The visible list and pager are refreshed first. Only the pages in the resulting visible list
	 * get updateState.
	 */
	public void updateState() {
		refreshUI();
		for (BasePageController page : mVisibledPages) {
			page.updateState();
		}
	}
	
	private View createScreenView(ViewGroup container, final int position) {
		if (container == null)
			return null;

		RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.pager_content, container, false);
		final LinearLayout llSections = (LinearLayout) itemView.findViewById(R.id.llSections);

		ScrollView m_scrollView = (ScrollView) itemView.findViewById(R.id.svMain);
		// Together with the touch listener below, touching the scroll view moves focus onto it
		// rather than leaving it in a child view. Returning false lets the touch still scroll.
		m_scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		m_scrollView.setFocusable(true);
		m_scrollView.setFocusableInTouchMode(true);
		m_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event ) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
		tvTitle.setText(mVisibledPages[position].getTitleResId());

        View btnToggleMenu = itemView.findViewById(R.id.btn_toggle_menu);
        View btnToggleMonitors = itemView.findViewById(R.id.btn_toggle_monitors);
        
		// On phones these buttons toggle the left and right sliding menus. On tablets they are
		// hidden.
		if (!MyApplication.isTablet()) {

			btnToggleMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggle();
				}
			});
			
			btnToggleMonitors.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggleRight();
					TransportStatistics.LogStat(); 
				}
			});
		}
		else {
			btnToggleMenu.setVisibility(View.GONE);
			btnToggleMonitors.setVisibility(View.GONE);
		}

        View btnNavPrew = itemView.findViewById(R.id.btn_nav_prev);
        View btnNavNext = itemView.findViewById(R.id.btn_nav_next);

        View btnRefresh = itemView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.requestFullProfile("createScreenView.refresh");
            }
        });

        // Reattaches this item's page to its own container before moving; attach first detaches
        // the sections from any earlier parent. From index 0 the pager wraps to the last item,
        // e.g. 12 with thirteen pages.
        btnNavPrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibledPages[position].attach(llSections);
                if (mPager.getCurrentItem() > 0) {
                    switchView(mPager.getCurrentItem() - 1, true);
                } else {
                    switchView(mPager.getAdapter().getCount() - 1, true);
                }
            }
        });

        // Wraps from the last item back to 0. With the two fallback pages, next from 1 goes to 0.
        btnNavNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibledPages[position].attach(llSections);
                if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
                    switchView(mPager.getCurrentItem() + 1, true);
                } else {
                    switchView(0, true);
                }
            }
        });

		// Section views belong to the page controller and are moved into this container on every
		// attach.
		mVisibledPages[position].attach(llSections);
		
		LogUtils.LOGV(TAG, "<UI> Display" + tvTitle.getText());

		return itemView;
	}

	/**
	 * Linear search by tag. An unknown tag leaves the pager where it is.
	 */
	public void switchView(String sectionTag) {
		int selIndex = -1;
		for (int i=0;i<mVisibledPages.length;i++) 
			if (mVisibledPages[i].isTag(sectionTag)) {
				selIndex = i;
				break;
			}

		if (selIndex != -1)
			switchView(selIndex, false);
	}

	/**
	 * Position must be inside mVisibledPages. The favorite page is rebuilt before it is shown so
	 * newly flagged sections appear. The paging and lock settings applied here are applied again
	 * by onPageSelected when the pager's selection actually changes.
	 */
	public void switchView(int position, boolean animation) {
		if (mVisibledPages[position].isTag(FavoritePageController.TAG))
			mFavoritePage.updateView();

		if (mVisibledPages[position].isTag(ControlPageController.TAG)) {
			mPager.setPagingEnabled(false);
			mActivity.setupPreventAutoLock(true);
		} else {
			mPager.setPagingEnabled(true);
			mActivity.setupPreventAutoLock(MyApplication.Settings.PreventAutoLock.get());
		}
		mPager.setCurrentItem(position, animation);
	}

	/**
	 * Runs for the page just selected. The real-time graph is shown only on the monitoring page.
	 * The adjustable-variable state is enabled only while the page has a visible section of either
	 * class, which includes the favorite page when such a section is flagged.
	 */
	private void onPageSelected(BasePageController page) {
		mLeftMenuFragment.setMenuSelected(page);

		if (page.isTag(ControlPageController.TAG)) {
			mPager.setPagingEnabled(false);
			mActivity.setupPreventAutoLock(true);
		} else {
			mPager.setPagingEnabled(true);
			mActivity.setupPreventAutoLock(MyApplication.Settings.PreventAutoLock.get());
		}

		boolean showRTGraph = page.isTag(MonitoringPageController.TAG);
		mActivity.updateRTGraph(showRTGraph);

		boolean adjsVarsState = 
				page.hasVisibledSession(AVAnalogTypeSection.class) ||
				page.hasVisibledSession(AVTriggerTypeSection.class); 
	
		mActivity.getDeviceOperationService().enableAdjsVarsState(adjsVarsState); 
	}
	
	/**
	 * Remembers the current page's tag, recomputes the visible list, then looks the page up again.
	 * Example: on the control page at index 0, if the board version drops to 0 the tag is missing
	 * from the fallback list, so the last page (about, index 1) is chosen. onPageSelected is
	 * called directly because setCurrentItem fires no selection when the index is unchanged.
	 */
	public void refreshUI() {
		String tag = mVisibledPages[mPager.getCurrentItem()].getTag();
		
		updateVisibledPages();
		BasePageController page = getVisibledPageByTag(tag);
		onPageSelected(page);
		
		if (swipeAdapter != null)
			swipeAdapter.notifyDataSetChanged();
		// The pager keeps its index, which now may point at another page.
		mPager.setCurrentItem(Arrays.asList(mVisibledPages).indexOf(page), false);
	}
	
	/**
	 * Falls back to the last visible page when no page has the tag.
	 */
	public BasePageController getVisibledPageByTag(String sectionTag) {
		int selIndex = mVisibledPages.length - 1;
		
		for (int i=0;i<mVisibledPages.length;i++) 
			if (mVisibledPages[i].isTag(sectionTag)) {
				selIndex = i;
				break;
			}
		return mVisibledPages[selIndex];
	}

	/**
	 * A board version above 0 shows all thirteen pages, and anything else shows only the two
	 * fallback pages.
	 */
	private void updateVisibledPages() {
		if (MyApplication.getBoardVer() > 0)
			mVisibledPages = mAllPages;
		else 
			mVisibledPages = mMinPages;
	}

	/**
	 * Only selection is handled; scroll callbacks are left empty.
	 */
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
			SectionsController.this.onPageSelected(mVisibledPages[position]);
		}

	}

	/**
	 * Items are the inflated views themselves, so isViewFromObject compares identity. Returning
	 * POSITION_NONE makes each notifyDataSetChanged destroy and recreate every instantiated item,
	 * which picks up a changed visible list.
	 */
	class ScreenSwipeAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mVisibledPages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = createScreenView(container, position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
			System.gc();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override 
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}
	}

}
