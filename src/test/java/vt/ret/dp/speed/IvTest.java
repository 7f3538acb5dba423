/*
 * Drives the stat calculator through its four spinner modes and its best-IV fill, checking result
 * titles and messages against figures worked out by hand. openIv opens the screen before each test
 * and points root at its view. Later steps in a test reuse the species, nature and fields that
 * earlier steps left, so their order matters.
 */
package vt.ret.dp.speed;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import vt.ret.dp.R;
import vt.ret.dp.fragment.IV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stat calculator's jobs, run from the app's start on the shipped data. */
public class IvTest extends ScreenTest {

    @Before
    public void openIv() throws Exception {
        open(R.id.dritem2);
        root = IV.getInstance().getView();
    }

    @Test
    public void fourModes() {
        pick(R.id.tv_pkm, "한카리아스");
        select(R.id.spin_nature, 1);   // +공격 -특수공격

        // Mode 2 computes stats from EVs, and EV fields 0, 1 and 5 feed the HP, 공격 and 스피드 lines.
        // The HP EV of 4 adds floor(4/4) = 1, taking 247 to the 248 in the hand sum.
        select(R.id.spin_iv, 2);
        type(R.id.et_stat_ev_0, "4");
        type(R.id.et_stat_ev_1, "252");
        type(R.id.et_stat_ev_5, "252");
        tap(R.id.btn_calc);
        assertEquals("한카리아스 실능치 계산 결과", title());
        // By hand, level 50, IV 31: HP floor(248*50/100)+60 = 184; 공격 floor((177+5)*1.1) = 200;
        // 특수공격 floor((95+5)*0.9) = 90; 스피드 floor(298*50/100)+5 = 154.
        assertEquals("HP   : 184 \n공격 : 200 \n방어 : 115 \n특수공격 : 90 \n특수방어 : 105 \n스피드 : 154 \n", message());

        // Mode 0 works back to IVs. A speed of 154 with 252 EVs is the figure mode 2 just printed,
        // so 31 must come out.
        select(R.id.spin_iv, 0);
        type(R.id.et_iv_stat_5, "154");
        type(R.id.et_iv_ev_5, "252");
        tap(R.id.btn_calc);
        assertEquals("한카리아스 개체값 계산 결과", title());
        assertTrue(message(), message().endsWith("\n스피드 : 31 \n"));

        // Mode 1 works back to EVs from 153 with IV 31. floor((204+31+q)/2)+5 = 153 holds for q =
        // floor(EV/4) of 61 or 62, which is exactly EVs 244 to 251.
        select(R.id.spin_iv, 1);
        type(R.id.et_ev_stat_5, "153");
        tap(R.id.btn_calc);
        assertEquals("한카리아스 노력치 계산 결과", title());
        assertTrue(message(), message().endsWith("\n스피드 : 244 245 246 247 248 249 250 251 \n"));

        select(R.id.spin_iv, 3);
        type(R.id.et_level, "100");
        tap(R.id.btn_calc);
        assertEquals("매직넘버 계산", title());
        // Level 100: floor(1.1 * (296 + 3)) = 328 and floor(1.1 * (296 + 4)) = 330.
        assertTrue(message(), message().startsWith("공격 : 12(328) → 16(330), +2\n공격 : 52(339) → 56(341), +2\n"));
        // Splitting on "공격 : " also matches inside any 특수공격 line, so the six counts the lines of
        // either stat.
        assertEquals(6, message().split("공격 : ").length - 1);
    }

    @Test
    public void bestIvFillsStatFields() {
        pick(R.id.tv_pkm, "한카리아스");
        type(R.id.et_iv_ev_5, "252");
        tap(R.id.btn_iv_auto);
        assertEquals("최대치 자동 입력", title());
        press(DialogInterface.BUTTON_POSITIVE);
        // Mode 0 fills with IV 31 and the typed EVs. HP has no EVs, so floor((216+31)*50/100)+60 =
        // 183, while speed with 252 EVs gives 154.
        assertEquals("183", text(R.id.et_iv_stat_0));
        assertEquals("154", text(R.id.et_iv_stat_5));

        select(R.id.spin_iv, 1);
        type(R.id.et_ev_iv_5, "0");
        tap(R.id.btn_iv_auto);
        press(DialogInterface.BUTTON_POSITIVE);
        // Mode 1 fills with 252 EVs and the typed IVs. HP is floor((216+31+63)/2)+60 = 215, and
        // speed with IV 0 is floor((204+0+63)/2)+5 = 138.
        assertEquals("215", text(R.id.et_ev_stat_0));
        assertEquals("138", text(R.id.et_ev_stat_5));

        select(R.id.spin_iv, 2);
        assertEquals(View.GONE, root.findViewById(R.id.btn_iv_auto).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ly_iv_1).getVisibility());
    }

    @Test
    public void defaultsAndLowLevelNote() {
        // No species picked and no level: the best-IV fill takes NO 166 at level 100.
        type(R.id.et_level, "");
        tap(R.id.btn_iv_auto);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("뮤", text(R.id.tv_pkm));
        assertEquals("100", text(R.id.et_level));
        assertEquals("236", text(R.id.et_iv_stat_5));

        // Only the level changes. Mode 0's stat fields keep the level-100 values just filled, so
        // the search asks which IVs give 236 at level 30.
        type(R.id.et_level, "30");
        tap(R.id.btn_calc);
        assertEquals("뮤 개체값 계산 결과", title());
        assertTrue(message(), message().endsWith("\n\n레벨 50 미만에서는 여러 값이 같은 실능치를 내므로 결과가 정확하지 않을 수 있습니다."));
        // At level 30 no IV gives 236: the speed line stays bare.
        assertTrue(message(), message().contains("\n스피드 : \n"));
    }

    @Test
    public void magicNumbersReachEv252AndTheMenuFillsOnlyModesZeroAndOne() {
        pick(R.id.tv_pkm, "리자몽");
        select(R.id.spin_nature, 5);   // 대담 +방어
        type(R.id.et_level, "50");
        select(R.id.spin_iv, 3);
        tap(R.id.btn_calc);
        // floor((floor(250*50/100)+5)*1.1) = 143 at EV 252, floor((124+5)*1.1) = 141 at EV 248.
        assertTrue(message(), message().contains("방어 : 248(141) → 252(143), +2\n"));
        dlg().dismiss();
        // In modes 2 and 3 the first menu item opens the magic-number dialog rather than filling
        // fields.
        for (int mode : new int[] {2, 3}) {
            select(R.id.spin_iv, mode);
            menu(R.id.menu_0);
            assertEquals("매직넘버 계산", title());
        }
    }
}
