/*
 * Drives the team list and the member editor end to end. Teams are created, renamed, given memos
 * and deleted through menu dialogs, and members are added by search up to six. Members open in
 * their own activity for editing, and teams export as clipboard text or as PNG files on external
 * storage. Most checks read both the views and the member's TB_TEAMDETAIL row, showing that each
 * edit is stored as it is made. openMember pauses and stops the team activity and builds the
 * editor under its own controller. backToTeams destroys the editor and resumes the team screen,
 * and close destroys any editor a test leaves open.
 */
package vt.ret.dp.team;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pokemon.db.DBMng;
import vt.ret.dp.AppTest;
import vt.ret.dp.R;
import vt.ret.dp.activity.TeamDetailActivity;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Pref;
import vt.ret.dp.fragment.TeamBuilder;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 파티관리: the team list (TeamBuilder) and the member editor (TeamDetailActivity), run from the drawer.
 * Robolectric's spinner stand-in, which calls its listener at once, is switched off so that the
 * framework's own code runs as on a device.
 */
public class TeamTest extends AppTest {
    /**
     * The team list fragment's singleton, taken after the screen opens. Tests reach its view,
     * spinner and adapter fields directly.
     */
    TeamBuilder tb;
    /**
     * Controller of the member editor while one is open, null otherwise, so close can destroy an
     * editor that a failing test left behind.
     */
    ActivityController<TeamDetailActivity> detail;

    @Before
    public void realSpinners() {
        // The property is set per test and cleared in close, so it does not stay on for test
        // classes run later in the same JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void close() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (detail != null) detail.pause().stop().destroy();
    }

    void openTeams() {
        startApp();
        // The preference is written after the app starts. idleFor then runs a second of
        // main-looper time, including delayed work, before the drawer screen opens.
        Pref.setBoolean(activity, "pref_search", true); // 설정 "상세정보 생략"
        idleFor(1);
        openScreen(R.id.dritem3);
        tb = TeamBuilder.getInstance();
    }

    void idleFor(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }
    /**
     * Whatever dialog is latest gets cast to AlertDialog, so a step that shows another kind of
     * dialog fails here.
     */
    AlertDialog dlg() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    void press(int which) { dlg().getButton(which).performClick(); idle(); }
    <T extends View> T v(int id) { return (T) tb.getView().findViewById(id); }
    String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    void menu(Activity a, int id) { shadowOf(a).clickMenuItem(id); idle(); }
    /**
     * Unlike ScreenTest.type, this types into the latest dialog, not into the screen's view.
     */
    void type(int id, String s) { ((EditText) dlg().findViewById(id)).setText(s); }
    String toast() { return ShadowToast.getTextOfLatestToast(); }
    String str(int id, Object... args) { return activity.getString(id, args); }
    DataSet row(String sql, String... args) { return DBMng.selectQuery(activity, sql, args); }
    DataSet member(String name) { return row("SELECT * FROM TB_TEAMDETAIL WHERE PKM_NAME = ?", name); }
    RecyclerView members() { return v(R.id.rv_list); }
    /**
     * Reads the label as drawn in the spinner's selected row, such as [더블] 레인: the type in
     * brackets, then the name.
     */
    String spinText() { return text(tb.spin_list.getSelectedView(), R.id.tv_name); }

    /**
     * Serves both the new-team and the edit-team menu items, whose dialogs share spin_type and
     * et_text. Type positions 0, 1 and 2 show as [싱글], [더블] and [멀티] in the checks below.
     */
    void teamDialog(int menuId, String name, int type) {
        menu(activity, menuId);
        ((Spinner) dlg().findViewById(R.id.spin_type)).setSelection(type);
        type(R.id.et_text, name);
        press(BUTTON_POSITIVE);
    }

    /** Types into a search dialog, searches, and taps the result row showing the name. */
    void search(int field, String name) {
        type(field, name);
        press(BUTTON_POSITIVE);
        RecyclerView rv = (RecyclerView) dlg().findViewById(R.id.lv_list);
        // Only rows currently laid out are searched. A match below the first screenful is not
        // found, and fail ends the test.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.tv_basic).equals(name)) {
                rv.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no result row " + name);
    }

