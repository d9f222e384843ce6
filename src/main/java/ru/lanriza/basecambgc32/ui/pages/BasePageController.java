/*
 * Base for every page, holding a title resource id and a tag. On initialize it builds one section
 * per class from getSections by reflection on a (Context, IFavoriteSessionListenter) constructor.
 * It moves those section views in and out of a parent ViewGroup. initialize must run before any
 * method that walks mSessions, since the list is null until then. attach always detaches first, so
 * the sections sit in at most one parent at a time, and only sections passing isVisibleSession are
 * added.
 */
package ru.lanriza.basecambgc32.ui.pages;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public abstract class BasePageController {
	
	private int mTitleResId;
	private String mTag;
	private ArrayList <UISection> mSessions;

	private MainActivity mContext;
	
	/**
	 * Exactly the sections added by the last attach. detach removes these even if their visibility
	 * has changed since.
	 */
	private ArrayList <UISection> mAttachedSession = new ArrayList <UISection>();
	private ViewGroup mParentViewGroup ;
	
	public BasePageController(int titleResId, String tag) {
		mTitleResId = titleResId;
		mTag = tag;
	}
	
	public void initialize(MainActivity c, IFavoriteSessionListenter listenter) {
		mContext = c;
		mSessions = new ArrayList <UISection>();
		
		Class<?extends UISection> [] sections = getSections(); 
		for (int i=0;i<sections.length;i++)
			mSessions.add(getSectionView(mContext, listenter, sections[i]));
	}
	
	public boolean isTag(String name) {
		return mTag.equals(name);
	}

	public int getTitleResId() {
		return mTitleResId;
	}
	
	public String getTag() {
		return mTag;
	}
	
	/**
	 * Matches by exact class, so a subclass does not count. Only the first matching section's
	 * visibility is returned.
	 */
	public boolean hasVisibledSession(Class<? extends UISection> sectionClass) {
		for (int i=0;i<mSessions.size();i++) {
			UISection session = mSessions.get(i);
			if (session.getClass().equals(sectionClass))
				return isVisibleSession(session);
		}
		return false;
	}

	public boolean isVisibleSession(UISection session) {
		return session.isVisible();
	}

	/**
	 * Re-attaching to the same parent lets visibility changes add or drop sections before each
	 * section refreshes its own view.
	 */
	public void updateView() {
		if (mParentViewGroup != null) {
			ViewGroup parentViewGroup = mParentViewGroup;
			detach();
			attach(parentViewGroup);
		}
		
		for (int i=0;i<mSessions.size();i++) {
			UISection session = mSessions.get(i);
			session.updateView();
		}
	}

	public void updateState() {
		for (int i=0;i<mSessions.size();i++) {
			UISection session = mSessions.get(i);
			session.updateState();
		}
	}

	public void attach(ViewGroup parent) {
		detach();
		
		for (int i=0;i<mSessions.size();i++) {
			UISection session = mSessions.get(i);
			if (isVisibleSession(session)) {
				parent.addView(session.getSection());
				mAttachedSession.add(session);
			}
		}
		
		mParentViewGroup = parent;
	}

	public void detach() {
		if (mParentViewGroup == null)
			return;
		
		for (int i=0;i<mAttachedSession.size();i++) {
			mParentViewGroup.removeView(mAttachedSession.get(i).getSection());
		}
		mAttachedSession.clear();
		mParentViewGroup = null;
	}
	
	protected abstract Class<? extends UISection>[] getSections();

	/**
	 * getConstructor finds only a public constructor with these two parameter types. On any listed
	 * reflection exception the error is logged and null is returned, and initialize adds that null
	 * to the list as is.
	 */
	private UISection getSectionView(Context context, IFavoriteSessionListenter listenter, Class<?extends UISection> section){

		try {
			return section
				.getConstructor(Context.class, IFavoriteSessionListenter.class)
				.newInstance(context, listenter);
		} catch (InvocationTargetException ex)	{
			LogUtils.printStackTrace(ex);
			LogUtils.LOGE(mTag, "Section: " + section + " " + ex.getMessage(), ex);
			LogUtils.LOGE(mTag, "Section(reason): " + section, ex.getCause());
		} catch (InstantiationException ex)	{
			LogUtils.printStackTrace(ex);
		} catch (IllegalAccessException ex)	{
			LogUtils.printStackTrace(ex);
		} catch (IllegalArgumentException ex) {
			LogUtils.printStackTrace(ex);
		} catch (NoSuchMethodException ex)	{
			LogUtils.printStackTrace(ex);
		}
		return null;
	}
	
}
