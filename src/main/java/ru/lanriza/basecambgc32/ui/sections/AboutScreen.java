/*
 * Shows the app version in one text view and, when version info is present, also the firmware and
 * board versions. initialize binds that view once. onStateChanged rebuilds the whole text on each
 * call, so it relies on initialize having run first.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * The app's version and, while a board is connected, its firmware and board versions. The text is
 * rebuilt on every state change (connect and disconnect).
 */
public class AboutScreen extends UISectionEx {

    private TextView tvVersion;

    public AboutScreen(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_about, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View view, Context context) {
        tvVersion = (TextView) view.findViewById(R.id.version);
    }

    @Override
    protected void onStateChanged() {
        // English symbols with '.' as the separator keep the board version printed as "3.0"
        // whatever the device locale is.
        DecimalFormatSymbols separators = new DecimalFormatSymbols(Locale.ENGLISH);
        separators.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.0", separators);

        // setText replaces the previous content, so repeated state changes rebuild the text rather
        // than appending to it.
        tvVersion.setText(context.getResources().getString(R.string.about_app_version));
        tvVersion.append(" ");
        tvVersion.append(MainActivity.formatVersion(MyApplication.getVersion()));
        if (MyApplication.getVersionInfo() != null) {
            tvVersion.append(".\n");
            tvVersion.append(context.getResources().getString(R.string.about_firmware_version) + " "
                    + MainActivity.formatVersion(MyApplication.getVersionInfo().getFirmwareVer()));
            tvVersion.append(".\n");
            // The board version is stored in tenths: 30 / 10f gives 3.0, shown as "3.0", and 35 is
            // shown as "3.5".
            tvVersion.append(context.getResources().getString(R.string.about_board_version) + " "
                    + df.format(MyApplication.getVersionInfo().getBoardVer() / 10f));
        }
    }
}
