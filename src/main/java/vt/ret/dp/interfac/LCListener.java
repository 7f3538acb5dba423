/*
 * Callbacks for a click and a long click at a position.
 */
package vt.ret.dp.interfac;

import android.view.View;

public interface LCListener {

    public void onItemClicked(View view, int position);
    public void onItemLongClicked(View view, int position);
}
