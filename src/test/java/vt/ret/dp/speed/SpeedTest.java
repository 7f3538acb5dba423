/*
 * Drives the speed calculator, where an attacker side and a defender side each get a species,
 * level, IV, EV, nature, item, rank and field effects. Calculate compares their speeds in a result
 * dialog whose text views res reads by tag. Further tests cover overtake ranges, the three-tab
 * speed tables, saving and loading sides, loading a team member, the side swap and presets, and
 * mistakes that only raise a toast. openSpeed starts the app fresh for each test, and some tests
 * seed or query the database directly through DBMng.
 */
package vt.ret.dp.speed;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pokemon.db.DBMng;
import vt.ret.dp.R;
import vt.ret.dp.fragment.Speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The speed calculator's jobs, run from the app's start on the shipped data. */
public class SpeedTest extends ScreenTest {

    @Before
    public void openSpeed() throws Exception {
        open(R.id.dritem1);
        root = Speed.getInstance().getView();
    }

    /**
     * Looks up the result text by view tag anywhere in the latest dialog's window. A missing tag
     * gives null, and the getText call then fails the test.
     */
    String res(String tag) {
        return ((TextView) dlg().getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    /**
     * Checks the box without a click. A listener set with setOnCheckedChangeListener still runs,
     * since the platform calls it on any change.
     */
    void check(int id) {
        ((CheckBox) root.findViewById(id)).setChecked(true);
    }

    boolean checked(int id) {
        return ((CheckBox) root.findViewById(id)).isChecked();
    }

    @Test
    public void compareSpeedsAndOvertakeRanges() {
        pick(R.id.tv_atk_pkm, "리자몽");
        pick(R.id.tv_def_pkm, "한카리아스");
        type(R.id.et_atk_ev, "0");
        type(R.id.et_def_ev, "0");
        tap(R.id.btn_calc);
        // By hand, level 50, IV 31, EV 0, neutral: base 100 -> floor(231*50/100)+5 = 120; base 102 -> 122.
        assertEquals("리자몽 (LV 50, 무보정)", res("lb_spd_ap01"));
        assertEquals("120 (100종족, IV31, EV0)", res("lb_spd_ap02"));
        assertEquals("122 (102종족, IV31, EV0)", res("lb_spd_dp02"));
        assertEquals("2", res("lb_spd_etc01"));
        // EV 20 is the first step of 4 giving floor(236/2)+5 = 123 > 122.
        assertEquals("현재 노력치(0) + 20 = 20", res("lb_spd_etc02"));
        assertEquals("123(20 노력치 투자 시)", res("lb_spd_fin01"));
        assertEquals("122", res("lb_spd_fin02"));

        // The result dialog's negative button opens the overtake ranges for the attacker's 120.
        // The positive button does the same for the defender's 122, but it needs a fresh
        // calculation first, because the ranges dialog is now the latest.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("스피드 120 추월 범위", title());
        // At minimum speed, base 130 is the first above 120: floor((130+5)*0.9) = 121. Base 129
        // gives floor(134*0.9) = 120, only a tie.
        assertTrue(message(), message().startsWith("최저속이어도 더 빠름 : 종족값 130 이상 (121)\n무보정 추월 : 종족값 95 이하 (115)\n"));

        tap(R.id.btn_calc);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("스피드 122 추월 범위", title());
    }

    @Test
    public void speedTablesThreeTabs() {
        // The first menu item opens the three-tab table dialog. Tab 0 searches by name or base,
        // and spinner position 1 gives the level-100 table named in the message.
        menu(R.id.menu_0);
        ((Spinner) dlg().findViewById(R.id.spin_tab01)).setSelection(1);
        ((TextView) dlg().findViewById(R.id.et_tab01)).setText("리자몽");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("스피드 표 검색 결과", title());
        String msg = message();
        // At level 100 and base 100, the minimum is floor((200+5)*0.9) = 184, and 준속 is
        // 200+31+63+5 = 299.
        assertTrue(msg, msg.startsWith("리자몽 스피드 종족값 100\n\n최저속 (개체값 0, 노력치 0, 하락 성격) : 184\n"));
        assertTrue(msg, msg.contains("\n준속 (개체값 31, 노력치 252) : 299\n") && msg.contains("\n레벨 100 기준\n"));

        menu(R.id.menu_0);
        tab(1);
        ((TextView) dlg().findViewById(R.id.et_tab02)).setText("150");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("스피드 150 추월 범위", title());
        // Base 110 with IV 31 and no EVs at level 50 gives floor(251/2)+5 = 130, below 150.
        assertTrue(message(), message().contains("\n무보정 추월 : 종족값 110 이하 (130)\n"));

        menu(R.id.menu_0);
        tab(2);
        RecyclerView list = (RecyclerView) dlg().findViewById(R.id.spdlist);
        // Tab 2 lists ten base-speed rows. Child 3 reads 100, and tapping it lists the species
        // with that base, here two.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("100", ((TextView) list.getChildAt(3).findViewById(R.id.tv_basic)).getText().toString());
        row(R.id.spdlist, 3);
        assertEquals("스피드 종족값 100", title());
        assertEquals("뮤\n리자몽", message());

        // Every species finds its base's row at both levels, with examples of that speed.
        menu(R.id.menu_0);
        ((TextView) dlg().findViewById(R.id.et_tab01)).setText("한카리아스");
        press(DialogInterface.BUTTON_POSITIVE);
        // The spinner is left as the dialog opens, so the figure is the level-50 one:
        // floor(204/2)+5 = 107, then floor(107*0.9) = 96.
        assertTrue(message(), message().startsWith("한카리아스 스피드 종족값 102\n\n최저속 (개체값 0, 노력치 0, 하락 성격) : 96\n"));
        menu(R.id.menu_0);
        ((TextView) dlg().findViewById(R.id.et_tab01)).setText("105");
        // A number typed in the same field is taken as a base speed, and the message ends with the
        // species that have it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(), message().endsWith("\n스라크, 무우마직, 조로아크"));
        // selectQuery gives null when no row matches, so any S value missing from either SPD50 or
        // SPD100 fails the test.
        assertEquals(null, DBMng.selectQuery(activity, "SELECT S FROM POKEMON_NEW WHERE S NOT IN (SELECT BASE FROM SPD50)"
                + " OR S NOT IN (SELECT BASE FROM SPD100)", null));
    }

    @Test
    public void saveSidesAndLoadNewestFirst() {
        pick(R.id.tv_atk_pkm, "리자몽");
        type(R.id.et_atk_level, "55");
        type(R.id.et_atk_ev, "100");
        select(R.id.spin_atk_nature, 1);
        select(R.id.spin_atk_item, 1);
        select(R.id.spin_atk_rank, 5);
        check(R.id.cb_atk_tailwind);
        // The attacker side is saved with a memo after every field was moved off its default, so
        // the load below shows that each field comes back.
        tap(R.id.btn_atk_save);
        assertEquals("공격 포켓몬 저장", title());
        ((TextView) dlg().findViewById(R.id.et_memo)).setText("첫 저장");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());

        // The defender is saved with only its species picked, and its row shows level 50 and S
        // 252, the side's defaults.
        pick(R.id.tv_def_pkm, "한카리아스");
        tap(R.id.btn_def_save);
        press(DialogInterface.BUTTON_POSITIVE);

        // Both rows draw their key from SAVE_SPEED: the later save lists first and can be deleted.
        tap(R.id.btn_def_load);
        RecyclerView list = (RecyclerView) dlg().findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("한카리아스 (LV 50)\n- 노력치 : S 252", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Deleting asks for confirmation. The list reopened afterwards holds only the attacker's
        // row, and loading it on the defender side copies species, level, EV, spinner positions
        // and tailwind across sides.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.btn_def_load);
        assertEquals(1, ((RecyclerView) dlg().findViewById(R.id.lv_list)).getAdapter().getItemCount());
        row(R.id.lv_list, 0);
        assertEquals("리자몽", text(R.id.tv_def_pkm));
        assertEquals("55", text(R.id.et_def_level));
        assertEquals("100", text(R.id.et_def_ev));
        assertEquals(1, selected(R.id.spin_def_nature));
        assertEquals(1, selected(R.id.spin_def_item));
        assertEquals(5, selected(R.id.spin_def_rank));
        assertTrue(checked(R.id.cb_def_tailwind));
    }

    @Test
    public void loadTeamMember() {
        // A team member: nature 19 raises Speed, the item text maps to the scarf position.
        DBMng.executeQuery(activity, "INSERT INTO TB_TEAMLIST VALUES (1, 'S', '파티1', '')", null);
        DBMng.executeQuery(activity, "INSERT INTO TB_TEAMDETAIL (PKM_NO, PKM_LISTNAME, PKM_NAME, PKM_LEVEL, PKM_NATURE,"
                + " PKM_ABILITY_TEXT, PKM_ITEM_TEXT, PKM_IV_SPD, PKM_EV_SPD) VALUES (1, '파티1', '뮤츠', 50, 19, '프레셔', '구애스카프', 30, 252)", null);
        // Rank and paralysis are set before loading so that the load is seen to overwrite them:
        // rank ends at position 6 and paralysis is cleared.
        select(R.id.spin_atk_rank, 2);
        check(R.id.cb_atk_paralysis);
        // Tab 1 lists team members grouped by team. After expanding group 0, flat position 1 is
        // its first child, the inserted member, because position 0 is the group header.
        tap(R.id.btn_atk_load);
        tab(1);
        ExpandableListView ex = (ExpandableListView) dlg().findViewById(R.id.lv_expand);
        ex.expandGroup(0);
        idle();
        ex.performItemClick(ex.getChildAt(1), 1, 0);
        idle();
        assertEquals("뮤츠", text(R.id.tv_atk_pkm));
        assertEquals("30", text(R.id.et_atk_iv));
        assertEquals(1, selected(R.id.spin_atk_nature));
        assertEquals(1, selected(R.id.spin_atk_item));
        assertEquals(6, selected(R.id.spin_atk_rank));
        assertFalse(checked(R.id.cb_atk_paralysis));
        tap(R.id.btn_calc);
        // floor((floor(353*50/100)+5)*1.1) = 199, then the scarf: floor(199*1.5) = 298.
        assertEquals("298[±0][구애스카프]", res("lb_spd_ap03"));
    }

    @Test
    public void sideChangeAndPresets() {
        pick(R.id.tv_atk_pkm, "리자몽");
        // The second menu item swaps the sides. The species moves to the defender, and the
        // attacker label returns to 선택.
        menu(R.id.menu_1);
        assertEquals("선택", text(R.id.tv_atk_pkm));
        assertEquals("리자몽", text(R.id.tv_def_pkm));

        // Each preset touches one side only. menu_speed_0 sets the attacker to IV 0, EV 0 and the
        // lowering nature at position 2. menu_speed_7 sets the defender to 252 EVs, IV 31 and the
        // raising nature at position 1.
        menu(R.id.menu_speed_0);
        assertEquals("0", text(R.id.et_atk_ev));
        assertEquals("0", text(R.id.et_atk_iv));
        assertEquals(2, selected(R.id.spin_atk_nature));
        menu(R.id.menu_speed_7);
        assertEquals("252", text(R.id.et_def_ev));
        assertEquals("31", text(R.id.et_def_iv));
        assertEquals(1, selected(R.id.spin_def_nature));

        // The empty side falls back to NO 166: floor((100+5)*0.9) = 94 against floor(152*1.1) = 167.
        tap(R.id.btn_calc);
        assertEquals("뮤 (자동)", text(R.id.tv_atk_pkm));
        assertEquals("94 (100종족, IV0, EV0)", res("lb_spd_ap02"));
        assertEquals("167 (100종족, IV31, EV252)", res("lb_spd_dp02"));
    }

    @Test
    public void modifiersChainIntoOneFactorAndParalysisHalvesAfter() {
        pick(R.id.tv_def_pkm, "한카리아스");
        select(R.id.spin_def_rank, 7);
        select(R.id.spin_def_ab, 1);
        select(R.id.spin_def_item, 1);
        check(R.id.cb_def_tailwind);
        check(R.id.cb_def_paralysis);
        select(R.id.spin_atk_nature, 1);
        select(R.id.spin_atk_item, 1);
        check(R.id.cb_atk_tailwind);
        tap(R.id.btn_calc);
        // 154 at rank -1 -> 102, scarf 153, swift swim 306, tailwind 612, paralysis halves: 306.
        assertEquals("306[-1][쓱쓱][구애스카프][마비][순풍]", res("lb_spd_dp03"));
        // 뮤 152 raised by nature to 167; scarf and tailwind chain to x3 applied once: 501.
        assertEquals("501[±0][구애스카프][순풍]", res("lb_spd_ap03"));
    }

    @Test
    public void harmlessMistakesOnlyToast() {
        // Counting from the current total ignores toasts shown during setup, so the three mistakes
        // must add exactly three.
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.btn_atk_save);
        assertEquals("먼저 포켓몬을 검색해주세요.", ShadowToast.getTextOfLatestToast());
        assertNotEquals("공격 포켓몬 저장", title());

        menu(R.id.menu_0);
        // An empty tab-1 field sent with the positive button counts as a search with no result.
        tab(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("검색 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        menu(R.id.menu_0);
        ((TextView) dlg().findViewById(R.id.et_tab01)).setText("없는포켓몬");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("검색 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTieMakesTheAttackerOvertakeAndTheLastStepStopsAt252() {
        pick(R.id.tv_atk_pkm, "리자몽");
        pick(R.id.tv_def_pkm, "리자몽");
        type(R.id.et_atk_ev, "250");
        type(R.id.et_def_ev, "250");
        tap(R.id.btn_calc);
        // Both 151: floor(293/2)+5; EV 252, the most a stat takes, gives the attacker 152.
        assertEquals("0", res("lb_spd_etc01"));
        // 250 + 4 would pass 252, so the step shown is cut to +2.
        assertEquals("현재 노력치(250) + 2 = 252", res("lb_spd_etc02"));
        assertEquals("152(252 노력치 투자 시)", res("lb_spd_fin01"));
        assertEquals("151", res("lb_spd_fin02"));
    }
}
