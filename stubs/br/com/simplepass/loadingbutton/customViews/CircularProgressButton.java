// Stand-in for the loading button (br.com.simplepass:loading-button-android): startAnimation() swaps the text for a
// spinning arc, doneLoadingAnimation() fills the button with a colour and an image, revertAnimation() restores it.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private enum State { IDLE, LOADING, DONE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State state = State.IDLE;
    private CharSequence savedText;
    private Drawable savedBackground;
    private Bitmap doneImage;
    private float angle;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Unlike the library's button, which shrinks into a circle before it spins, this stub keeps
     * the button's size and shape. It only hides the text and draws the rotating arc in onDraw.
     */
    public void startAnimation() {
        save();
        state = State.LOADING;
        setText("");
        invalidate();
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        save();
        state = State.DONE;
        doneImage = bitmap;
        setText("");
        setBackground(new ColorDrawable(fillColor));
    }

    public void revertAnimation() {
        if (state == State.IDLE) return;
        state = State.IDLE;
        setText(savedText);
        setBackground(savedBackground);
        doneImage = null;
    }

    private void save() {
        if (state != State.IDLE) return;
        savedText = getText();
        savedBackground = getBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (state == State.LOADING) {
            float r = Math.min(cx, cy) * 0.6f;
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 270, false, paint);
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        } else if (state == State.DONE && doneImage != null) {
            canvas.drawBitmap(doneImage, cx - doneImage.getWidth() / 2f, cy - doneImage.getHeight() / 2f, null);
        }
    }
}
