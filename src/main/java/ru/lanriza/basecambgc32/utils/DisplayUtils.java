package ru.lanriza.basecambgc32.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel: 20 dp at density 1.5 gives 30 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
