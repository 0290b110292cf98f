/*
 * Shows one of two stacked images as an on/off switch, with both images and the starting state
 * read from XML attributes; showOpen and showClose swap which image is visible.
 */
package com.ixmevex.basemodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmevex.basemodule.R;

public class EaseSwitchButton extends FrameLayout {

    private ImageView openImageView;
    private ImageView closeImageView;

    /**
     * The third argument is ignored; styling comes only through the two-argument constructor.
     */
    public EaseSwitchButton(Context context, AttributeSet attributeSet, int type) {
        this(context, attributeSet);
    }

    public EaseSwitchButton(Context context) {
        this(context, null);
    }

    public EaseSwitchButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.base_EaseSwitchButton);
        Drawable open = typedArray.getDrawable(R.styleable.base_EaseSwitchButton_base_switchOpenImage);
        Drawable close = typedArray.getDrawable(R.styleable.base_EaseSwitchButton_base_switchCloseImage);
        int status = typedArray.getInt(R.styleable.base_EaseSwitchButton_base_switchStatus, 0);
        // The attributes are copied into locals before recycle, because the TypedArray must not be
        // read after it is recycled.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.base_ease_widget_switch_button,this);
        openImageView = findViewById(R.id.iv_switch_open);
        closeImageView = findViewById(R.id.iv_switch_close);

        if(open != null){
            openImageView.setImageDrawable(open);
        }

        if(close != null) {
            closeImageView.setImageDrawable(close);
        }

        // Only status 1 changes the starting state; 0 or any other value keeps the visibility set
        // by the inflated layout.
        if(status == 1){
            showClose();
        }
    }

    public void showOpen(){
        openImageView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden image's space, so the switch keeps its size.
        closeImageView.setVisibility(INVISIBLE);
    }

    public void showClose(){
        openImageView.setVisibility(INVISIBLE);
        closeImageView.setVisibility(VISIBLE);
    }
}
