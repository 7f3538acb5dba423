/*
 * Exercises app start-up, database loading and upgrade, the navigation drawer, the back key and
 * the settings screen, using Robolectric. Some tests first create a database file, so startApp()
 * meets an existing or broken schema. restart() tears the activity down and starts a new process,
 * to check what survives in preferences and the database. The settings helpers find preference
 * rows by key in the settings ListView and drive their dialogs through latest(), which returns the
 * most recently created dialog, so each helper acts on the dialog that opened last.
 */
package vt.ret.dp.shell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pokemon.db.DBMng;
import vt.ret.dp.AppTest;
import vt.ret.dp.R;
import vt.ret.dp.activity.LicenseActivity;
import vt.ret.dp.activity.MainActivity;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import vt.ret.dp.fragment.Damage;
import vt.ret.dp.fragment.IV;
import vt.ret.dp.fragment.PokeDex2;
import vt.ret.dp.fragment.Setting;
import vt.ret.dp.fragment.Speed;
import vt.ret.dp.fragment.TeamBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, its shell and its settings. */
public class ShellTest extends AppTest {

    // ---- helpers: what a user does ----

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private String title() {
        return toolbar().getTitle().toString();
    }

    private Menu menu() {
        return toolbar().getMenu();
    }

    /** Opens the drawer, taps the item, lets the drawer slide shut; returns the title seen before it was shut. */
    private String pick(int drawerItemId) {
        tapDrawerItem(drawerItemId);
        String before = title();
        settleDrawer();
        return before;
    }

