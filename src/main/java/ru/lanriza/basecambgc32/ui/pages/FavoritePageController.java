/*
 * Favorite page that also serves as the listener for other pages' sections. Sections register
 * their classes here. Favorite flags live in the app's private SharedPreferences, keyed by the
 * section's class name and defaulting to false. Its section list is built from the classes
 * registered before its own initialize, as new instances. A section shows here only when it is
 * flagged and visible.
 */
package ru.lanriza.basecambgc32.ui.pages;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class FavoritePageController extends BasePageController implements IFavoriteSessionListenter {
	public static final String TAG = LogUtils.makeLogTag("favorite");

	/**
	 * Kept parallel: a registration adds one entry to each list. A class already registered is
	 * ignored, so the first instance per class is kept.
	 */
	ArrayList<Class<?extends UISection>> sectionClases = new ArrayList<Class<?extends UISection>>();
	ArrayList<UISection> registredSessions = new ArrayList<UISection>();
	
	private SharedPreferences settings;
	
	public FavoritePageController(Context context) {
		super(R.string.favorite, TAG);
		settings = context.getSharedPreferences(MainActivity.APP_SETTINGS, Context.MODE_PRIVATE);  
	}

	@Override
	public boolean isVisibleSession(UISection session) {
		if (getFavotiteFlag(session))
			return session.isVisible();
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Class<? extends UISection>[] getSections() {
		Class<? extends UISection>[] classes = new Class[sectionClases.size()];
		sectionClases.toArray(classes);
		
		return classes;
	}
	
	@Override
	public void registryFavoriteSession(UISection session) {
		if (sectionClases.contains(session.getClass()))
			return;
		
		sectionClases.add(session.getClass());
		registredSessions.add(session);
	}

	/**
	 * commit writes the flag synchronously. If the caller is a registered instance, the whole
	 * favorite page rebuilds; otherwise each registered instance of the same class refreshes its
	 * own view.
	 */
	@Override
	public void setFavotiteFlag(UISection session, boolean flag) {
		String sessionClassName = session.getClass().getName();
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(sessionClassName, flag);
		LogUtils.LOGV("V", sessionClassName);
		editor.commit();
		
		if (registredSessions.indexOf(session) >= 0)
			updateView();
		else {
			for (int i=0;i<registredSessions.size();i++)
				if (registredSessions.get(i).getClass().getName().equals(sessionClassName)) {
					registredSessions.get(i).updateView();
				}
		}
	}

	@Override
	public boolean getFavotiteFlag(UISection session) {
		return settings.getBoolean(session.getClass().getName(), false);
	}
	
}