    void addMember(String name) {
        v(R.id.btn_add).performClick();
        idle();
        search(R.id.et_dialog_name, name);
    }

    /** Taps a member row; the team screen goes to the background while the editor runs. */
    TeamDetailActivity openMember(int pos) {
        members().getChildAt(pos).findViewById(R.id.ly_item).performClick();
        // The click only records the intent, and getNextStartedActivity takes it off the queue.
        // The editor is then built from that intent by hand, after the team activity is paused and
        // stopped as a real switch would do.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), i.getComponent().getClassName());
        controller.pause().stop();
        detail = Robolectric.buildActivity(TeamDetailActivity.class, i).setup();
        idle();
        return detail.get();
    }

    /** Leaves the editor with the toolbar's back arrow (or after it finished itself). */
    void backToTeams(TeamDetailActivity d) {
        // The editor may already be finishing, as after deleting its member, so home is pressed
        // only when it is not. The team activity is then restarted and resumed so that its return
        // callbacks run.
        if (!d.isFinishing()) menu(d, android.R.id.home);
        assertTrue(d.isFinishing());
        detail.pause().stop().destroy();
        detail = null;
        controller.restart().start().resume();
        idle();
    }

    /**
     * Collects, depth first and in child order, the text of every TextView under v. Buttons and
     * edit texts are included, since they extend TextView.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    String clip() {
        // Returns the clipboard's first item as text. If nothing was copied, getPrimaryClip gives
        // null and the call fails.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void teams() {
        openTeams();
        assertEquals(View.VISIBLE, v(R.id.tv_none).getVisibility());
        assertEquals(View.GONE, v(R.id.ly_pkm).getVisibility());

        teamDialog(R.id.menu_0, "레인", 1);
        assertEquals("[더블] 레인", spinText());
        assertEquals(View.GONE, v(R.id.tv_none).getVisibility());
        // A team with no members shows tv_none2 in place of tv_none.
        assertEquals(View.VISIBLE, v(R.id.tv_none2).getVisibility());
        teamDialog(R.id.menu_0, "모래", 0);
        assertEquals("[싱글] 모래", spinText()); // the newest team comes first
        addMember("뮤");
        assertEquals(View.GONE, v(R.id.tv_none2).getVisibility());
        // Once the team has a member, its drop-down row shows ly_wrapper, and the team's IMG0
        // value carries that member.
        View drop = tb.teamListAdapter.getDropDownView(0, null, tb.spin_list);
        assertEquals(View.VISIBLE, drop.findViewById(R.id.ly_wrapper).getVisibility());
        assertEquals("166@0@뮤", ((DataSet) tb.spin_list.getItemAtPosition(0)).get("IMG0"));

        // The edit dialog opens with the current name, and cancelling it changes nothing. The
        // later rename also rewrites PKM_LISTNAME in the member's row.
        menu(activity, R.id.menu_teambuilder_0);
        assertEquals("모래", ((EditText) dlg().findViewById(R.id.et_text)).getText().toString());
        press(BUTTON_NEGATIVE);
        teamDialog(R.id.menu_teambuilder_0, "모래팟", 2);
        assertEquals("[멀티] 모래팟", spinText());
        assertEquals("모래팟", member("뮤").get("PKM_LISTNAME"));

        // The team memo saves with a toast and reopens showing the saved text.
        menu(activity, R.id.menu_teambuilder_1);
        type(R.id.et_memo, "선봉은 뮤");
        press(BUTTON_POSITIVE);
        assertEquals(str(R.string.msg_save_complete), toast());
        menu(activity, R.id.menu_teambuilder_1);
        assertEquals("선봉은 뮤", ((EditText) dlg().findViewById(R.id.et_memo)).getText().toString());
        press(BUTTON_NEGATIVE);

        // Deleting a team also removes its members' rows and selects the remaining team. Deleting
        // the last team brings tv_none back.
        menu(activity, R.id.menu_teambuilder_2);
        assertEquals("모래팟을(를) 삭제합니다.", shadowOf(dlg()).getMessage().toString());
        press(BUTTON_POSITIVE);
        assertEquals("[더블] 레인", spinText());
        assertEquals(1, tb.spin_list.getCount());
        assertEquals(null, member("뮤"));
        menu(activity, R.id.menu_teambuilder_2);
        press(BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, v(R.id.tv_none).getVisibility());
    }

    @Test
    public void mistakesAreRefused() {
        openTeams();
        // Exporting with no team at all is refused with the empty-team message.
        menu(activity, R.id.menu_1);
        assertEquals(str(R.string.err_team_empty), toast());
        // A name made only of spaces counts as blank.
        teamDialog(R.id.menu_0, "  ", 0);
        assertEquals(str(R.string.err_not_allow_blank), toast());
        assertEquals(View.VISIBLE, v(R.id.tv_none).getVisibility());
        teamDialog(R.id.menu_0, "레인", 0);
        // Creating a second team with a taken name is refused even with another type, and the list
        // stays at one team.
        teamDialog(R.id.menu_0, "레인", 1);
        assertEquals(str(R.string.err_not_allow_duplication), toast());
        assertEquals(1, tb.spin_list.getCount());
        // After the reset, toast() stays null until a new toast appears, which proves the rename
        // below raised none.
        ShadowToast.reset();
        teamDialog(R.id.menu_teambuilder_0, "레인", 1); // the same name with a new type is saved
        assertEquals(null, toast());
        assertEquals("[더블] 레인", spinText());
        teamDialog(R.id.menu_0, "모래", 0);
        teamDialog(R.id.menu_teambuilder_0, "레인", 0); // another team's name is taken
        assertEquals(str(R.string.err_not_allow_duplication), toast());
        assertEquals("[싱글] 모래", spinText());
        ShadowToast.reset();
        menu(activity, R.id.menu_1); // a team with no members has nothing to export
        assertEquals(str(R.string.err_team_empty), toast());
    }

    @Test
    public void addAndOpenMembers() {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        addMember("뮤");
        View r = members().getChildAt(0);
        assertEquals("뮤", text(r, R.id.tv_name));
        assertEquals("에스퍼", text(r, R.id.tv_type1));
        assertEquals(View.GONE, r.findViewById(R.id.tv_type2).getVisibility());
        DataSet mew = member("뮤");
        assertEquals("151", mew.get("PKM_DEXNO")); // the species' DEX_NO, not its NO 166
        assertEquals("0", mew.get("PKM_POS"));
        assertEquals("50", mew.get("PKM_LEVEL"));
        assertEquals("싱크로", mew.get("PKM_ABILITY_TEXT"));
        // 175 is floor((200+31)*50/100)+50+10, the level-50 HP with IV 31 and no EVs, stored as
        // soon as the member is added.
        assertEquals("175", mew.get("PKM_REAL_HP"));

        // Five more members fill the party. Positions follow the order added, from 0 to 5, and the
        // add button hides only at six.
        for (String n : new String[]{"이상해씨", "리자몽", "피카츄", "픽시"}) addMember(n);
        assertEquals(View.VISIBLE, v(R.id.btn_add).getVisibility());
        addMember("팬텀");
        assertEquals(View.GONE, v(R.id.btn_add).getVisibility()); // six is a full party
        assertEquals("5", member("팬텀").get("PKM_POS"));
        assertEquals("풀", text(members().getChildAt(1), R.id.tv_type1));
        assertEquals("독", text(members().getChildAt(1), R.id.tv_type2));

        // Row 2 is 리자몽, the third member added, and the editor's title names the team.
        TeamDetailActivity d = openMember(2);
        assertEquals("파티 : 레인", d.getSupportActionBar().getTitle().toString());
        assertEquals("리자몽", text(d.getWindow().getDecorView(), R.id.btn_pkm));
    }

    @Test
    public void exportText() {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        addMember("뮤");
        addMember("리자몽");
        TeamDetailActivity d = openMember(1);
        ((Spinner) d.findViewById(R.id.spin_easystat)).setSelection(1); // 명랑 A252 S252 D6
        idle();
        ((EditText) d.findViewById(R.id.et_iv_5)).setText("0");
        d.findViewById(R.id.btn_move1).performClick();
        idle();
        search(R.id.et_dialog_move, "역린");
        backToTeams(d);

        // The export menu first asks text or image, where positive means text. It then asks the
        // language, negative for Korean and positive for English, and each result goes to the
        // clipboard.
        menu(activity, R.id.menu_1);
        press(BUTTON_POSITIVE); // 텍스트
        press(BUTTON_NEGATIVE); // 한글
        // Only members with EVs get an EV line, and the Korean form prints no IV line even for the
        // speed IV of 0.
        assertEquals("뮤 @ 도구없음\n특성 : 싱크로\n레벨 : 50\n성격 : 노력\n\n"
                + "리자몽 @ 도구없음\n특성 : 맹화\n레벨 : 50\n성격 : 명랑\n노력치 : A252 / D6 / S252 \n- 역린\n\n", clip());
        assertEquals("한글 파티 텍스트가 클립보드에 복사되었습니다.", toast());

        menu(activity, R.id.menu_1);
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE); // 영문
        // An IV of 31 is left out; the speed IV of 0 stays.
        assertEquals("Mew @ No Item\nAbility: Synchronize\nLevel: 50\nHardy Nature\n\n"
                + "Charizard @ No Item\nAbility: Blaze\nLevel: 50\nEVs: 252 Atk / 6 SpD / 252 Spe \nJolly Nature\n"
                + "IVs: 0 Spe \n- Outrage\n\n", clip());
    }

    String exportImage(String name) {
        ShadowToast.reset();
        menu(activity, R.id.menu_1);
        press(BUTTON_NEGATIVE); // 이미지
        // The file-name dialog opens filled with the team name.
        assertEquals(name, ((EditText) dlg().findViewById(R.id.et_text)).getText().toString());
        press(BUTTON_POSITIVE);
        // The image export reports completion with a toast, so this waits for one. It runs up to
        // 500 rounds of a 20 ms sleep plus an idle, about ten seconds, then returns the toast, or
        // null if none came.
        for (int i = 0; i < 500 && toast() == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
        return toast();
    }

    static File find(File dir, String name) {
        // Searches depth first and returns the first file with that name. listFiles gives null for
        // a directory it cannot read, and that directory is skipped.
        File[] fs = dir.listFiles();
        if (fs != null) for (File f : fs) {
            File r = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
            if (r != null) return r;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportImage() throws Exception {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        addMember("뮤");
        addMember("한카리아스");
        // Writing to external storage needs the permission granted and the storage state mounted,
        // and both are set on the shadows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals(str(R.string.prm_export_image_complete, "레인"), exportImage("레인"));
        // A second export under a taken name is saved with " (1)" added, so the first file is not
        // overwritten.
        assertEquals(str(R.string.prm_export_image_complete, "레인 (1)"), exportImage("레인"));
        File root = Environment.getExternalStorageDirectory();
        File png = find(root, "레인.png");
        assertTrue(find(root, "레인 (1).png").isFile());
        DataInputStream in = new DataInputStream(new FileInputStream(png)); // PNG header: width, height
        // A PNG begins with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte
        // type. After those 16 bytes come the width and height as big-endian ints, which readInt
        // reads.
        in.skipBytes(16);
        assertEquals(members().getWidth(), in.readInt());
        assertTrue(in.readInt() > 2 * members().getChildAt(0).getHeight()); // two detail panels
        in.close();
        assertEquals(View.VISIBLE, v(R.id.btn_add).getVisibility());
    }

    @Test
    public void editMember() {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        addMember("뮤");
        TeamDetailActivity d = openMember(0);
        View w = d.getWindow().getDecorView();

        // Tapping the level button switches to level 100. HP with IV 31 and no EVs is 200+31 =
        // 231, then 231+100+10 = 341, stored to PKM_REAL_HP at once.
        d.findViewById(R.id.btn_level).performClick();
        assertEquals("Lv. 100", text(w, R.id.btn_level));
        assertEquals("341 (노력치 0)", text(w, R.id.tv_stat1)); // HP 100 at level 100
        assertEquals("341", member("뮤").get("PKM_REAL_HP"));
        d.findViewById(R.id.ly_shiny).performClick();
        assertEquals(str(R.string.dex_color_shiny), text(w, R.id.tv_shiny));
        assertEquals("1", member("뮤").get("PKM_SHINY"));

        d.findViewById(R.id.btn_item).performClick();
        idle();
        // The item search uses et_text, and PKM_ITEM stores an id, not the name.
        search(R.id.et_text, "구애스카프");
        assertEquals("구애스카프", text(w, R.id.btn_item));
        assertEquals("4", member("뮤").get("PKM_ITEM"));

        d.findViewById(R.id.btn_move1).performClick();
        idle();
        // Choosing this move sets IV field 3 to 30, and the stored move id changes along with the
        // type.
        search(R.id.et_dialog_move, "잠재파워-전기");
        assertEquals("잠재파워-전기", text(w, R.id.btn_move1));
        assertEquals("잠재파워-전기", text(w, R.id.tv_hiddenpower));
        assertEquals("30", text(w, R.id.et_iv_3));
        assertEquals("912", member("뮤").get("PKM_MOVE1"));
        EditText satkIv = d.findViewById(R.id.et_iv_3);
        satkIv.setText("31"); // all odd: 악, from the typed value
        assertEquals("잠재파워-악", text(w, R.id.tv_hiddenpower));
        assertEquals("잠재파워-악", text(w, R.id.btn_move1));
        assertEquals("916", member("뮤").get("PKM_MOVE1"));

        ((Spinner) d.findViewById(R.id.spin_nature)).setSelection(9); // 조심: 특공+ 공격-
        idle();
        assertEquals("9", member("뮤").get("PKM_NATURE"));
        // Position 9 lowers 공격: floor((231+5)*0.9) = 212 at level 100 with IV 31 and no EVs.
        assertEquals("212- (노력치 0)", text(w, R.id.tv_stat2));
        ((EditText) d.findViewById(R.id.et_ev_3)).setText("252");
        // 252 EVs in field 3 with the raised stat give floor((231+63+5)*1.1) = 328. Having 258
        // left means the total is 510.
        assertEquals("328+ (노력치 252)", text(w, R.id.tv_stat4));
        assertEquals(252, ((SeekBar) d.findViewById(R.id.sb_ev_3)).getProgress());
        assertEquals("남은 노력치 : 258", text(w, R.id.tv_ev_remain));

        // A tap at the far end of the bar sets the maximum, 252. HP becomes 231+63+100+10 = 404,
        // and 510 - 504 = 6 EVs remain.
        SeekBar hp = d.findViewById(R.id.sb_ev_0); // a tap at the end of the HP bar
        float x = hp.getWidth() - 1, y = hp.getHeight() / 2f;
        hp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        hp.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("252", text(w, R.id.et_ev_0));
        assertEquals("252", member("뮤").get("PKM_EV_HP"));
        assertEquals("404", member("뮤").get("PKM_REAL_HP"));
        assertEquals("남은 노력치 : 6", text(w, R.id.tv_ev_remain));

        ((Spinner) d.findViewById(R.id.spin_easystat)).setSelection(4); // 용감 H252 A252 D6, S IV 0
        // Preset 4 sets nature position 4, EVs of 252, 252 and 6 that use the whole 510, and speed
        // IV 0. Speed is then floor((200+5)*0.9) = 184 at level 100.
        idle();
        assertEquals(4, ((Spinner) d.findViewById(R.id.spin_nature)).getSelectedItemPosition());
        assertEquals("0", text(w, R.id.et_ev_3));
        assertEquals("0", member("뮤").get("PKM_IV_SPD"));
        assertEquals("남은 노력치 : 0", text(w, R.id.tv_ev_remain));
        assertEquals("184- (노력치 0)", text(w, R.id.tv_stat6));

        d.findViewById(R.id.btn_pkm).performClick();
        idle();
        search(R.id.et_dialog_name, "한카리아스");
        // Changing species clears the moves, while the member's row keeps the level of 100.
        assertEquals("한카리아스", text(w, R.id.btn_pkm));
        assertEquals(str(R.string.prm_selectmove, "1"), text(w, R.id.btn_move1));
        assertEquals("100", member("한카리아스").get("PKM_LEVEL"));
        d.findViewById(R.id.btn_ability).performClick();
        idle();
        RecyclerView abilities = (RecyclerView) dlg().findViewById(R.id.lv_list);
        // The ability list has two entries, and picking the second stores its id.
        assertEquals(2, abilities.getChildCount());
        abilities.getChildAt(1).performClick();
        assertEquals("까칠한피부", text(w, R.id.btn_ability));
        assertEquals("24", member("한카리아스").get("PKM_ABILITY"));
    }

    @Test
    public void hiddenPowerPresetsGiveTheirType() {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        addMember("뮤");
        TeamDetailActivity d = openMember(0);
        View w = d.getWindow().getDecorView();
        EditText hpIv = d.findViewById(R.id.et_iv_0);
        // For all sixteen types, choosing the preset must give back its own type once the IVs it
        // set are read again.
        for (String t : new String[]{"격투", "비행", "독", "땅", "바위", "벌레", "고스트", "강철",
                "불꽃", "물", "풀", "전기", "에스퍼", "얼음", "드래곤", "악"}) {
            d.findViewById(R.id.btn_move2).performClick();
            idle();
            search(R.id.et_dialog_move, "잠재파워-" + t);
            hpIv.setText(hpIv.getText().toString()); // stores the field again: the type is recomputed from the IVs
            assertEquals("잠재파워-" + t, text(w, R.id.tv_hiddenpower));
            assertEquals("잠재파워-" + t, text(w, R.id.btn_move2));
        }
    }

    @Test
    public void memoDeleteAndCoverage() {
        openTeams();
        teamDialog(R.id.menu_0, "레인", 0);
        for (String n : new String[]{"뮤", "리자몽", "피카츄"}) addMember(n);
        TeamDetailActivity d = openMember(1);

        // Coverage needs at least one attacking move, and a member with none gets only a toast.
        menu(d, R.id.menu_2);
        assertEquals("공격 기술을 하나 이상 설정해야 합니다.", toast());
        d.findViewById(R.id.btn_move1).performClick();
        idle();
        search(R.id.et_dialog_move, "역린");
        d.findViewById(R.id.btn_move2).performClick();
        idle();
        search(R.id.et_dialog_move, "칼춤"); // a status move does not count
        menu(d, R.id.menu_2);
        // The coverage dialog's views are found from its root view. pl_step3_o and pl_step3_x
        // split the 18 types into 1 covered and 17 not, matching the 1 of 18 in tv_step1.
        View c = dlg().findViewById(R.id.tv_step1).getRootView();
        assertEquals("견제폭 : 타입 18개 중 1개", text(c, R.id.tv_step1));
        assertEquals("[역린, 드래곤]", texts(c.findViewById(R.id.ly_step1), new ArrayList<>()).toString());
        assertEquals("[역린, 강철, 페어리]", texts(c.findViewById(R.id.ly_step2), new ArrayList<>()).toString());
        assertEquals("[드래곤]", texts(c.findViewById(R.id.pl_step3_o), new ArrayList<>()).toString());
        List<String> x = texts(c.findViewById(R.id.pl_step3_x), new ArrayList<>());
        assertEquals(17, x.size());
        assertFalse(x.contains("드래곤"));
        press(BUTTON_NEGATIVE);

        menu(d, R.id.menu_0);
        type(R.id.et_memo, "스카프 리자몽");
        press(BUTTON_POSITIVE);
        assertEquals(str(R.string.msg_save_complete), toast());
        assertEquals("스카프 리자몽", member("리자몽").get("PKM_MEMO"));

        // Confirming the delete finishes the editor by itself, so backToTeams skips the home
        // press.
        menu(d, R.id.menu_1);
        assertEquals("레인 파티에서 리자몽을(를) 삭제합니다.", shadowOf(dlg()).getMessage().toString());
        press(BUTTON_POSITIVE);
        backToTeams(d);
        assertEquals(null, member("리자몽"));
        // Later members move up one place: 피카츄 goes from position 2 to 1, and the list shows two
        // rows.
        assertEquals("1", member("피카츄").get("PKM_POS"));
        assertEquals(2, members().getAdapter().getItemCount());
        assertEquals("피카츄", text(members().getChildAt(1), R.id.tv_name));
    }

    @Test
    public void editsLeaveNoStaleValues() {
        openTeams();
        teamDialog(R.id.menu_0, "A팀", 1);
        // The edit dialog opens with the saved type, at position 1.
        menu(activity, R.id.menu_teambuilder_0);
        assertEquals(1, ((Spinner) dlg().findViewById(R.id.spin_type)).getSelectedItemPosition());
        type(R.id.et_text, "A팀2");
        press(BUTTON_POSITIVE);
        assertEquals("[더블] A팀2", spinText());

        addMember("뮤");
        TeamDetailActivity d = openMember(0);
        View w = d.getWindow().getDecorView();
        d.findViewById(R.id.btn_move4).performClick();
        idle();
        search(R.id.et_dialog_move, "잠재파워-드래곤");
        ((Spinner) d.findViewById(R.id.spin_easystat)).setSelection(4); // S IV 0: 1+2+16+32 = 51, 51*15/63 = 12
        idle();
        // The preset changed the IVs, so the type shown, the move button and PKM_MOVE4_TEXT all
        // follow the new type.
        assertEquals("잠재파워-에스퍼", text(w, R.id.tv_hiddenpower));
        assertEquals("잠재파워-에스퍼", text(w, R.id.btn_move4));
        assertEquals("잠재파워-에스퍼", member("뮤").get("PKM_MOVE4_TEXT"));
        d.findViewById(R.id.btn_move3).performClick();
        idle();
        search(R.id.et_dialog_move, "잠재파워-얼음"); // IVs become 31/30/30/31/31/31; speed 94 -> 108
        // With speed IV 31 at level 50 and the lowering nature from preset 4: floor(231/2)+5 =
        // 120, then floor(120*0.9) = 108.
        assertEquals("108- (노력치 0)", text(w, R.id.tv_stat6));
        assertEquals("108", member("뮤").get("PKM_REAL_SPD"));

        ((Spinner) d.findViewById(R.id.spin_easystat)).setSelection(1); // 명랑
        idle();
        d.findViewById(R.id.ly_shiny).performClick();
        d.findViewById(R.id.btn_pkm).performClick();
        idle();
        search(R.id.et_dialog_name, "한카리아스");
        idle();
        // Picking a new species resets the nature to position 0 and clears shiny, undoing the
        // preset and the toggle just set.
        assertEquals(0, ((Spinner) d.findViewById(R.id.spin_nature)).getSelectedItemPosition());
        assertEquals(str(R.string.dex_color_normal), text(w, R.id.tv_shiny));
        assertEquals("잠재파워-악", text(w, R.id.tv_hiddenpower)); // IVs reset to 31
        ((EditText) d.findViewById(R.id.et_ev_1)).setText("252");
        // Speed 122 matches the level-50 neutral figure that the speed tests use for this species.
        assertEquals("0", member("한카리아스").get("PKM_NATURE"));
        assertEquals("100", member("한카리아스").get("PKM_REAL_SATK"));
        assertEquals("122", member("한카리아스").get("PKM_REAL_SPD"));

        // Typing over a selection, or before the caret, checks the text as it will read.
        Editable iv = ((EditText) d.findViewById(R.id.et_iv_2)).getText();
        // Replacing the whole text and then appending is checked as 2 and then as 20, so 20 is
        // stored.
        iv.replace(0, iv.length(), "2");
        iv.append("0");
        assertEquals("20", member("한카리아스").get("PKM_IV_DEF"));
        Editable ev = ((EditText) d.findViewById(R.id.et_ev_2)).getText();
        ev.replace(0, ev.length(), "252");
        // Replacing 252 with 4 is judged as 4, not as 2524, and that value is stored.
        ev.replace(0, ev.length(), "4");
        assertEquals("4", member("한카리아스").get("PKM_EV_DEF"));
        // Deleting the 0 leaves 2. Inserting 4 before it would read 42, above 31, and the text
        // stays 2.
        iv.delete(1, 2);
        iv.insert(0, "4");
        assertEquals("2", iv.toString());
    }
}