    /** The app is left and started again in a new process. */
    private void restart() throws Exception {
        // The old activity is finished and driven through pause, stop and destroy before
        // newProcess(); controller and activity are reassigned because the old references point to
        // the destroyed instance.
        activity.finish();
        controller.pause().stop().destroy();
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private List<String> shownTitles() {
        // The shown-dialogs list can still contain dialogs that were dismissed, so isShowing()
        // limits the result to those currently open.
        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
        return titles;
    }

    private ListView settings() {
        pick(R.id.dritem5);
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private int row(ListView lv, String key) {
        // Throws AssertionError when no row has the key, so a renamed preference fails with its
        // key in the message.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Preference && key.equals(((Preference) o).getKey())) return i;
        }
        throw new AssertionError("no row " + key);
    }

    private void tap(ListView lv, String key) {
        int pos = row(lv, key);
        // A fresh row view from the adapter is passed, along with the adapter's id, so the list's
        // item-click handling runs as for a real tap.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        idle();
    }

    private AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void choose(ListView lv, String key, int position) {
        tap(lv, key);
        // The tap opens a list dialog, and the chosen row is clicked in it; its position also
        // serves as the id.
        ListView list = latest().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void type(ListView lv, String key, String text) {
        tap(lv, key);
        ((EditTextPreference) lv.getAdapter().getItem(row(lv, key))).getEditText().setText(text);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String field(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private List<String> resultRows() {
        RecyclerView rv = (RecyclerView) latest().findViewById(R.id.lv_list);
        // Measuring and laying out the list at a fixed 1000×5000 size makes it bind child rows;
        // their tv_basic texts are then the visible result order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_basic)).getText().toString());
        return rows;
    }

    // ---- the app starts ----

    @Test
    public void freshInstallStartsOnDamageScreenAndLoadsTheData() {
        startApp();
        assertEquals("데미지 계산", title());
        // The "시작" notice appears on the first start; pref_db "ok" records that the load finished.
        assertTrue(shownTitles().contains("시작"));
        assertEquals("ok", Pref.getString(activity, "pref_db"));
        // Reading a row from POKEMON_NEW proves the shipped data was loaded into the database.
        assertEquals("뮤", DBMng.selectQuery(activity, "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = 7 AND NO = 166", null).get("NAME_KOR"));
    }

    // ---- shell and settings ----

    @Test
    public void firstStartLoadsBehindProgressWritesDefaultsAndShowsNoticesUntilDismissed() throws Exception {
        startApp();
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog shown; it must exist and already be closed once loading is
        // done.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        assertNotNull(progress);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.msg_db2), ShadowToast.getTextOfLatestToast());
        assertEquals("50", Pref.getString(activity, "pref_level"));
        assertEquals("31", Pref.getString(activity, "pref_iv"));
        assertEquals("252", Pref.getString(activity, "pref_ev"));
        assertEquals("[시작, 업데이트 관련]", shownTitles().toString());

        // Close only dismisses: the notices come back.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After only a close, the notice is shown again after restart; pressing positive on every
        // open notice is what stops them, which the second restart checks with an empty list.
        restart();
        assertTrue(shownTitles().contains("업데이트 관련"));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        // Resetting drops the dialogs recorded before, so the next check sees only dialogs opened
        // after the second restart.
        ShadowDialog.reset();
        restart();
        assertEquals("[]", shownTitles().toString());
    }

    @Test
    public void failedLoadIsRetriedWithoutTransaction() {
        // A broken leftover table makes every line for it fail.
        File file = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("pokemon.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // CHECK (0) rejects every row, so the load fails, pref_db becomes "error" and the error
        // dialog appears; its positive button retries in no-transaction mode, and waitForLoad()
        // waits for that run.
        db.execSQL("CREATE TABLE MOVE_POKEMON (PNO INTEGER PRIMARY KEY, MNO TEXT CHECK (0))");
        db.close();

        startApp();
        assertEquals("error", Pref.getString(activity, "pref_db"));
        assertEquals("DB 갱신 에러", String.valueOf(shadowOf(latest()).getTitle()));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(progress).getMessage()).contains("NO TRANSACTION MODE"));
        waitForLoad();

        assertFalse(Utils.TRANSACTION_ALLOW);
        assertEquals("ok", Pref.getString(activity, "pref_db"));
        assertEquals(activity.getString(R.string.msg_db2), ShadowToast.getTextOfLatestToast());
        assertNotNull(DBMng.selectQuery(activity, "SELECT * FROM MOVE_POKEMON", null));
        assertEquals("뮤", DBMng.selectQuery(activity, "SELECT NAME_KOR FROM POKEMON_NEW WHERE NO = 166", null).get("NAME_KOR"));
    }

    @Test
    public void upgradeKeepsTheTeamsAndMovesOldHistoryResultsOneColumnOn() {
        // A database of the version before, whose HISTORY has no RES03 yet.
        File file = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("pokemon.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE HISTORY (NO INTEGER PRIMARY KEY AUTOINCREMENT, AP01 TEXT, AP02 TEXT, AP03 TEXT, AP04 TEXT, AP05 TEXT, AP06 TEXT,"
                + " DP01 TEXT, DP02 TEXT, DP03 TEXT, DP04 TEXT, DP05 TEXT, ETC01 TEXT, ETC02 TEXT, ETC03 TEXT, RES01 TEXT, RES02 TEXT, TITLE01 TEXT, TITLE02 TEXT)");
        db.execSQL("INSERT INTO HISTORY (ETC03, RES01, RES02) VALUES ('46 ~ 55', '난수 4타', '69 ~ 82')");
        db.execSQL("CREATE TABLE TB_TEAMLIST (LIST_ID INT, LIST_TYPE TEXT, LIST_NAME TEXT PRIMARY KEY, LIST_MEMO TEXT)");
        db.execSQL("INSERT INTO TB_TEAMLIST VALUES (1, '싱글', '레인', '')");
        db.execSQL("CREATE TABLE TB_TEAMDETAIL (PKM_NO INTEGER PRIMARY KEY, PKM_LISTNAME TEXT, PKM_NAME TEXT)");
        db.execSQL("INSERT INTO TB_TEAMDETAIL VALUES (1, '레인', '뮤')");
        // The user version 307 is what marks this file as the older schema when the app opens it.
        db.setVersion(307);
        db.close();

        startApp();
        assertEquals("ok", Pref.getString(activity, "pref_db"));
        assertEquals("뮤", DBMng.selectQuery(activity, "SELECT PKM_NAME FROM TB_TEAMDETAIL JOIN TB_TEAMLIST ON PKM_LISTNAME = LIST_NAME", null).get("PKM_NAME"));
        DataSet h = DBMng.selectQuery(activity, "SELECT ETC03, RES01, RES02, RES03 FROM HISTORY", null);
        // Each old value moves one column on: ETC03 to RES01, RES01 to RES02 and RES02 to the new
        // RES03, with ETC03 left empty.
        assertEquals("|46 ~ 55|난수 4타|69 ~ 82", h.get("ETC03") + "|" + h.get("RES01") + "|" + h.get("RES02") + "|" + h.get("RES03"));
    }

    @Test
    public void drawerOpensEachScreenWithItsTitleAndMenuOnceClosed() {
        startApp();
        // Parallel arrays: items, expected titles, and a menu item each screen's toolbar must
        // hold, where 0 means the screen has no toolbar menu; each pick must return the previous
        // title, and the loop ends back on the damage screen.
        int[] items = {R.id.dritem1, R.id.dritem2, R.id.dritem3, R.id.dritem4, R.id.dritem5, R.id.dritem0};
        String[] titles = {"스피드 계산", "스탯 계산", "파티관리", "도감", "환경설정", "데미지 계산"};
        int[] menuItems = {R.id.menu_speed_0, R.id.menu_0, R.id.menu_teambuilder_0, R.id.menu_dex_gen_1, 0, R.id.menu_damage_0};
        String last = "데미지 계산";
        for (int i = 0; i < items.length; i++) {
            assertEquals(last, pick(items[i]));
            assertEquals(titles[i], title());
            if (menuItems[i] == 0) assertEquals(0, menu().size());
            else assertNotNull(titles[i], menu().findItem(menuItems[i]));
            last = titles[i];
        }
    }

    @Test
    public void recreationKeepsTheScreenAndItsMenu() {
        startApp();
        pick(R.id.dritem2);
        // Recreation builds a new activity, so the field is refreshed; the container must hold the
        // very same IV instance, with its menu back.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("스탯 계산", title());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) == IV.getInstance());
        assertNotNull(menu().findItem(R.id.menu_0));

        pick(R.id.dritem5);
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("환경설정", title());
        assertEquals(0, menu().size());
        assertNotNull(activity.findViewById(android.R.id.list));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        startApp();
        activity.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2100 ms lets the two-second window pass, so the next press only warns again; a
        // third press right after closes the activity.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeAppliesOnNextScreenAndStartScreenOnNextStart() throws Exception {
        startApp();
        ListView lv = settings();
        tap(lv, "pref_theme");
        ListView themes = latest().getListView();
        assertEquals(5, themes.getAdapter().getCount());
        // Theme row 2 stores "2"; the current toolbar keeps its colour, and the new colour only
        // appears once another screen opens.
        themes.getAdapter().getView(2, null, themes).performClick();
        idle();
        assertEquals("2", Pref.getString(activity, "pref_theme"));
        int green = activity.getResources().getColor(R.color.colorPrimary3);
        assertFalse(green == ((ColorDrawable) toolbar().getBackground()).getColor());

        pick(R.id.dritem0);
        assertEquals(green, ((ColorDrawable) toolbar().getBackground()).getColor());
        assertEquals(green, activity.getWindow().getStatusBarColor());

        // Start-screen row 1 stores "1", and after restart the app opens on the speed screen with
        // the saved theme colour.
        choose(settings(), "pref_start", 1);
        assertEquals("1", Pref.getString(activity, "pref_start"));
        restart();
        assertEquals("스피드 계산", title());
        assertEquals(green, ((ColorDrawable) toolbar().getBackground()).getColor());
    }

    @Test
    public void defaultLevelIvEvAreWhatTheCalculatorsShowEvenZero() throws Exception {
        startApp();
        ListView lv = settings();
        // Typed defaults must appear in the attack fields on the start screen after restart and on
        // the screen for dritem1; a stored EV of 0 must show as "0", not as a missing value.
        type(lv, "pref_level", "30");
        type(lv, "pref_iv", "25");
        type(lv, "pref_ev", "100");
        restart();
        assertEquals("30|25|100", field(R.id.et_atk_level) + "|" + field(R.id.et_atk_iv) + "|" + field(R.id.et_atk_ev));
        pick(R.id.dritem1);
        assertEquals("30|25|100", field(R.id.et_atk_level) + "|" + field(R.id.et_atk_iv) + "|" + field(R.id.et_atk_ev));

        type(settings(), "pref_ev", "0");
        restart();
        assertEquals("0", Pref.getString(activity, "pref_ev"));
        assertEquals("0", field(R.id.et_atk_ev));
    }

    @Test
    public void skipDetailAndSortOrdersApplyToTheSearchDialogs() {
        startApp();
        ListView lv = settings();
        // Tapping pref_search turns it on; order row 3 for Pokémon gives reverse name order, and
        // for moves it gives power from high to low.
        tap(lv, "pref_search");
        choose(lv, "pref_order_pkm", 3);
        choose(lv, "pref_order_move", 3);
        assertTrue(Pref.getBoolean(activity, "pref_search"));
        pick(R.id.dritem0);

        // The positive button is pressed with nothing typed, and the results come from the sort
        // order chosen above.
        activity.findViewById(R.id.btn_atk_srch).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> names = resultRows();
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(java.util.Collections.reverseOrder());
        assertTrue(names.size() > 1);
        assertEquals(sorted, names);

        // With pref_search on a tap applies the pick at once, no detail dialog.
        RecyclerView rv = (RecyclerView) latest().findViewById(R.id.lv_list);
        AlertDialog results = latest();
        rv.getChildAt(0).performClick();
        idle();
        assertFalse(results.isShowing());
        assertTrue(results == latest());
        assertEquals(names.get(0), ((TextView) activity.findViewById(R.id.tv_atk_pkm)).getText().toString());

        activity.findViewById(R.id.btn_move_srch).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> moves = resultRows();
        List<vt.ret.dp.common.DataSet> all = DBMng.selectQuerys(activity, "SELECT NAME_KOR, POW FROM MOVE", null);
        // Expected move order: higher power first, with non-numeric power counted as 0, then name
        // ascending; only the rows the RecyclerView bound are compared with the front of this
        // list.
        all.sort((a, b) -> pow(a) != pow(b) ? Double.compare(pow(b), pow(a)) : a.get("NAME_KOR").compareTo(b.get("NAME_KOR")));
        assertTrue(moves.size() > 1);
        for (int i = 0; i < moves.size(); i++) assertEquals(all.get(i).get("NAME_KOR"), moves.get(i));
    }

    /**
     * A POW that is not a number, such as "-", counts as 0 for sorting.
     */
    private static double pow(vt.ret.dp.common.DataSet move) {
        return Utils.isNumber(move.get("POW")) ? Double.parseDouble(move.get("POW")) : 0;
    }

    @Test
    public void drawerEdgeAndStrictModeWithItsLongPressHelp() throws Exception {
        startApp();
        ListView lv = settings();
        int pos = row(lv, "pref_calc");
        // A long press on the pref_calc row must be consumed (returns true) and open its help
        // dialog; a normal tap then turns the option on.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos));
        assertEquals("Strict 모드란", String.valueOf(shadowOf(latest()).getTitle()));
        tap(lv, "pref_calc");
        assertTrue(Pref.getBoolean(activity, "pref_calc"));

        DrawerLayout dl = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // After pref_draw is turned on and the app restarts, the edge must be 20 times wider; for
        // example, a normal edge of 20 px becomes 400.
        int normal = dragger(dl).getEdgeSize();
        tap(lv, "pref_draw");
        restart();
        dl = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(normal * 20, dragger(dl).getEdgeSize());
    }

    private ViewDragHelper dragger(DrawerLayout dl) throws Exception {
        // Reads the private mLeftDragger field of the support DrawerLayout by reflection, because
        // its edge size is not exposed otherwise.
        Field f = DrawerLayout.class.getDeclaredField("mLeftDragger");
        f.setAccessible(true);
        return (ViewDragHelper) f.get(dl);
    }

    @Test
    public void licenceRowOpensTheLicences() {
        startApp();
        tap(settings(), "pref_license");
        // Tapping the row must start LicenseActivity; the captured intent is launched to check the
        // licence text, and pref_license must then hold "0".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        String text = ((TextView) licences.findViewById(R.id.tv_license)).getText().toString();
        assertTrue(text.contains("Glide") && text.contains("Android Support Library") && text.contains("Apache License"));
        assertEquals("0", Pref.getString(activity, "pref_license"));
    }
}
