/*
 * Drives the Pokédex screen of the running app the way a user would, using Robolectric. It taps
 * views, sets spinner positions, clicks toolbar menu items and presses dialog buttons, then reads
 * back texts, visibilities and list contents. Every test starts from the state set up in open().
 * The helpers that act call idle(), so queued main-looper work has finished before the next read.
 * The spinner held in `list` is the species list on screen, so names() and its count show whatever
 * generation, search or filter was applied last.
 */
package vt.ret.dp.dex;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pokemon.db.DBMng;
import vt.ret.dp.AppTest;
import vt.ret.dp.R;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.fragment.PokeDex2;
import vt.ret.dp.vo.FormVO;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pokédex jobs, run from the drawer item 도감 on the shipped data. */
public class DexTest extends AppTest {
    /**
     * The species spinner, fetched once in open(); tests read its count and items again after
     * menus, searches and filters change what it holds.
     */
    Spinner list;

    /**
     * startApp() must come before openScreen(), and the screen must be open before v() is used,
     * because v() reads from the fragment's view.
     */
    @Before
    public void open() {
        startApp();
        openScreen(R.id.dritem4);
        list = (Spinner) v(R.id.spin_dex_main);
    }

    /**
     * Looks inside the Pokédex fragment's view rather than the whole activity, and looks again on
     * every call, so a view rebuilt for a new selection is still found.
     */
    View v(int id) { return PokeDex2.getInstance().getView().findViewById(id); }
    String text(int id) { return ((TextView) v(id)).getText().toString(); }
    /**
     * Idling after the click lets the listener's posted work finish before anything is asserted.
     */
    void tap(View x) { x.performClick(); idle(); }
    void tap(int id) { tap(v(id)); }
    void menu(int id) { shadowOf(activity).clickMenuItem(id); idle(); }
    /**
     * setSelection only queues the change; idle() lets the spinner's selection listener run and
     * redraw the details.
     */
    void pick(int pos) { list.setSelection(pos); idle(); }
    /**
     * Always returns the newest AlertDialog, so search() calls it again after each step to act on
     * whichever dialog opened last.
     */
    AlertDialog dlg() { return ShadowAlertDialog.getLatestAlertDialog(); }
    String title(AlertDialog d) { return shadowOf(d).getTitle().toString(); }
    String msg(AlertDialog d) { return shadowOf(d).getMessage().toString(); }
    String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The texts a section shows, in order, joined by spaces. */
    String shown(int id) {
        // Walks the view tree depth-first, parent before children, and keeps only non-empty
        // TextView texts; for example, a label "포획률" followed by a value "45" gives "포획률 45".
        List<String> out = new ArrayList<>();
        collect(v(id), out);
        return String.join(" ", out);
    }

