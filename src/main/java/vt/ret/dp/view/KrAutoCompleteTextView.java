package vt.ret.dp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * AutoCompleteTextView for Choseong: its watchers can all be removed at once, and the adapter's
 * own filter is skipped because Choseong hands it the finished list (initial-consonant matches
 * included).
 */
public class KrAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    // Null while the super constructor adds the view's own watcher, which stays.
    private ArrayList<TextWatcher> watchers;

    public KrAutoCompleteTextView(Context context) {
        super(context);
        watchers = new ArrayList<>();
    }

    public KrAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchers = new ArrayList<>();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers != null) watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) watchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        for (TextWatcher watcher : watchers) {
            super.removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }
}
