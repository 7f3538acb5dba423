package vt.ret.dp.common;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the text as it will read after the edit: source replaces
            // dest's dstart..dend. Returning "" rejects the edit, null accepts it.
            // Unparsable or overflowing input is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int bound1, int bound2, int value) {
        // Bounds are inclusive and may be given in either order: (10, 1) behaves like (1, 10).
        return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
}
