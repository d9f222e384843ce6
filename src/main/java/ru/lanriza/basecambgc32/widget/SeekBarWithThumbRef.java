package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that gives its thumb drawable (SeekBar.getThumb exists only from API 16).
 */
public class SeekBarWithThumbRef extends SeekBar {
    /**
     * No initializer: SeekBar's constructor already sets the thumb, and an initializer would run
     * after it and clear the reference.
     */
    private Drawable thumb;

    public SeekBarWithThumbRef(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }
}
