/*
 * Hosts the app's tool screens (damage, speed, stats, team builder, dex, settings) in one
 * container, switched from a navigation drawer. A drawer tap only records the chosen item, and the
 * swap happens in setFragment once the drawer has finished closing. Each screen fragment comes
 * from its class's getInstance, and currentFragment holds whichever one is shown, with null
 * standing for the settings screen. The options menu, the toolbar buttons and the saved state all
 * work out the active screen by comparing currentFragment with those instances or by reading the
 * action bar title. onCreate also seeds default preferences, shows the one-time notice dialogs and
 * can start a database update task.
 */
package vt.ret.dp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Objects;

import vt.ret.dp.R;
import vt.ret.dp.common.BackPressCloseHandler;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import pokemon.db.DB;
import pokemon.db.DBMng;
import vt.ret.dp.fragment.Damage;
import vt.ret.dp.fragment.IV;
import vt.ret.dp.fragment.PokeDex2;
import vt.ret.dp.fragment.Setting;
import vt.ret.dp.fragment.Speed;
import vt.ret.dp.fragment.TeamBuilder;

/**
 * The host screen holds the toolbar, the drawer and its toggle, the active fragment and the last
 * options menu, and keeps them all in step.
 */
public class MainActivity extends AppCompatActivity {
	Toolbar toolbar;
	ActionBar actionBar;
	DrawerLayout dlDrawer;
	ActionBarDrawerToggle dtToggle;
    NavigationView nView;
    /**
     * Compared by identity with each class's getInstance result, and null while settings is shown.
     */
    Fragment currentFragment = null;
    /**
     * Set when a drawer item is tapped and read in onDrawerClosed, so the screen changes only
     * after the drawer has shut.
     */
    MenuItem currentMenuItem = null;
    private BackPressCloseHandler backPressCloseHandler;

