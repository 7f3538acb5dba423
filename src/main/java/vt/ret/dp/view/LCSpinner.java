/*
 * Spinner subclass that forwards each of its five constructors unchanged to Spinner. Its only
 * override, onDetachedFromWindow, just calls the superclass, so it behaves like a plain Spinner.
 */
package vt.ret.dp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class LCSpinner extends Spinner {

    public LCSpinner(Context context) {
        super(context);
    }

    public LCSpinner(Context context, int mode) {
        super(context, mode);
    }

    public LCSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LCSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds nothing beyond the superclass's detach handling.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
