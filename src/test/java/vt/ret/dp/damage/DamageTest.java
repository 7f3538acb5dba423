/*
 * Drives the damage screen through its UI as a user does, after AppTest has started the app and
 * waited for the data load. Small helpers find views in the fragment or in the latest alert
 * dialog, and tap or type with a main-looper idle after each step so the posted work runs. pick
 * types a name, choose runs the search and confirms the matching row, and calc types a move, taps
 * calculate and returns the normal-hit range. Each test then checks texts, toasts, spinner
 * positions or history rows.
 */
package vt.ret.dp.damage;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import pokemon.db.DBMng;
import vt.ret.dp.AppTest;
import vt.ret.dp.R;
import vt.ret.dp.activity.HistoryActivity;
import vt.ret.dp.common.Pref;
import vt.ret.dp.fragment.Damage;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The damage calculator's jobs, run from the app's start on the shipped data. */
public class DamageTest extends AppTest {
    /**
     * Set after startApp from the instance Damage keeps; AppTest clears that static field before
     * each test, so this is always this run's fragment.
     */
    Damage d;

    @Before
    public void open() {
        startApp();
        d = Damage.getInstance();
    }

    View v(int id) { return d.getView().findViewById(id); }
    /**
     * Every dialog lookup goes to the newest alert dialog, so work on an older dialog must be done
     * before the next one opens.
     */
    AlertDialog dlg() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }
    View in(int id) { return dlg().findViewById(id); }
    /**
     * Idling after the click lets whatever it posted to the main looper run before the next step
     * or assertion.
     */
    void tap(View v) { v.performClick(); idle(); }
    void press(int which) { tap(dlg().getButton(which)); }
    /**
     * setText fires the view's text watchers, which is how typed text reaches the suggestion and
     * search code.
     */
    void text(View v, String s) { ((TextView) v).setText(s); idle(); }
    /**
     * Result labels are found by their view tag inside the dialog's window, since these helpers
     * look them up by tag rather than by id.
     */
    String shown(String tag) { return ((TextView) dlg().getWindow().getDecorView().findViewWithTag(tag)).getText().toString(); }
    int sel(int id) { return ((Spinner) v(id)).getSelectedItemPosition(); }
    void sel(int id, int pos) { ((Spinner) v(id)).setSelection(pos); }
    String str(int id) { return activity.getString(id); }

    /** Long-presses entry pos of the spinner's drop-down list. */
    void hold(Spinner sp, int pos) {
        // The drop-down row is built into a throwaway parent and never attached to a window; only
        // its long-click handling matters here.
        FrameLayout list = new FrameLayout(activity);
        list.addView(sp.getAdapter().getDropDownView(pos, null, list));
        list.getChildAt(0).performLongClick();
        idle();
    }

    /** Runs the open search dialog, taps the row called name and answers yes to its details. */
    void choose(String name) {
        // The first positive press runs the search and fills lv_list; the second confirms the
        // details of the row that was tapped.
        press(BUTTON_POSITIVE);
        RecyclerView rv = (RecyclerView) in(R.id.lv_list);
        // Only rows the RecyclerView has laid out are searched, so the wanted name must be among
        // them.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_basic)).getText().toString().equals(name)) {
                tap(rv.getChildAt(i));
                press(BUTTON_POSITIVE);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    void pick(int id, String name) {
        tap(v(id));
        text(in(R.id.et_dialog_name), name);
        choose(name);
    }

    /**
     * Returning the normal-hit range lets tests compare results between settings.
     */
    String calc(String move) {
        text(v(R.id.et_move_srch), move);
        tap(v(R.id.btn_calc));
        return shown("lb_dmg_result01");
    }

    @Test
    public void picksSpeciesByNameAndInitialConsonants() {
        pick(R.id.tv_atk_pkm, "뮤츠");
        // A name that is the start of another still picks the exact row, because choose compares
        // the whole text.
        pick(R.id.btn_def_srch, "뮤");
        assertEquals("뮤츠", d.tv_atk_pkm.getText().toString());
        assertEquals("뮤", d.tv_def_pkm.getText().toString());
        // Initial consonants suggest the names that start with them.
        tap(v(R.id.tv_atk_pkm));
        text(in(R.id.et_dialog_name), "ㅁㅊ");
        // getItem(0) reads the list the view was handed, since KrAutoCompleteTextView skips the
        // adapter's own filtering.
        assertEquals("뮤츠", ((AutoCompleteTextView) in(R.id.et_dialog_name)).getAdapter().getItem(0));
        // Latin words are capitalised one by one; a leading space makes an empty first word.
        text(in(R.id.et_dialog_name), " mew");
        assertEquals(0, ((AutoCompleteTextView) in(R.id.et_dialog_name)).getAdapter().getCount());
    }

    @Test
    public void searchesSpeciesByAbilityTypeAndLearnableMove() {
        tap(v(R.id.tv_def_pkm));
        ((Spinner) in(R.id.spin_dialog_pkm_srchtype)).setSelection(1);
        // Search-type positions 1, 2 and 3 are used here for ability, type and learnable move, in
        // the order the test name gives.
        text(in(R.id.et_dialog_name), "ㅅㅍ");
        assertEquals("서핑테일", ((AutoCompleteTextView) in(R.id.et_dialog_name)).getAdapter().getItem(0));
        text(in(R.id.et_dialog_name), "부유");
        choose("로토무");
        assertEquals("로토무", d.tv_def_pkm.getText().toString());
        tap(v(R.id.tv_atk_pkm));
        ((Spinner) in(R.id.spin_dialog_pkm_srchtype)).setSelection(2);
        ((Spinner) in(R.id.spin_dialog_type1)).setSelection(15); // 드래곤
        // With the type search, nothing is typed, and the type spinner alone narrows the list.
        choose("한카리아스");
        assertEquals("한카리아스", d.tv_atk_pkm.getText().toString());
        tap(v(R.id.tv_atk_pkm));
        ((Spinner) in(R.id.spin_dialog_pkm_srchtype)).setSelection(3);
        text(in(R.id.et_dialog_name), "드래곤크루");
        choose("리자몽");
        assertEquals("리자몽", d.tv_atk_pkm.getText().toString());
    }

    @Test
    public void picksMoveByDialogOnlyAmongLearnableOnes() {
        pick(R.id.tv_atk_pkm, "피카츄");
        tap(v(R.id.btn_move_srch));
        ((Checkable) in(R.id.cb_dialog_learn)).setChecked(true);
        // With the learnable-only box checked, only moves the picked species can learn are listed.
        text(in(R.id.et_dialog_move), "볼트");
        choose("볼트태클");
        assertEquals("볼트태클", d.et_move.getText().toString());
        // Typing suggests attacking moves, initial consonants included.
        text(v(R.id.et_move_srch), "ㄴㄷ");
        // The move field is a suggestion box too, and its first item shows that initial consonants
        // match.
        assertEquals("냉동빔", d.et_move.getAdapter().getItem(0));
        pick(R.id.tv_atk_pkm, "로토무");
        tap(v(R.id.btn_move_srch));
        text(in(R.id.et_dialog_move), "볼트태클");
        // After the species changes, asking for a move it cannot learn lists nothing and gives the
        // no-result toast instead.
        press(BUTTON_POSITIVE);
        assertEquals(str(R.string.err_no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculatesAsTheFormulaGivesByHand() {
        pick(R.id.tv_atk_pkm, "뮤츠");
        pick(R.id.tv_def_pkm, "뮤");
        calc("냉동빔");
        // Lv 50, IV 31, EV 252, neutral: 뮤츠 C = (154*2+31+63)*50/100+5 = 206; 뮤 D = 152,
        // HP = 294*50/100+60 = 207. Ice on psychic x1, no STAB:
        // floor(floor(22*90*206/152)/50+2) = floor(2683/50+2) = 55; rolls floor(55*0.85..1.00) = 46..55;
        // critical floor(55*1.5) = 82, rolls 69..82; 4 hits KO in 11514 of 16^4 cases = 17.6%.
        assertEquals("계산 결과 : 특수공격 ▶ 특수방어", shadowOf(dlg()).getTitle().toString());
        // The label gives the stat with the IV, EV and nature that the worked formula above
        // assumes.
        assertEquals("206(IV31, EV252, 무보정)", shown("lb_dmg_ap02"));
        // Damage percentages of the 207 HP are cut to one decimal, not rounded: 55/207 = 26.57%
        // shows as 26.5%, and 42/207 = 20.29% later shows as 20.2%.
        assertEquals("46(22.2%) ~ 55(26.5%)", shown("lb_dmg_result01"));
        // The KO chance is counted over 16^4 = 65536 roll combinations: 11514/65536 = 17.57%,
        // shown as 17.6%.
        assertEquals("난수 4타 (17.6%)", shown("lb_dmg_result02"));
        assertEquals("69(33.3%) ~ 82(39.6%)", shown("lb_dmg_result03"));
    }

    @Test
    public void asksProteanTypeAndVariablePower() {
        pick(R.id.tv_atk_pkm, "뮤츠");
        pick(R.id.tv_def_pkm, "뮤");
        // With defending ability position 14 selected, calculate first opens a dialog with a type
        // spinner instead of the result.
        sel(R.id.spin_def_ab, 14);
        text(v(R.id.et_move_srch), "냉동빔");
        tap(v(R.id.btn_calc));
        ((Spinner) in(R.id.spin_type)).setSelection(15); // 강철
        press(BUTTON_POSITIVE);
        // After the type at position 15 is chosen, the result shows the x 1/2 modifier.
        assertEquals("x 1/2", shown("lb_dmg_etc01"));
        // Ability 0 is set back so the next calculation does not ask for a type again.
        sel(R.id.spin_def_ab, 0);
        text(v(R.id.et_move_srch), "자이로볼");
        tap(v(R.id.btn_calc));
        // The power dialog's fields have no ids, so its second and third children are filled by
        // position. Traced: 25 * 100 / 60 = 41 in integers, plus 1 gives 42.
        View box = shadowOf(dlg()).getView();
        text(((android.view.ViewGroup) box).getChildAt(1), "60");
        text(((android.view.ViewGroup) box).getChildAt(2), "100");
        press(BUTTON_POSITIVE);
        assertEquals("42[자이로볼]", shown("lb_dmg_ap04")); // 25 * 100 / 60 + 1
    }

    @Test
    public void fallsBackToMewAndRefusesHarmlessMistakes() {
        tap(v(R.id.btn_atk_save));
        // Saving a set before a species is picked only shows a toast.
        assertEquals("먼저 포켓몬을 검색해주세요.", ShadowToast.getTextOfLatestToast());
        // With no species and an empty move, the calculation still runs on a default defending
        // species at level 50 and a default move.
        calc("");
        assertEquals(str(R.string.pkm_auto), d.tv_def_pkm.getText().toString());
        assertEquals("뮤(LV 50)", shown("lb_dmg_ap01"));
        assertEquals("90[10만볼트]", shown("lb_dmg_ap04"));
        // An unknown name and a known move the calculator refuses both give the cannot-calc toast.
        for (String move : new String[] {"없는기술", "칼춤"}) {
            // The toast is reset for each move, so the assertion cannot pass on the previous
            // move's toast.
            ShadowToast.reset();
            text(v(R.id.et_move_srch), move);
            tap(v(R.id.btn_calc));
            assertEquals(str(R.string.err_cannot_calc_move), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savesCopiesAndKeepsHistory() throws Exception {
        String res = calc("10만볼트");
        // The result dialog's positive button saves the result, as the save toast confirms.
        press(BUTTON_POSITIVE);
        assertEquals(str(R.string.msg_save_complete), ShadowToast.getTextOfLatestToast());
        // The neutral button copies the three result lines, each after its label string, joined by
        // newlines.
        press(BUTTON_NEUTRAL);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(str(R.string.dmg_res_01) + res + "\n" + str(R.string.dmg_res_02) + shown("lb_dmg_result02")
                + "\n" + str(R.string.dmg_res_03) + shown("lb_dmg_result03"),
                cm.getPrimaryClip().getItemAt(0).getText().toString());
        // A second saved result makes two history rows, listed newest first.
        calc("문포스");
        press(BUTTON_POSITIVE);

        // menu_0 starts HistoryActivity; Robolectric does not launch started activities, so the
        // intent is taken from the shadow and the activity is built by hand.
        shadowOf(activity).clickMenuItem(R.id.menu_0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        idle();
        RecyclerView rv = (RecyclerView) h.findViewById(R.id.rv_history);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 is the older entry, so tapping it shows the first result again, with the save
        // button hidden.
        tap(rv.getChildAt(1).findViewById(R.id.tv_history));
        assertEquals(res, shown("lb_dmg_result01"));
        assertFalse(dlg().getButton(BUTTON_POSITIVE).isShown());
        // Both taps hit row 0, because after the first delete the remaining row moves up to
        // position 0.
        tap(rv.getChildAt(0).findViewById(R.id.btn_history));
        tap(rv.getChildAt(0).findViewById(R.id.btn_history));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_history_empty).getVisibility());
    }

    @Test
    public void savesAndLoadsSetsAndTeamMembers() {
        pick(R.id.tv_atk_pkm, "피카츄");
        text(v(R.id.et_atk_ev), "100");
        // The item spinner, EV and helper box are set away from their defaults so the load can be
        // seen to restore them.
        sel(R.id.spin_atk_item, 13);
        ((Checkable) v(R.id.cb_atk_help)).setChecked(true);
        text(v(R.id.et_move_srch), "볼트태클");
        // Saving opens a memo dialog, and the memo is stored with the set.
        tap(v(R.id.btn_atk_save));
        text(in(R.id.et_memo), "메모1");
        press(BUTTON_POSITIVE);
        assertEquals(str(R.string.msg_save_complete), ShadowToast.getTextOfLatestToast());
        // The fields are reset here so the load below has something to restore.
        text(v(R.id.et_atk_ev), "0");
        sel(R.id.spin_atk_item, 0);
        ((Checkable) v(R.id.cb_atk_help)).setChecked(false);
        text(v(R.id.et_move_srch), "");

        tap(v(R.id.btn_atk_load));
        RecyclerView rv = (RecyclerView) in(R.id.lv_list);
        // A finger held on the row shows the memo only; the set loads on a tap.
        long t = SystemClock.uptimeMillis();
        // A down event followed by an up one second later is a hold: the row shows its memo toast,
        // and the dialog stays open without loading.
        rv.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals("메모 내용 : \n메모1", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg().isShowing());
        assertEquals("0", ((TextView) v(R.id.et_atk_ev)).getText().toString());
        tap(rv.getChildAt(0));
        assertEquals("100", ((TextView) v(R.id.et_atk_ev)).getText().toString());
        assertEquals(13, sel(R.id.spin_atk_item));
        assertTrue(((Checkable) v(R.id.cb_atk_help)).isChecked());
        assertEquals("볼트태클", d.et_move.getText().toString());

        tap(v(R.id.btn_atk_load));
        // The delete button removes the only saved set, so reopening the load dialog shows the
        // first tab's empty text.
        tap(((RecyclerView) in(R.id.lv_list)).getChildAt(0).findViewById(R.id.btn_delete));
        tap(v(R.id.btn_atk_load));
        assertEquals(View.VISIBLE, in(R.id.tv_tab1_entry).getVisibility());

        // A team member: nature 5 raises Defence, the ability and item texts map to positions.
        DBMng.executeQuery(activity, "INSERT INTO TB_TEAMLIST VALUES (1, 'S', '파티1', '')", null);
        DBMng.executeQuery(activity, "INSERT INTO TB_TEAMDETAIL (PKM_NO, PKM_LISTNAME, PKM_NAME, PKM_LEVEL, PKM_NATURE,"
                + " PKM_ABILITY_TEXT, PKM_ITEM_TEXT, PKM_IV_HP, PKM_IV_DEF, PKM_EV_HP, PKM_EV_DEF)"
                + " VALUES (1, '파티1', '잠만보', 50, 5, '두꺼운지방', '진화의휘석', 31, 30, 252, 4)", null);
        tap(v(R.id.btn_def_load));
        ((TabHost) in(android.R.id.tabhost)).setCurrentTab(1);
        ExpandableListView ex = (ExpandableListView) in(R.id.lv_expand);
        ex.expandGroup(0);
        idle();
        // An expanded group's child rows follow the group row, so index 1 is the first member, and
        // clicking it loads that member into the defending side.
        ex.performItemClick(ex.getChildAt(1), 1, 0);
        idle();
        assertEquals("잠만보", d.tv_def_pkm.getText().toString());
        assertEquals("252", ((TextView) v(R.id.et_def_hp_ev)).getText().toString());
        assertEquals("4", ((TextView) v(R.id.et_def_def_ev)).getText().toString());
        // The stored nature 5 appears at spinner position 1, so the stored number is not used as
        // the spinner position.
        assertEquals(1, sel(R.id.spin_def_nature));
        assertEquals(3, sel(R.id.spin_def_ab));
        assertEquals(4, sel(R.id.spin_def_item));
    }

    @Test
    public void swapsSidesAndSetsPresets() {
        pick(R.id.tv_atk_pkm, "뮤츠");
        // menu_1 swaps the sides: the picked species moves to the defending side, and the
        // attacking side shows the select prompt.
        shadowOf(activity).clickMenuItem(R.id.menu_1);
        assertEquals(str(R.string.select), d.tv_atk_pkm.getText().toString());
        assertEquals("뮤츠", d.tv_def_pkm.getText().toString());
        // The asserts show that menu_damage_0 resets only the attacking fields and leaves the
        // defending values that menu_damage_5 set.
        shadowOf(activity).clickMenuItem(R.id.menu_damage_5);
        shadowOf(activity).clickMenuItem(R.id.menu_damage_0);
        assertEquals("252", ((TextView) v(R.id.et_def_def_ev)).getText().toString());
        assertEquals(1, sel(R.id.spin_def_nature));
        assertEquals("0", ((TextView) v(R.id.et_atk_ev)).getText().toString());
        assertEquals(0, sel(R.id.spin_atk_nature));
    }

    @Test
    public void explainsSpinnerEntriesAndTogglesStrictMode() {
        Spinner sp = (Spinner) v(R.id.spin_atk_ab);
        // Holding an entry opens a dialog titled with its name and explaining its effect.
        hold(sp, 17);
        assertEquals("천하장사", shadowOf(dlg()).getTitle().toString());
        assertTrue(shadowOf(dlg()).getMessage().toString().contains("공격이 2배"));
        hold(sp, 19);
        // Entry 19's text reports the strict-mode state, and its neutral button turns pref_calc
        // on.
        assertTrue(shadowOf(dlg()).getMessage().toString().contains("현재 Strict모드 OFF"));
        press(BUTTON_NEUTRAL);
        assertTrue(Pref.getBoolean(activity, "pref_calc"));
        // Every entry of every list with explanations has its text.
        for (int id : new int[] {R.id.spin_atk_nature, R.id.spin_atk_ab, R.id.spin_atk_item, R.id.spin_atk_type_change,
                R.id.spin_def_ab, R.id.spin_def_item, R.id.spin_weather, R.id.spin_field, R.id.spin_aura}) {
            // Each dialog title's first word must match the entry's first word, which checks that
            // every entry has its own explanation in the same order.
            sp = (Spinner) v(id);
            for (int i = 0; i < sp.getCount(); i++) {
                hold(sp, i);
                assertEquals(sp.getItemAtPosition(i).toString().split(" ")[0],
                        shadowOf(dlg()).getTitle().toString().split(" ")[0]);
            }
        }
    }

    @Test
    public void mistyTerrainHalvesDragonMovesOnGroundedDefendersOnly() {
        pick(R.id.tv_atk_pkm, "한카리아스");
        for (String def : new String[] {"뮤", "로토무", "리자몽"}) {
            pick(R.id.tv_def_pkm, def);
            // The field is reset to 0 before each plain run, because the previous pass through the
            // loop left it at 3.
            sel(R.id.spin_field, 0);
            String plain = calc("드래곤크루");
            sel(R.id.spin_field, 3);
            String misty = calc("드래곤크루");
            // The defender is passed as the message, so a failure names it.
            if (def.equals("뮤")) assertNotEquals(plain, misty);
            else assertEquals(def, plain, misty);
        }
    }

    @Test
    public void sandRaisesTheSpecialDefenceOfARockDefenderOnly() {
        // The stored second type is changed before the species is picked, so the pick reads the
        // changed row.
        DBMng.executeQuery(activity, "UPDATE POKEMON_NEW SET TYPE2 = ? WHERE NO = ?", new String[] {"바위", "143"});
        pick(R.id.tv_atk_pkm, "뮤츠");
        pick(R.id.tv_def_pkm, "잠만보");
        String physical = calc("누르기");
        String special = calc("냉동빔");
        // Weather position 2 must change only the special move's range and leave the physical one
        // equal.
        sel(R.id.spin_weather, 2); // 모래바람
        assertEquals(physical, calc("누르기"));
        assertNotEquals(special, calc("냉동빔"));
    }

    @Test
    public void strictModeIsOffOnAFreshInstall() {
        ((Checkable) v(R.id.cb_atk_burn)).setChecked(true);
        // 뮤 against 뮤: 34 ~ 41 unburnt; with strict mode off the burn halves a special move too.
        assertEquals("17(8.2%) ~ 20(9.6%)", calc("10만볼트"));
    }

    @Test
    public void terrainPickedAfterComingBackAppliesAndOnlyGrassHalvesEarthquake() {
        pick(R.id.tv_atk_pkm, "한카리아스");
        pick(R.id.tv_def_pkm, "뮤");
        // The activity is cycled through pause, stop, restart and resume before the field is
        // picked, so the field spinner must still take effect after coming back.
        controller.pause().stop().restart().start().resume();
        idle();
        sel(R.id.spin_field, 1); // 일렉트릭필드
        calc("지진");
        assertEquals("100[지진]", shown("lb_dmg_ap04"));
        // The electric field must neither change the power nor appear among the listed modifiers.
        assertFalse(shown("lb_dmg_etc03").contains("일렉트릭필드"));
        sel(R.id.spin_field, 4); // 그래스필드
        // Traced: 23 × 1.5 = 34.5 gives 34, and 28 × 1.5 = 42; these are cut to percentages of the
        // 207 HP.
        assertEquals("34(16.4%) ~ 42(20.2%)", calc("지진")); // power 50: 23..28 × 1.5
        assertEquals("50[지진]", shown("lb_dmg_ap04"));
        assertTrue(shown("lb_dmg_etc03").contains("그래스필드"));
    }

    @Test
    public void everyRollIsAtLeastOneAfterTheFinalModifiers() {
        pick(R.id.tv_atk_pkm, "피카츄");
        pick(R.id.tv_def_pkm, "리자몽");
        // Level 5 on both sides plus the single-target screen push the damage below 1, so both
        // ends of the range show the minimum of 1.
        text(v(R.id.et_atk_level), "5");
        text(v(R.id.et_def_level), "5");
        ((Checkable) v(R.id.cb_def_wall_single)).setChecked(true);
        assertEquals("1(3.7%) ~ 1(3.7%)", calc("에너지볼"));
    }

    @Test
    public void alolanRaichuZMoveHasItsOwnName() {
        pick(R.id.tv_atk_pkm, "라이츄-알로라");
        ((Checkable) v(R.id.rb_zmove)).setChecked(true);
        // With the Z box checked, the power label shows 175, the base move and then the special
        // name string after ">".
        calc("10만볼트");
        assertEquals("175[10만볼트>" + str(R.string.z_thunderbolt_raichu) + "]", shown("lb_dmg_ap04"));
    }
}
