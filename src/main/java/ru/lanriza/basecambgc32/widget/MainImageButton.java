/*
 * A compound button that inflates a layout with an image and a text label, fills them from XML
 * attributes and switches image and text colour with the enabled state. initComponent has to look
 * up the child views before setEnabled and setText run, because both write to those views.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanriza.simplebgc32.R;

public class MainImageButton extends LinearLayout {
    /**
     * -1 means no image was given for that state; setEnabled then leaves the image that is already
     * shown.
     */
    int normalImageResourceId = -1;
    int disabledImageResourceId = -1;
    String text = "";
    boolean enabled = true;

    ImageView mImageView;
    TextView mTextView;

    private void initComponent(Context context, AttributeSet attrs) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.f_main_button,this);
        mImageView = findViewById(R.id.main_button_image);
        mTextView = findViewById(R.id.main_button_text);
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainImageButton);
            normalImageResourceId = a.getResourceId(R.styleable.mainImageButton_normalImage,-1);
            disabledImageResourceId = a.getResourceId(R.styleable.mainImageButton_disabledImage,-1);
            // getString gives null when the attribute is absent, and that null is passed on to
            // setText.
            text = a.getString(R.styleable.mainImageButton_text);
            a.recycle();
        }
        // Applies the stored flag, true at first, so the image and text colour match the state
        // from the start.
        setEnabled(enabled);
        setText(text);
    }
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled=enabled;
        if (enabled && normalImageResourceId != -1) {
            mImageView.setImageResource(normalImageResourceId);
        } else if (!enabled && disabledImageResourceId !=-1) {
            mImageView.setImageResource(disabledImageResourceId);
        }
        // The text colour changes on every call, even when no image exists for the new state.
        mTextView.setTextColor(getResources().getColor(enabled ? R.color.auto_text_blue : R.color.auto_text_gray));
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    public MainImageButton(Context context) {
        super(context);
        initComponent(context, null);
    }

    public MainImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

}