	/**
	 * These codes are the values onSaveInstanceState writes under MENU_ID and that onCreate passes
	 * to setFragment. pref_start is stored one lower, so "0" becomes 1, which is MENU_DAMAGE.
	 */
	private static final int MENU_NULL = 0;
    private static final int MENU_DAMAGE = 1;
	private static final int MENU_SPEED = 2;
    private static final int MENU_IV = 3;
	private static final int MENU_TEAMBUILDER = 4;
    private static final int MENU_POKEDEX = 5;
    private static final int MENU_SETTINGS = 6;
	/**
	 * The menu last passed to onCreateOptionsMenu, kept so setFragment can clear it and inflate
	 * new items when the screen changes.
	 */
	Menu menu;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTheme(MainActivity.this, getWindow());
        setContentView(R.layout.activity_main);
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
        	toolbar.showOverflowMenu();
        }
        toolbar.setBackgroundColor(Utils.getColor(MainActivity.this, Utils.primaryColor));
        toolbar.setTitleTextColor(Utils.getColor(MainActivity.this, R.color.white));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); //ActionBar에 뒤로가기 버튼 보이게 하는 것
        }

        dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both string arguments are the app name and serve as the accessibility labels for opening
        // and closing.
        dtToggle = new ActionBarDrawerToggle(this, dlDrawer,toolbar, R.string.app_name, R.string.app_name){
        	@Override
        	public void onDrawerClosed(View drawerView) {
        		super.onDrawerClosed(drawerView);
                // The last tapped item is applied again on every close. A close with no new tap
                // reaches the same fragment, which setFragment then skips.
                if(currentMenuItem != null){
                    setFragment(currentMenuItem.getItemId());
                }
            }
        };
        dlDrawer.addDrawerListener(dtToggle);


        // A default is written only while the setting is not stored yet: level 50, IV 31, EV 252.
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        if (!stored.contains("pref_level")) {
		     Pref.setString(MainActivity.this, "pref_level", "50");
		}
		
		if (!stored.contains("pref_iv")) {
		     Pref.setString(MainActivity.this, "pref_iv", "31");
		}
        
		if (!stored.contains("pref_ev")) {
		     Pref.setString(MainActivity.this, "pref_ev", "252");
		}
		
        nView = (NavigationView) findViewById(R.id.drawer);
        nView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                dlDrawer.closeDrawers(); //메뉴 선택시 액션바 안에 있는 드로어를 닫는점
                currentMenuItem = menuItem;
                // Returning false leaves NavigationView without showing the tapped item as
                // checked.
                return false;
            }
        });

        if(savedInstanceState == null) {
			// A fresh start opens the screen chosen in settings, for example pref_start "3" + 1 =
			// 4 = MENU_TEAMBUILDER.
			setFragment(Integer.parseInt(Pref.getString(MainActivity.this, "pref_start")) + 1);
        } else {
			// If no MENU_ID was saved, getInt returns 0, which is MENU_NULL and opens the damage
			// screen.
			setFragment(savedInstanceState.getInt("MENU_ID"));
        }

        backPressCloseHandler = new BackPressCloseHandler(this);

        if (Pref.getBoolean(MainActivity.this, "pref_draw")) {
        	// Widen the edge area from which the left drawer can be dragged open
        	try {
				// Reads the private left ViewDragHelper of DrawerLayout by reflection. This only
				// works while the support library keeps these field names.
				Field leftDraggerField = dlDrawer.getClass().getDeclaredField("mLeftDragger");
				leftDraggerField.setAccessible(true);
				ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(dlDrawer);
				
				Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
				edgeSizeField.setAccessible(true);
				int edgeSize = edgeSizeField.getInt(leftDragger);
				// Multiplies the swipe-start edge by 20, so a 20 px edge becomes 400 px. Any
				// reflection failure is caught below and the default width stays.
				edgeSizeField.setInt(leftDragger, edgeSize * 20);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        if (Pref.getString(MainActivity.this, "pref_info").equals("0")) {
        	AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
        	ad.setTitle("시작");       // 제목 설정
        	ad.setMessage("설치해주셔서 감사합니다.\n\n" +
        			"기능 간 이동은 화면을 좌측에서 우측으로 슬라이드 하시면 됩니다.\n\n" +
        			"버그 및 개선사항 리포트는 큰 도움이 됩니다~\n" +
        			"리포트 및 문의사항은 언제든지 메일해주세요!\n\n" +
        			"개발자 연락처 :\n" +
        			"developer@calc.example");        // 내용 설정
        	// Only this button writes "1", so closing with the negative button shows the dialog
        	// again on the next launch.
        	ad.setPositiveButton("다시 보지 않기", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			Pref.setString(MainActivity.this, "pref_info", "1");
        			dialog.dismiss();
        		}
        	});
        	ad.setNegativeButton(R.string.close, null);
        	ad.show();
        }
        
        if (Pref.getString(MainActivity.this, "pref_license").equals("0")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
            ad.setTitle("업데이트 관련");       // 제목 설정
            ad.setMessage("울트라썬/울트라문 대응 및 UI 변경 업데이트를 진행하였습니다.\n\n" +
                    "이번 업데이트로 앱의 구성이 상당수 변경되었으며, 버그 혹은 오데이터가 존재할 수 있습니다.\n" +
                    "제보해주시면 빠른 시일 내로 수정하도록 하겠습니다.");        // 내용 설정
            ad.setPositiveButton("다시 보지 않기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Pref.setString(MainActivity.this, "pref_license", "1");
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton(R.string.close, null);
            ad.show();
        }

        // The trivial query goes through DBMng before the pref_db flag is read below.
        DBMng.selectQuery(MainActivity.this, "SELECT 1", null);
        if (Pref.getString(MainActivity.this, "pref_db").equals("error") && !Utils.DB_LOCKED) {
            Dlog.d("Main Activity DB CALL");
            DB db = new DB(MainActivity.this);
            // The update task runs only when the stored flag is "error" and Utils.DB_LOCKED is
            // false.
            Objects.requireNonNull(db).new UpdateTask(db.getWritableDatabase()).execute();
        }
    }
	
	/**
	 * Accepts either a MENU_* code (from onCreate or saved state) or a drawer item resource id
	 * (from onDrawerClosed). The first switch turns codes 1 to 6 into resource ids, and resource
	 * ids fall through it unchanged. The second switch then picks the fragment, the options menu
	 * and the title.
	 */
	public void setFragment(int position) {
		Fragment fragment = null;
		int menu_id = R.menu.menu_damage;
		// MENU_NULL opens the damage screen directly and keeps the default menu_damage menu.
		if(position == MENU_NULL){
			actionBar.setTitle(R.string.dritem0);
			fragment = Damage.getInstance();
		} else {
			switch (position) {
                case MENU_DAMAGE:
					position = R.id.dritem0;
					break;
				case MENU_SPEED :
					position = R.id.dritem1;
					break;
				case MENU_IV :
					position = R.id.dritem2;
					break;
				case MENU_TEAMBUILDER :
					position = R.id.dritem3;
					break;
                case MENU_POKEDEX :
                    position = R.id.dritem4;
                    break;
                case MENU_SETTINGS :
                    position = R.id.dritem5;
                    break;
			}
        
			switch (position){
				case R.id.dritem0:
					fragment = Damage.getInstance();
					actionBar.setTitle(R.string.dritem0);
					break;
				case R.id.dritem1 :
					fragment = Speed.getInstance();
					menu_id = R.menu.menu_speed;
					actionBar.setTitle(R.string.dritem1);
					break;
				case R.id.dritem2 :
					fragment = IV.getInstance();
					menu_id = R.menu.menu_iv;
					actionBar.setTitle(R.string.dritem2);
					break;
				case R.id.dritem3 :
					fragment = TeamBuilder.getInstance();
					menu_id = R.menu.menu_teambuilder;
					actionBar.setTitle(R.string.dritem3);
					break;
				case R.id.dritem4 :
                    fragment = PokeDex2.getInstance();
                    menu_id = R.menu.menu_pokedex;
                    actionBar.setTitle(R.string.dritem4);
					break;
                // Settings comes from the framework fragment manager, so the support fragment is
                // removed first. Leaving currentFragment null is what onCreateOptionsMenu and the
                // later branches read as the settings screen.
                case R.id.dritem5 :
                    actionBar.setTitle(R.string.dritem5);
                    if(currentFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                    }
                    getFragmentManager().beginTransaction().replace(R.id.container, Setting.getInstance()).commitAllowingStateLoss();
                    currentFragment = null;
                    if(menu != null) {
                        menu.clear();
                    }
                    return;
			}
		}


		// The theme and toolbar colour are applied again on every call, even when the fragment
		// stays the same.
		Utils.setTheme(MainActivity.this, getWindow());
		toolbar.setBackgroundColor(Utils.getColor(MainActivity.this, Utils.primaryColor));

		// Because fragments are singletons, this identity check skips reloading the screen already
		// shown, such as after a close with no new tap.
		if(fragment == currentFragment) {
		    return;
        }else if(fragment != null) {
            currentFragment = fragment;
            // Removes the framework settings fragment, which the support manager does not track,
            // before the support replace.
            getFragmentManager().beginTransaction().remove(Setting.getInstance()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.container, fragment).commitAllowingStateLoss();
            // menu is null until onCreateOptionsMenu has run, and then the first inflation picks
            // the menu there.
            if(menu != null){
                menu.clear();
                if(menu_id != 0){
                    getMenuInflater().inflate(menu_id, menu);
                }
            }
        }

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		Fragment shown = currentFragment;
		int resourceId = R.menu.menu_damage;
		// Settings (no current fragment) has no options menu.
		if(shown == null) {
			// Zero means nothing gets inflated, and the empty menu is still stored for later
			// swaps.
			resourceId = 0;
		} else if(shown != Damage.getInstance()){
			if(shown == Speed.getInstance()) {
				resourceId = R.menu.menu_speed;
			} else if(shown == IV.getInstance()){
                resourceId = R.menu.menu_iv;
            } else if(shown == TeamBuilder.getInstance()) {
				resourceId = R.menu.menu_teambuilder;
			}  else if(shown == PokeDex2.getInstance()) {
                resourceId = R.menu.menu_pokedex;
            }
		}
		
		if(resourceId != 0) getMenuInflater().inflate(resourceId, menu);
		this.menu = menu;
        return true;
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after any saved state has been restored.
		dtToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle re-reads its resources when the configuration changes.
		dtToggle.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // menu_0 and menu_1 appear in several menu resources, so the action depends on which
            // fragment is current.
            case R.id.menu_0: // 0번째 메뉴에 대해서 처리하도록 지정한 부분
                if (currentFragment == Damage.getInstance()) {
					startActivity(new Intent().setClass(MainActivity.this, HistoryActivity.class));
                } else if (currentFragment == Speed.getInstance()) {
                    Speed.getInstance().spdSubDialog();
                } else if(currentFragment == IV.getInstance()){
                    IV.getInstance().getBestIV();
                } else if(currentFragment == TeamBuilder.getInstance()) {
                    TeamBuilder.getInstance().addNewTeam();
                } else if(currentFragment == PokeDex2.getInstance()) {
                    PokeDex2.getInstance().doSearch();
                }
                break;
            case R.id.menu_1:
                if (currentFragment == Damage.getInstance()) {
                    Damage.getInstance().sideChange();
                } else if(currentFragment == Speed.getInstance()){
                    Speed.getInstance().sideChange();
                } else if(currentFragment == TeamBuilder.getInstance()) {
                    TeamBuilder.getInstance().exportTeam();
                } else if(currentFragment == PokeDex2.getInstance()) {
                    PokeDex2.getInstance().createFilterDialog();
                }
                break;
            case R.id.menu_damage_0:
            case R.id.menu_damage_1:
            case R.id.menu_damage_2:
            case R.id.menu_damage_3:
            case R.id.menu_damage_4:
            case R.id.menu_damage_5:
                // The item id is passed through, leaving Damage to decide which preset it stands
                // for.
                Damage.getInstance().setEasyStat(item.getItemId());
                break;
            case R.id.menu_speed_0:
            case R.id.menu_speed_1:
            case R.id.menu_speed_2:
            case R.id.menu_speed_3:
            case R.id.menu_speed_4:
            case R.id.menu_speed_5:
            case R.id.menu_speed_6:
            case R.id.menu_speed_7:
                Speed.getInstance().setEasyStat(item.getItemId());
                break;
            case R.id.menu_teambuilder_0:
                TeamBuilder.getInstance().changeTeamName();
                break;
            case R.id.menu_teambuilder_1:
                TeamBuilder.getInstance().setMemo();
                break;
            case R.id.menu_teambuilder_2:
                TeamBuilder.getInstance().deleteTeam();
                break;
            case R.id.menu_dex_gen_1:
                PokeDex2.getInstance().setGen(1);
                break;
            case R.id.menu_dex_gen_2:
                PokeDex2.getInstance().setGen(2);
                break;
            case R.id.menu_dex_gen_3:
                PokeDex2.getInstance().setGen(3);
                break;
            case R.id.menu_dex_gen_4:
                PokeDex2.getInstance().setGen(4);
                break;
            case R.id.menu_dex_gen_5:
                PokeDex2.getInstance().setGen(5);
                break;
            case R.id.menu_dex_gen_6:
                PokeDex2.getInstance().setGen(6);
                break;
            case R.id.menu_dex_gen_7:
                PokeDex2.getInstance().setGen(7);
                break;
        }
        // Every item, handled above or not, is still offered to the drawer toggle, which consumes
        // the home button that opens the drawer.
        if (dtToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default finish is replaced, and back handling goes entirely to the handler built in
        // onCreate.
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
			String title = null;
			// The screen is recovered from the action bar title, so these literals must equal the
			// text of the dritem title resources.
			if(actionBar.getTitle() != null) {
				title = actionBar.getTitle().toString();
			}

			// With no title, MENU_ID is not written, and onCreate then reads 0, the damage screen.
			if(title != null) {
				switch (title) {
					case "데미지 계산":
						outState.putInt("MENU_ID", MENU_DAMAGE);
						break;
					case "스피드 계산":
						outState.putInt("MENU_ID", MENU_SPEED);
						break;
					case "스탯 계산":
						outState.putInt("MENU_ID", MENU_IV);
						break;
					case "파티관리":
						outState.putInt("MENU_ID", MENU_TEAMBUILDER);
						break;
					case "도감":
						outState.putInt("MENU_ID", MENU_POKEDEX);
						break;
					case "환경설정":
						outState.putInt("MENU_ID", MENU_SETTINGS);
						break;
					// An unknown title, such as one in another language, is also saved as
					// MENU_NULL.
					default:
						outState.putInt("MENU_ID", MENU_NULL);
						break;
				}
			}
        }
    }

    @Override
    protected void onPostResume() {
        // Any exception thrown by the superclass resume is printed and swallowed, so the activity
        // keeps running.
        try {
            super.onPostResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring the screen happens in onCreate through MENU_ID, so only the superclass runs
		// here.
		super.onRestoreInstanceState(savedInstanceState);
	}


}
