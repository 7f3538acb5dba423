/*
 * Base class for screen tests. It keeps root, the view of the screen under test, and wraps user
 * actions as one-line calls. Each call finds a view under root or in the latest alert dialog, acts
 * on it, and then runs the main looper's queued work. Subclasses call open in their setup and set
 * root right after it, before using any other helper.
 */
package vt.ret.dp.speed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import vt.ret.dp.AppTest;
import vt.ret.dp.R;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app, opens one drawer screen with a fresh singleton, and drives it as a user does. */
public abstract class ScreenTest extends AppTest {
    View root;

    void open(int drawerItem) {
        startApp();
        openScreen(drawerItem);
    }

    /**
     * The most recently shown alert dialog, so title, message and press act on whatever the
     * previous step opened.
     */
    AlertDialog dlg() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    String title() {
        return String.valueOf(shadowOf(dlg()).getTitle());
    }

    String message() {
        return String.valueOf(shadowOf(dlg()).getMessage());
    }

    void press(int which) {
        dlg().getButton(which).performClick();
        idle();
    }

    void tap(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * There is no idle here. A text watcher runs inside setText, and anything it posts waits for
     * the next helper that idles.
     */
    void type(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void select(int id, int pos) {
        ((Spinner) root.findViewById(id)).setSelection(pos);
        idle();
    }

    int selected(int id) {
        return ((Spinner) root.findViewById(id)).getSelectedItemPosition();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    void tab(int i) {
        ((TabHost) dlg().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
        idle();
    }

    /**
     * Clicks the i-th child currently laid out, which is adapter position i only while the list
     * sits at its top.
     */
    void row(int listId, int i) {
        ((RecyclerView) dlg().findViewById(listId)).getChildAt(i).performClick();
        idle();
    }

    /** Taps the name label, searches the name, taps the first result and confirms its details. */
    void pick(int labelId, String name) {
        // Each step needs the dialog that the previous step left as the latest. The label opens
        // the name search, the first press lists results, the row opens details and the second
        // press confirms them.
        tap(labelId);
        ((EditText) dlg().findViewById(R.id.et_dialog_name)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
        row(R.id.lv_list, 0);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
