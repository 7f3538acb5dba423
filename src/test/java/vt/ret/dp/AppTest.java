package vt.ret.dp;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import vt.ret.dp.activity.MainActivity;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import vt.ret.dp.fragment.Damage;
import vt.ret.dp.fragment.IV;
import vt.ret.dp.fragment.PokeDex2;
import vt.ret.dp.fragment.Setting;
import vt.ret.dp.fragment.Speed;
import vt.ret.dp.fragment.TeamBuilder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a fresh install does, in the Korean locale, and lets the first load finish.
 * Robolectric's TabHost stand-in adds no tab views to a TabHost outside an attached activity (the
 * dialogs' and the screens' tabs), so the framework's own TabHost code runs instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR", shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The app keeps its preferences, load state and screens statically: a new test is a new process. */
    @Before
    public void newProcess() throws Exception {
        Pref.pref = null;
        Utils.DB_LOCKED = false;
        Utils.TRANSACTION_ALLOW = true;
        for (Class<?> c : new Class<?>[] {Damage.class, Speed.class, IV.class, TeamBuilder.class, PokeDex2.class, Setting.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void exit() {
        if (controller != null) {
            activity.finish();
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForLoad();
        return activity;
    }

    /** Runs the main looper until the database load of DB.UpdateTask has ended. */
    protected void waitForLoad() {
        long end = System.currentTimeMillis() + 120000;
        do {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (Utils.DB_LOCKED && System.currentTimeMillis() < end);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item as a user does: open the drawer, tap the item, the drawer closes. */
    protected void openScreen(int drawerItemId) {
        tapDrawerItem(drawerItemId);
        settleDrawer();
    }

    protected void tapDrawerItem(int drawerItemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        idle();
        ((NavigationView) activity.findViewById(R.id.drawer)).getMenu().performIdentifierAction(drawerItemId, 0);
        idle();
    }

    /** Robolectric draws no frames: steps the drawer's closing slide, then the screen's fade. */
    protected void settleDrawer() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 200 && drawer.isDrawerVisible(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
