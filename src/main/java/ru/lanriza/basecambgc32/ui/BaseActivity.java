/*
 * Base activity for screens with a sliding menu: it puts a LeftMenuFragment in the behind view and
 * sets the menu's shadow, offset and fade.
 */
package ru.lanriza.basecambgc32.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import ru.lanriza.simplebgc32.R;

public class BaseActivity extends SlidingFragmentActivity {

	protected LeftMenuFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.menu_frame);
		// On a fresh start a new fragment is added. After recreation the fragment manager restores
		// the old one, so it is looked up by container id instead, and no duplicate is added.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new LeftMenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (LeftMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
	}

	public LeftMenuFragment getLeftMenuFragment() {
		return mFrag;
	}

}
