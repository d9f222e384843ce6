/*
 * Lets the user pick the interface language and the view level from two lists bound to
 * MyApplication.Settings. It also attaches listeners that act on the MainActivity when either
 * setting changes. A change of view level calls onStateChnanged on the activity. A change of
 * language first switches the activity's resource locale through switchLocale and then calls
 * reloadText, so the text is reloaded under the new locale.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Locale;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SUISettingsSection extends UISectionEx {
    // The settings outlive the activity. Each new build of this section removes the listeners of
    // the one before, which act on its activity.
    private static IDataSourceListener<Integer> viewLevelListener, languageListener;

    public SUISettingsSection(Context mContext, IFavoriteSessionListenter mFavoriteSessionListenter) {
        super(mContext, R.layout.f_s_ui_settings, mFavoriteSessionListenter);
    }

    @Override
    protected void initialize(View sectionView, final Context context) {

        // Each list's entries come from a string-array resource. The selected position is stored
        // in the matching Integer setting, which the listeners below then receive as newValue.
        RegistryControl(new ListEditController(R.id.spLanguage, ParamsUIFactory.getResourceList(context, R.array.languages), MyApplication.Settings.Language));
        RegistryControl(new ListEditController(R.id.spViewLevel, ParamsUIFactory.getResourceList(context, R.array.view_levels), MyApplication.Settings.ViewLevel));
        // Removing the stored listener before adding the new one keeps exactly one of each
        // listener on the setting. It also drops the reference to the previous context.
        MyApplication.Settings.ViewLevel.removeListener(viewLevelListener);
        MyApplication.Settings.ViewLevel.addListener(viewLevelListener = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> dataSource, Integer newValue) {
                ((MainActivity) context).onStateChnanged();
            }
        });
        MyApplication.Settings.Language.removeListener(languageListener);
        MyApplication.Settings.Language.addListener(languageListener = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> dataSource, Integer newValue) {
                // The cast requires the context given to this section to be a MainActivity. Any
                // other Context fails here with a ClassCastException on the first language change.
                MainActivity mainActivity = (MainActivity) context;
                switchLocale(mainActivity, newValue);
                mainActivity.reloadText();
            }
        });
    }

    /**
     * Indexed by the Language setting's value. With its single entry, only index 0 is valid.
     */
    public static final Locale[] locales = {Locale.ENGLISH};

    /**
     * Sets the activity's Resources configuration to the locale at localeIndex. Any index outside
     * locales throws ArrayIndexOutOfBoundsException before the configuration is touched.
     */
    public static void switchLocale(Activity mainActivity, int localeIndex) {
        Resources res = mainActivity.getResources();

// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locales[localeIndex];
        // The current display metrics are passed back unchanged, so that only the locale part of
        // the configuration differs after the update.
        res.updateConfiguration(conf, dm);
    }

}
