package ru.lanriza.simplebgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.ui.MainActivity;

public class AboutScreen {

    private View view;

    public AboutScreen(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.f_about, null, false);

        // Forces '.' as the decimal separator so the board version reads the same in every device
        // locale.
        DecimalFormatSymbols separators = new DecimalFormatSymbols(Locale.ENGLISH);
        separators.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.0", separators);

        TextView tvVersion = (TextView) view.findViewById(R.id.version);
        tvVersion.append(" ");
        tvVersion.append("2.50 b3");
        // Without version info, only the app version line is shown.
        if (MyApplication.getVersionInfo() != null) {
            tvVersion.append(".\n");
            tvVersion.append(activity.getResources().getString(R.string.firmware_ver) + " "
                    + MainActivity.formatVersion(MyApplication.getVersionInfo().getFirmwareVer()));
            tvVersion.append(".\n");
            tvVersion.append(activity.getResources().getString(R.string.board_ver) + " "
                    + df.format(MyApplication.getVersionInfo().getBoardVer() / 10f));
        }
    }

    public View getView() {
        return view;
    }
}