    void collect(View x, List<String> out) {
        // Skipping empty TextViews keeps blank cells from adding double spaces; since a TextView
        // is not a ViewGroup, recursion only enters containers.
        if (x instanceof TextView && ((TextView) x).length() > 0) out.add(((TextView) x).getText().toString());
        if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) collect(((ViewGroup) x).getChildAt(i), out);
    }

    List<String> names() {
        List<String> out = new ArrayList<>();
        // Reads every adapter item, visible or not; each item must be a DataSet, or the cast
        // fails.
        for (int i = 0; i < list.getCount(); i++) out.add(((DataSet) list.getItemAtPosition(i)).get("NAME_KOR"));
        return out;
    }

    /** Menu "검색": type a name, search, tap the first result, confirm. */
    void search(String name) {
        // Flow: menu_0 opens the search dialog, the first positive button runs the search, the
        // first RecyclerView child is the top result, and the last positive button confirms it;
        // with no result, getChildAt(0) is null and tap throws.
        menu(R.id.menu_0);
        ((TextView) dlg().findViewById(R.id.et_dialog_name)).setText(name);
        tap(dlg().getButton(BUTTON_POSITIVE));
        tap(((RecyclerView) dlg().findViewById(R.id.lv_list)).getChildAt(0));
        tap(dlg().getButton(BUTTON_POSITIVE));
    }

    /** Menu "필터": choose the condition, set the spinners given as id/position pairs, apply. */
    AlertDialog filter(int cond, int... spins) {
        // cond is the condition spinner's position; spins are id/position pairs, e.g. filter(0,
        // type1, 14, type2, 12) sets two spinners, and an odd count makes spins[i + 1] go out of
        // bounds.
        menu(R.id.menu_1);
        AlertDialog d = dlg();
        ((Spinner) d.findViewById(R.id.spin_dex_filter)).setSelection(cond);
        for (int i = 0; i < spins.length; i += 2) ((Spinner) d.findViewById(spins[i])).setSelection(spins[i + 1]);
        // Idles once after all selections; the dialog is returned unapplied so a caller can still
        // add moves before apply().
        idle();
        return d;
    }

    void apply(AlertDialog d) { tap(d.getButton(BUTTON_POSITIVE)); }

    @Test
    public void browse() {
        assertEquals("도감", activity.getTitle().toString());
        // 14 is the size of the unfiltered default list; later tests compare against it to confirm
        // that a filter was cleared or never applied.
        assertEquals(14, list.getCount());
        assertEquals("#001 이상해씨 Bulbasaur フシギダネ", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor)
                + " " + text(R.id.tv_dex_detail_eng) + " " + text(R.id.tv_dex_detail_jap));
        assertEquals("포획률 45 기초 친밀도 70 노력치 특공1", shown(R.id.ly_dex_detail_capture));
        assertEquals("성비 ♀ : 12.5% / ♂ : 87.5% 알 그룹 괴수 / 식물 부화 걸음수 5,120 100레벨 경험치 1,059,860",
                shown(R.id.ly_dex_detail_breed));
        assertEquals(65, ((ProgressBar) v(R.id.pb_dex_detail_base4)).getProgress());
        assertEquals("▶ 총합 : 318", text(R.id.tv_dex_detail_base_sum));
        assertEquals("불꽃 얼음 비행 에스퍼", shown(R.id.ly_dex_detail_types));
        assertEquals("풀", shown(R.id.ly_dex_detail_typenn));
        assertTrue(shown(R.id.ly_dex_detail_comment).contains("등에 식물의 씨앗"));
        assertEquals("정보없음 정보없음", shown(R.id.ly_dex_detail_location));

        tap(R.id.ly_dex_detail_ability1);
        assertEquals("심록", title(dlg()));
        assertTrue(msg(dlg()).contains("풀 타입 기술의 위력"));
        dlg().dismiss();

        tap(R.id.btn_next);
        assertEquals("이상해풀", text(R.id.tv_dex_detail_kor));
        tap(R.id.btn_back);
        assertEquals("이상해씨", text(R.id.tv_dex_detail_kor));
        // Child 2 of the evolution row leads to #003, so tapping it selects that species directly.
        tap(((ViewGroup) v(R.id.ly_dex_detail_evolution)).getChildAt(2));
        assertEquals("#003 이상해꽃", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor));

        // Position 13 is the last of the 14 entries, the one harmlessMistakesLeaveTheListAsItWas
        // finds has no next species.
        pick(13);
        GridView forms = (GridView) v(R.id.ly_dex_detail_form);
        assertEquals(6, forms.getCount());
        assertEquals("히트로토무 (전기/불꽃)", ((FormVO) forms.getItemAtPosition(1)).getComment());

        // Tapping a section title toggles that section, while btn_list hides and shows the info
        // sections as a group.
        tap(R.id.tv_dex_detail_base_title);
        assertEquals(View.GONE, v(R.id.ly_dex_detail_base).getVisibility());
        tap(R.id.tv_dex_detail_base_title);
        assertEquals(View.VISIBLE, v(R.id.ly_dex_detail_base).getVisibility());
        tap(R.id.btn_list);
        assertEquals(View.GONE, v(R.id.ly_dex_detail_info).getVisibility());
        assertEquals(View.GONE, v(R.id.ly_dex_detail_location).getVisibility());
        tap(R.id.btn_list);
        assertEquals(View.VISIBLE, v(R.id.ly_dex_detail_info).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ly_dex_detail_form).getVisibility());
    }

    @Test
    public void searchSwitchesToTheGenerationOfTheFind() {
        // The generation menu shrinks the list to 10; a search for a species outside it moves the
        // screen back to the 14-entry list that holds it.
        menu(R.id.menu_dex_gen_1);
        assertEquals(10, list.getCount());
        search("한카");
        assertEquals(14, list.getCount());
        assertEquals("#445 한카리아스", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor));
        // A form's DEX_NO is within the older bound, but the older list does not hold it.
        menu(R.id.menu_dex_gen_6);
        search("알로라");
        assertEquals(14, list.getCount());
        assertEquals("#026 라이츄-알로라", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor));
    }

    @Test
    public void filterByEachConditionAndClearIt() {
        int type1 = R.id.spin_dex_filter_type1, type2 = R.id.spin_dex_filter_type2;
        // Condition 0 filters by type; one type spinner set gives one species, and both set narrow
        // a different pick to one.
        apply(filter(0, type1, 15));
        assertEquals(Arrays.asList("한카리아스"), names());
        apply(filter(0, type1, 14, type2, 12));
        assertEquals(Arrays.asList("팬텀"), names());
        apply(filter(1, R.id.spin_dex_filter_color, 4));
        assertEquals(Arrays.asList("팬텀", "뮤츠"), names());
        apply(filter(3, R.id.spin_dex_filter_egg1, 14));
        assertEquals(Arrays.asList("리자몽", "한카리아스"), names());
        apply(filter(4, R.id.spin_dex_filter_etc, 0));
        assertEquals(Arrays.asList("뮤츠", "뮤"), names());

        // Condition 2 filters by move: typing a name and tapping btn_dialog_move adds it to the
        // dialog, and adding a second move narrows three species to one, so all added moves must
        // match.
        AlertDialog d = filter(2);
        TextView move = (TextView) d.findViewById(R.id.et_dialog_name);
        move.setText("역린");
        tap(d.findViewById(R.id.btn_dialog_move));
        apply(d);
        assertEquals(Arrays.asList("리자몽", "뮤", "한카리아스"), names());
        d = filter(2);
        for (String m : new String[] {"역린", "Dragon Dance"}) {
            ((TextView) d.findViewById(R.id.et_dialog_name)).setText(m);
            tap(d.findViewById(R.id.btn_dialog_move));
        }
        apply(d);
        assertEquals(Arrays.asList("리자몽"), names());

        // Condition 0 with no spinner changed brings back all 14 entries.
        apply(filter(0));
        assertEquals(14, list.getCount());
    }

    @Test
    public void movesTab() {
        TabHost tabs = (TabHost) v(android.R.id.tabhost);
        // Tab 1 is the moves tab; its level-up section starts collapsed and opens when its title
        // is tapped.
        tap(tabs.getTabWidget().getChildTabViewAt(1));
        assertEquals(View.GONE, v(R.id.ly_dex_detail_movebeforeevo_cover).getVisibility());
        tap(R.id.tv_dex_detail_movelevel_title);
        ViewGroup level = (ViewGroup) v(R.id.ly_dex_detail_movelevel);
        assertEquals("타입 기술명 분류 위력 명중률 습득레벨 노말 몸통박치기 물리 40 100 최초 풀 덩굴채찍 물리 45 100 9",
                shown(R.id.ly_dex_detail_movelevel));
        tap(level.getChildAt(1));
        assertEquals("몸통박치기", title(dlg()));
        assertTrue(msg(dlg()).contains("영문명 : Tackle"));
        assertTrue(msg(dlg()).contains("특징 : 접촉 계열"));
        dlg().dismiss();

        tap(R.id.tv_dex_detail_movelevel_title);
        tap(R.id.btn_list);
        assertTrue(shown(R.id.ly_dex_detail_movetm).contains("칼춤 변화 - - TM75"));
        assertTrue(shown(R.id.ly_dex_detail_movetransfer).endsWith("누르기 물리 85 100 3세대"));
        assertTrue(shown(R.id.ly_dex_detail_moveegg).endsWith("자연의힘 변화 - - ▶ MORE"));
        // Child 5 of row 1 in the egg-move section is the "▶ MORE" cell, which opens the
        // breeding-list dialog for that move.
        tap(((ViewGroup) ((ViewGroup) v(R.id.ly_dex_detail_moveegg)).getChildAt(1)).getChildAt(5));
        assertEquals("교배목록 - 자연의힘", title(dlg()));
        assertEquals("도토링\n잎새코", msg(dlg()));
        dlg().dismiss();

        // The event-move section is checked on the species at position 5, after its title tap
        // opens it.
        pick(5);
        tap(R.id.tv_dex_detail_moveevent_title);
        tap(((ViewGroup) ((ViewGroup) v(R.id.ly_dex_detail_moveevent)).getChildAt(1)).getChildAt(5));
        assertEquals("이벤트 - 볼트태클", title(dlg()));
        assertEquals("피카츄 배포 이벤트", msg(dlg()));
        dlg().dismiss();
        assertEquals(View.GONE, v(R.id.ly_dex_detail_movenpc_cover).getVisibility());
        tap(R.id.tv_dex_detail_movebeforeevo_title);
        assertTrue(shown(R.id.ly_dex_detail_movebeforeevo).endsWith("볼트태클 물리 120 100 피츄"));
    }

    @Test
    public void speciesWithoutFlavourTextShowsNoneOfThePrevious() {
        // COMMENT_LIST is blanked while the first species is still shown, so its text stays on
        // screen; moving next must then show nothing rather than the previous species' text.
        DBMng.executeQuery(activity, "UPDATE POKEMON_NEW SET COMMENT_LIST = '' WHERE GEN_NO = ? AND NO = ?", new String[] {"7", "2"});
        assertTrue(shown(R.id.ly_dex_detail_comment).contains("씨앗"));
        tap(R.id.btn_next);
        assertEquals("이상해풀", text(R.id.tv_dex_detail_kor));
        assertEquals("", shown(R.id.ly_dex_detail_comment));
    }

    @Test
    public void harmlessMistakesLeaveTheListAsItWas() {
        // At the first entry, back only shows a toast and keeps the selection; the same holds for
        // next at the last entry.
        tap(R.id.btn_back);
        assertEquals("이전 포켓몬이 없습니다.", toast());
        assertEquals("이상해씨", text(R.id.tv_dex_detail_kor));
        pick(13);
        tap(R.id.btn_next);
        assertEquals("다음 포켓몬이 없습니다.", toast());
        assertEquals("로토무", text(R.id.tv_dex_detail_kor));

        // A filter matching nothing shows a toast and keeps the full list, and a move filter with
        // no moves added also leaves all 14 entries.
        apply(filter(0, R.id.spin_dex_filter_type1, 11));
        assertEquals("검색 결과가 없습니다.", toast());
        assertEquals(14, list.getCount());
        apply(filter(2));
        assertEquals(14, list.getCount());
    }

    @Test
    public void searchDropsAFilterThatHidesTheFind() {
        // The type filter leaves one entry; a search for a species it hides clears the filter and
        // restores the full list before showing the find.
        apply(filter(0, R.id.spin_dex_filter_type1, 15));
        assertEquals(1, list.getCount());
        search("피카");
        assertEquals("필터 결과에 없는 포켓몬입니다.\n필터를 해제합니다.", toast());
        assertEquals(14, list.getCount());
        assertEquals("피카츄", text(R.id.tv_dex_detail_kor));
    }

    @Test
    public void generationDecidesAbilitiesAndMatchups() {
        // The same species lists one fewer type under generation 5's menu, so matchups follow the
        // chosen generation.
        assertEquals("물 전기 격투 페어리", shown(R.id.ly_dex_detail_typen));
        menu(R.id.menu_dex_gen_5);
        assertEquals("물 전기 격투", shown(R.id.ly_dex_detail_typen));
        menu(R.id.menu_dex_gen_1);
        // Position 9 is the last of the 10 entries under generation 1; moving to generation 4
        // keeps that position, now showing #151 with an ability.
        pick(9);
        assertEquals(View.GONE, v(R.id.ly_dex_detail_ability_cover).getVisibility());
        menu(R.id.menu_dex_gen_4);
        assertEquals(9, list.getSelectedItemPosition());
        assertEquals("#151 뮤", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor));
        assertEquals("싱크로", shown(R.id.ly_dex_detail_ability));
    }

    @Test
    public void goingBackAGenerationKeepsASpeciesThatItHolds() {
        // A species the older generation holds stays selected after the switch; one it lacks sends
        // the selection back to the first entry.
        search("피카");
        menu(R.id.menu_dex_gen_1);
        assertEquals("#025 피카츄", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor));
        search("한카");
        menu(R.id.menu_dex_gen_1);
        assertEquals("이상해씨", text(R.id.tv_dex_detail_kor));
    }

    @Test
    public void megaAndAlolaFiltersListTheirForms() {
        // The etc spinner's positions 1 and 2 each list only the matching form, with its own name
        // and dex number.
        apply(filter(4, R.id.spin_dex_filter_etc, 1));
        assertEquals(Arrays.asList("이상해꽃-메가"), names());
        apply(filter(4, R.id.spin_dex_filter_etc, 2));
        assertEquals(Arrays.asList("라이츄-알로라"), names());
        assertEquals("#026 라이츄-알로라 Raichu-Alola", text(R.id.tv_dex_detail_no) + " " + text(R.id.tv_dex_detail_kor)
                + " " + text(R.id.tv_dex_detail_eng));
        assertEquals("땅 벌레 고스트 악", shown(R.id.ly_dex_detail_types)); // weak to, as 전기/에스퍼
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+w320dp-h640dp")
    public void theHeaderShowsTheWholeNameAt320dp() {
        // Native graphics at 320dp wide give real text measurement; idling one second lets the
        // layout settle, and a TextView height at least as tall as its text layout means the name
        // is not cut off.
        search("알로라");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView name = (TextView) list.getSelectedView().findViewById(R.id.tv_name);
        assertEquals("라이츄-알로라", name.getText().toString());
        assertTrue(name.getHeight() >= name.getLayout().getHeight());
    }
}
