package vt.ret.dp.common;

import android.content.Context;

/** The divider shared by the app's lists (Comm.setItemDecorator). */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
