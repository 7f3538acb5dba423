/*
 * Shows and edits one stored team member, the TB_TEAMDETAIL row whose PKM_NO arrives in the
 * intent, and writes each change straight back to that row through DBMng. Seek bars and text
 * fields for six EV and six IV values mirror each other through listeners, while view tags and
 * temporarily detached listeners keep code-driven updates from being saved a second time. After
 * most writes setPkm reloads the row into pkm, setCurrentStat recomputes real stats from it, and
 * setHiddenPower derives a type from IV parity. Menu actions edit a memo, delete the member and
 * renumber positions, or show type coverage for damaging moves.
 */
package vt.ret.dp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.adapter.AbilityAdapter;
import vt.ret.dp.adapter.BasicAdapter;
import vt.ret.dp.common.Choseong;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.InputFilterMinMax;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;
import vt.ret.dp.fragment.TeamBuilder;
import vt.ret.dp.view.KrAutoCompleteTextView;
import vt.ret.dp.view.PredicateLayout;

/**
 * The activity is itself the listener for clicks, seek bars, focus loss and spinner selections, so
 * each callback switches on the view id to tell which of the repeated controls fired and which
 * stat index it belongs to.
 */
public class TeamDetailActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Used only to open the member picker and the move picker dialogs from onClick.
     */
    Comm comm = new Comm();

    /**
     * Current TB_TEAMDETAIL row as a DataSet. setPkm replaces it after writes; between an UPDATE
     * and the next setPkm it still holds the old values, which matters because
     * setCurrentStat(false) computes from it.
     */
    DataSet pkm = null;
    /**
     * Key of the edited row, taken from the PKM_NO intent extra and bound into the queries that
     * read or change this member's row.
     */
    String pkmNo = null;

    Toolbar toolbar;
    ImageView img_pkm;
    TextView tv_shiny;
    Button btn_pkm, btn_level;
    /**
     * btn_move[n] is move slot n+1; updateMove finds its button as slot minus one, and the move
     * dialogs receive slot numbers 1 to 4.
     */
    public Button btn_item, btn_move[], btn_ability;
    Spinner spin_easy, spin_nature;
    LinearLayout ly_shiny;
    TabHost tabHost;
    /**
     * The six-element view arrays here are all indexed in statSuffix order, so index 0 is HP and
     * index 5 is SPD.
     */
    SeekBar sb_ev[], sb_iv[];
    EditText et_ev[], et_iv[];
    TextView tv_ev_remain, tv_hiddenpower, tv_stat[];
    ProgressBar pb_stat[];

    ScrollView sv_main;

    /**
     * Turns true during the last lookup pass in onCreate, once all six EV fields exist; until then
     * setStatEditTextBySeekBar skips setRemainEv, which reads every EV field.
     */
    boolean isReady = false;
    /**
     * Stat order shared by the six-element arrays and by column names built as PKM_EV_, PKM_IV_,
     * PKM_BASE_ or PKM_REAL_ plus a suffix. setHiddenPower reads the IVs in a different order of
     * its own.
     */
    String statSuffix[] = {"HP", "ATK", "DEF", "SATK", "SDEF", "SPD"};

    /**
     * Kept per field so the same watcher instance can be removed before programmatic setText calls
     * and added back afterwards.
     */
    VTextWatcher evTextWatcher[], ivTextWatcher[];

    /**
     * Counts the selection callbacks onItemSelected ignores; the one counter is shared by both
     * spinners.
     */
    int spinnerStopper = 0;

    /**
     * Builds the screen from pkm in a fixed order: load the row, fill the header and buttons, wire
     * the stat controls, then show stats, remaining EV and the hidden power type without writing
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme Load
        Utils.setTheme(this, getWindow());

        setContentView(R.layout.activity_teamdetail);

        // 값 검사
        pkmNo = getIntent().getStringExtra("PKM_NO");
        // Without an id there is no row to edit, so the activity closes and clears TeamBuilder's
        // isCreated flag, as the other exit paths in this class do.
        if(pkmNo==null){
            Toast.makeText(this, R.string.err_invaild_request, Toast.LENGTH_SHORT).show();
            TeamBuilder.getInstance().isCreated = false;
            finish();
            return;
        }
        // Loads pkm before any view is filled; setPkm itself finishes the activity when the row is
        // missing.
        setPkm();

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        // Theme
        toolbar.setBackgroundColor(Utils.getColor(this, Utils.primaryColor));
        toolbar.setTitleTextColor(Utils.getColor(this, R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        setSupportActionBar(toolbar);

        // The title shows the team name taken from PKM_LISTNAME.
        if(getSupportActionBar()!=null){
            // 팀 이름 표시
            getSupportActionBar().setTitle(getString(R.string.prm_team, pkm.get("PKM_LISTNAME")));
        }

        // View 초기화
        img_pkm = (ImageView) findViewById(R.id.img_pkm);
        tv_shiny = (TextView) findViewById(R.id.tv_shiny);
        btn_pkm = (Button) findViewById(R.id.btn_pkm);
        btn_level = (Button) findViewById(R.id.btn_level);
        btn_item = (Button) findViewById(R.id.btn_item);
        ly_shiny = (LinearLayout) findViewById(R.id.ly_shiny);

        // 이벤트 설정
        ly_shiny.setOnClickListener(this);
        btn_pkm.setOnClickListener(this);
        btn_level.setOnClickListener(this);
        btn_item.setOnClickListener(this);

        // 포켓몬 이미지 변경
        String shinyYN = pkm.get("PKM_SHINY");
        // PKM_SHINY "1" selects drawables whose names start with "s_"; any other value loads the
        // plain drawable. The label below, by contrast, shows the normal text only for "0".
        String pkmPrefix = shinyYN.equals("1") ? "s_" : "";
        if(shinyYN.equals("0")){
            tv_shiny.setText(R.string.dex_color_normal);
        } else {
            tv_shiny.setText(R.string.dex_color_shiny);
        }
        // The drawable is found by name at run time: the optional prefix, "pkm", and PKM_ICON
        // passed through Utils.plusZero with 3.
        Glide.with(this)
                .load(getResources().getIdentifier(pkmPrefix + "pkm" + Utils.plusZero(pkm.get("PKM_ICON"), 3), "drawable", getPackageName()))
                .into(img_pkm);

        // 포켓몬, 레벨, 지닌 아이템 표시
        btn_pkm.setText(pkm.get("PKM_NAME"));
        btn_level.setText(getString(R.string.prm_level, pkm.get("PKM_LEVEL")));
        // An empty item text shows the generic item label instead of a blank button.
        btn_item.setText(pkm.get("PKM_ITEM_TEXT").equals("")?getString(R.string.item):pkm.get("PKM_ITEM_TEXT"));

        // 기술, 특성 버튼 ID 추가
        btn_move = new Button[4];
        btn_move[0] = (Button) findViewById(R.id.btn_move1);
        btn_move[1] = (Button) findViewById(R.id.btn_move2);
        btn_move[2] = (Button) findViewById(R.id.btn_move3);
        btn_move[3] = (Button) findViewById(R.id.btn_move4);
        btn_ability = (Button) findViewById(R.id.btn_ability);

        // 리스너 설정
        btn_move[0].setOnClickListener(this);
        btn_move[1].setOnClickListener(this);
        btn_move[2].setOnClickListener(this);
        btn_move[3].setOnClickListener(this);
        btn_ability.setOnClickListener(this);

        // 버튼에 설정된 기술, 특성명 추가
        btn_ability.setText(pkm.get("PKM_ABILITY_TEXT"));
        // Empty move slots show the prm_selectmove prompt with their slot number, 1 to 4.
        btn_move[0].setText(pkm.get("PKM_MOVE1_TEXT").equals("")?getString(R.string.prm_selectmove, "1"):pkm.get("PKM_MOVE1_TEXT"));
        btn_move[1].setText(pkm.get("PKM_MOVE2_TEXT").equals("")?getString(R.string.prm_selectmove, "2"):pkm.get("PKM_MOVE2_TEXT"));
        btn_move[2].setText(pkm.get("PKM_MOVE3_TEXT").equals("")?getString(R.string.prm_selectmove, "3"):pkm.get("PKM_MOVE3_TEXT"));
        btn_move[3].setText(pkm.get("PKM_MOVE4_TEXT").equals("")?getString(R.string.prm_selectmove, "4"):pkm.get("PKM_MOVE4_TEXT"));

        // 수정 View Setting
        spin_easy = (Spinner) findViewById(R.id.spin_easystat);
        spin_nature = (Spinner) findViewById(R.id.spin_nature);
        tv_ev_remain = (TextView) findViewById(R.id.tv_ev_remain);
        tv_hiddenpower = (TextView) findViewById(R.id.tv_hiddenpower);

        sb_ev = new SeekBar[6];
        sb_iv = new SeekBar[6];
        et_ev = new EditText[6];
        et_iv = new EditText[6];
        pb_stat = new ProgressBar[6];
        tv_stat = new TextView[6];

        evTextWatcher = new VTextWatcher[6];
        ivTextWatcher = new VTextWatcher[6];

        // 맨처음 스피너 세팅 잠시 막아둠
        spin_nature.setOnItemSelectedListener(null);
        spin_easy.setOnItemSelectedListener(null);

        // 성격 이전 값 선택
        spin_nature.setSelection(pkm.getInt("PKM_NATURE"));

        // 스피너 리스너 다시 설정
        spin_easy.setOnItemSelectedListener(TeamDetailActivity.this);
        spin_nature.setOnItemSelectedListener(TeamDetailActivity.this);

        // Views are looked up by generated ids such as sb_ev_0 to sb_ev_5, so the layout must
        // define all six of each kind.
        for(int i =0; i<6; i++){
            sb_ev[i] = (SeekBar) findViewById(getResources().getIdentifier("sb_ev_" + i, "id", getPackageName()));
            sb_iv[i] = (SeekBar) findViewById(getResources().getIdentifier("sb_iv_" + i, "id", getPackageName()));
            et_ev[i] = (EditText) findViewById(getResources().getIdentifier("et_ev_" + i, "id", getPackageName()));
            et_iv[i] = (EditText) findViewById(getResources().getIdentifier("et_iv_" + i, "id", getPackageName()));

            sb_ev[i].setOnSeekBarChangeListener(TeamDetailActivity.this);
            sb_iv[i].setOnSeekBarChangeListener(TeamDetailActivity.this);

            // Raised before the last pair of setProgress calls: those fire onProgressChanged,
            // which may call setRemainEv only once every EV field is present. At that moment
            // et_ev[5] still shows its layout text, so the setRemainEv call after the loop is what
            // gives the correct total.
            if(i==5){
                isReady = true;
            }

            // Programmatic setProgress reports fromUser false, so setStatEditTextBySeekBar writes
            // no text and onStopTrackingTouch never runs; nothing is saved here.
            sb_ev[i].setProgress(pkm.getInt("PKM_EV_" + statSuffix[i]));
            sb_iv[i].setProgress(pkm.getInt("PKM_IV_" + statSuffix[i]));

            // The fields are filled before their watchers are attached, so loading the stored
            // values does not write them back to the database.
            et_ev[i].setText(pkm.get("PKM_EV_" + statSuffix[i]));
            et_iv[i].setText(pkm.get("PKM_IV_" + statSuffix[i]));

            evTextWatcher[i] = new VTextWatcher(et_ev[i]);
            ivTextWatcher[i] = new VTextWatcher(et_iv[i]);

            et_ev[i].addTextChangedListener(evTextWatcher[i]);
            et_iv[i].addTextChangedListener(ivTextWatcher[i]);

            // EV fields get an InputFilterMinMax built with bounds 0 and 252, IV fields one with
            // bounds 0 and 31; 252 is also the EV cap used in the save paths.
            et_ev[i].setFilters(new InputFilter[]{new InputFilterMinMax("0", "252")});
            et_iv[i].setFilters(new InputFilter[]{new InputFilterMinMax("0", "31")});

            et_ev[i].setOnFocusChangeListener(this);
            et_iv[i].setOnFocusChangeListener(this);

            // Stat bars and labels use ids numbered from 1, unlike the 0-based seek bar and field
            // ids.
            pb_stat[i] = (ProgressBar) findViewById(getResources().getIdentifier("pb_stat" + (i+1), "id", getPackageName()));
            tv_stat[i] = (TextView) findViewById(getResources().getIdentifier("tv_stat" + (i+1), "id", getPackageName()));
        }

        // 현재 스탯 표시
        setCurrentStat(true);

        // 뺀 EV값 표시
        setRemainEv();

        // 히든파워 타입 계산
        setHiddenPower(true);

        // 탭 세팅
        String title[] = {Utils.getStr(this, R.string.ev), Utils.getStr(this, R.string.iv)};

        // Two tabs, EV and IV, whose contents are the layout views tab_1 and tab_2; the tab tags
        // are "0" and "1".
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        if(tabHost != null){
            tabHost.setup();
             for(int i=0; i<2; i++){
                 TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i))
                         .setContent(getResources().getIdentifier("tab_" + (i+1), "id", getPackageName()))
                         .setIndicator(title[i]);
                tabHost.addTab(tabSpec);

                 // 탭 버튼 높이 지정
                 tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Utils.dp2px(40, this);
             }
        }

        // 스크롤뷰에 포커스를 주고 맨 위로 스크롤
        sv_main = (ScrollView)findViewById(R.id.sv_main);
        // Giving focus to the scroll view means the screen does not open with a stat field
        // focused, and the scroll shows the header first.
        sv_main.requestFocus();
        sv_main.smoothScrollTo(0,0);
    }

    /**
     * Home and the three menu entries; only home returns early, the menu entries fall through to
     * the superclass call after running their action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 0 : 메모, 1 : 삭제, 2 : 견제폭 확인
        switch(item.getItemId()){
            case android.R.id.home:
                TeamBuilder.getInstance().isCreated = false;
                finish();
                return true;
            case R.id.menu_0:
                setMemo();
                break;
            case R.id.menu_1:
                deletePkm();
                break;
            case R.id.menu_2:
                getCheckRange();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 메뉴 추가
        getMenuInflater().inflate(R.menu.menu_teamdetail, menu);
        return true;
    }

    /**
     * Reloads the whole row into pkm; most writers in this class call it right after their UPDATE
     * so that pkm and the screen agree. When no row comes back it shows an error and finishes, but
     * leaves pkm null for the caller.
     */
    public void setPkm(){
        String query = "SELECT * FROM TB_TEAMDETAIL WHERE PKM_NO = ?";
        pkm = DBMng.selectQuery(this, query, new String [] {pkmNo});
        if(pkm==null){
            Toast.makeText(this, R.string.err_invaild_request, Toast.LENGTH_SHORT).show();
            TeamBuilder.getInstance().isCreated = false;
            finish();
        }
    }

    /**
     * Shows 510 minus the EVs in the six fields, read from the text rather than from pkm, so it
     * reflects edits not yet reloaded. Example: 252, 252 and 6 leave 0; 252, 252 and 10 give -4,
     * shown in red.
     */
    public void setRemainEv(){
        int remainEv = 510;
        for(int i=0; i<6; i++){
            // An empty field counts as 0 instead of failing to parse.
            if(!et_ev[i].getText().toString().equals("")){
                remainEv -= Integer.parseInt(et_ev[i].getText().toString());
            }
        }

        tv_ev_remain.setText(getString(R.string.prm_ev_remain, String.valueOf(remainEv)));

        if(remainEv < 0){
            tv_ev_remain.setTextColor(Utils.getColor(this, R.color.col_red));
        } else {
            tv_ev_remain.setTextColor(Utils.getColor(this, R.color.col_black));
        }
    }

    /**
     * Derives a type index from IV parity. With displayOnly false it also renames each move slot
     * whose text contains 잠재파워 to the derived type and saves that slot.
     */
    public void setHiddenPower(boolean displayOnly){
        // Data Initialize
        int ivSum = 0;
        int typeNo = 0;

        // IV Odd Even Check 후 값 저장
        int ivArr[] = {sb_iv[0].getProgress(), sb_iv[1].getProgress(), sb_iv[2].getProgress(), sb_iv[5].getProgress(), sb_iv[3].getProgress(), sb_iv[4].getProgress()};
        int ivVal = 1;

        // Each odd IV adds its weight, doubling 1, 2, 4, 8, 16, 32 along that order, so ivSum runs
        // from 0 to 63. Example: HP, DEF and SDEF odd give 1 + 4 + 32 = 37, and 37 * 15 / 63 = 8
        // in integer division.
        for(int i=0; i<ivArr.length; i++){
            if(ivArr[i] % 2 == 0){
                ivArr[i] = 0;
            } else {
                ivArr[i] = ivVal;
            }
            ivVal = ivVal * 2;
            ivSum += ivArr[i];
        }

        // 유형 계산
        typeNo = (ivSum * 15) / 63;

        // 유형 표시
        switch(typeNo){
            // typeNo lies between 0 (sum 0) and 15 (sum 63), so one of these sixteen cases always
            // matches and the default is not reached.
            case 0: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_fighting))); break;
            case 1: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_flying))); break;
            case 2: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_poison))); break;
            case 3: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_ground))); break;
            case 4: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_rock))); break;
            case 5: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_bug))); break;
            case 6: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_ghost))); break;
            case 7: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_steel))); break;
            case 8: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_fire))); break;
            case 9: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_water))); break;
            case 10: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_grass))); break;
            case 11: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_electric))); break;
            case 12: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_psychic))); break;
            case 13: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_ice))); break;
            case 14: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_dragon))); break;
            case 15: tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, Utils.getStr(this, R.string.type_dark))); break;
            default: tv_hiddenpower.setText(R.string.prm_hiddenpower); break;
        }

        // 기술 데이터 DB 갱신
        // IV 세팅값으로 잠재파워 기술 검출해서 기술 명과 버튼명 바꾸기
        if(!displayOnly){
            // The same sixteen types in the same order as the switch, so typeNo indexes this array
            // too; these Korean names are what Comm.getTypeColor and the stored move texts use.
            String typeName[] = {"격투", "비행", "독", "땅", "바위", "벌레", "고스트", "강철", "불꽃", "물", "풀", "전기", "에스퍼", "얼음", "드래곤", "악"};
            for(int i=0; i<4; i++){
                // Detection goes by the button text, so it works only while the slot text keeps
                // 잠재파워 in it.
                if(btn_move[i].getText().toString().contains("잠재파워")){
                    int colors[] = Comm.getTypeColor(this, typeName[typeNo]);
                    // The slot number is spliced into the column names; only the values are bound.
                    String query = "UPDATE TB_TEAMDETAIL " +
                            "        SET PKM_MOVE" + (i+1) + " = (SELECT MNO FROM MOVE WHERE NAME_KOR = ?) " +
                            "          , PKM_MOVE" + (i+1) + "_TEXT = ? " +
                            "          , PKM_BTN" + (i+1) + "_BGCOLOR = ? " +
                            "          , PKM_BTN" + (i+1) + "_TEXTCOLOR = ? " +
                            "      WHERE PKM_NO = ?";
                    // The MOVE lookup matches NAME_KOR against prm_hiddenpower formatted with the
                    // type, while the stored text uses the fixed 잠재파워- prefix; if MOVE has no such
                    // name, the subquery yields NULL for PKM_MOVE.
                    DBMng.executeQuery(this, query, new String [] {
                        getString(R.string.prm_hiddenpower, typeName[typeNo]),
                        "잠재파워-" + typeName[typeNo], String.valueOf(colors[0]), String.valueOf(colors[1]), pkmNo
                    });

                    // 리스트 바뀐 기술 명으로 바꾸기
                    btn_move[i].setText("잠재파워-" + typeName[typeNo]);
                }
            }
        }
    }

    /**
     * @param displayOnly : 스탯만… 최초에만 쓰입니다.
     */
    public void setCurrentStat(boolean displayOnly){
        // Recomputes all six real stats and their bars. With displayOnly true it shows the stored
        // PKM_REAL_ values and writes nothing. With false it computes from the base, IV, EV and
        // level held in pkm and stores the result, so pkm must already reflect those values.
        if(pkm!=null){
            // Nature comes from the spinner, not from pkm, so a nature change can be shown and
            // stored before pkm is reloaded.
            int nature = spin_nature.getSelectedItemPosition();
            // One multiplier per stat in statSuffix order; HP stays 1.0. Each spinner position
            // from 1 to 20 raises one stat to 1.1 and lowers another to 0.9, while 0 and any
            // higher position leave all at 1.0. Example: position 1 gives ATK 1.1 and SATK 0.9;
            // position 12 gives SATK 1.1 and SPD 0.9.
            double m[] = new double[6];

            // 성격 영향 추가
            m[0] = 1.0;

            // Attack
            if((nature >=1)&&(nature <=4)){
                m[1] = 1.1;
            } else if((nature==5)||(nature==9)||(nature==13)||(nature==17)){
                m[1] = 0.9;
            } else {
                m[1] = 1.0;
            }

            // Defence
            if((nature >=5)&&(nature <=8)){
                m[2] = 1.1;
            } else if((nature==2)||(nature==10)||(nature==14)||(nature==18)){
                m[2] = 0.9;
            } else {
                m[2] = 1.0;
            }

            // S. Attack
            if((nature >=9)&&(nature <=12)){
                m[3] = 1.1;
            } else if((nature==1)||(nature==6)||(nature==15)||(nature==19)){
                m[3] = 0.9;
            } else {
                m[3] = 1.0;
            }

            // S. Defence
            if((nature >=13)&&(nature <=16)){
                m[4] = 1.1;
            } else if((nature==3)||(nature==7)||(nature==11)||(nature==20)){
                m[4] = 0.9;
            } else {
                m[4] = 1.0;
            }

            // Speed
            if((nature >=17)&&(nature <=20)){
                m[5] = 1.1;
            } else if((nature==4)||(nature==8)||(nature==12)||(nature==16)){
                m[5] = 0.9;
            } else {
                m[5] = 1.0;
            }

            // 레벨 기준 프로그레스바 최대값과 구간
            int maxValue, tick;

            // Bar scale: up to level 50 the bars run to 250 in steps of 50; above it they run to
            // 500 in steps of 100.
            if(pkm.getInt("PKM_LEVEL")<=50){
                maxValue = 250;
                tick = 50;
            } else {
                maxValue = 500;
                tick = 100;
            }

            // DB Update Code 추가
            String realVal[] = new String[7];
            // realVal has seven slots: six stats, then pkmNo as the last bind value of the UPDATE
            // below.
            for(int i=0; i<6; i++){
                if(i==0){
                    // HP 스탯인 경우
                    if(displayOnly){
                        // Display-only mode shows the stored PKM_REAL_ value, which must be
                        // numeric for the parsing below.
                        realVal[i] = pkm.get("PKM_REAL_" + statSuffix[i]);
                    } else {
                        // HP uses its own formula without a multiplier; the other stats pass m[i].
                        // Both results are truncated to int.
                        realVal[i] = String.valueOf((int)Comm.getStatHp(pkm.getInt("PKM_BASE_" + statSuffix[i]), pkm.getInt("PKM_IV_" + statSuffix[i]), pkm.getInt("PKM_EV_" + statSuffix[i]), pkm.getDouble("PKM_LEVEL")));
                    }
                } else {
                    // 일반 스탯인 경우
                    if(displayOnly){
                        realVal[i] = pkm.get("PKM_REAL_" + statSuffix[i]);
                    } else {
                        realVal[i] = String.valueOf((int)Comm.getStatOther(pkm.getInt("PKM_BASE_" + statSuffix[i]), pkm.getInt("PKM_IV_" + statSuffix[i]), pkm.getInt("PKM_EV_" + statSuffix[i]), pkm.getDouble("PKM_LEVEL"), m[i]));
                    }
                }

                // [Progress Bar Setting]
                int color = Color.CYAN;

                // Bands count down from maxValue in ticks. Level 50 example: 200 and up cyan, 150
                // to 199 green, 100 to 149 yellow, 50 to 99 orange, below 50 red. The first two
                // branches both give cyan.
                if(Integer.parseInt(realVal[i]) >= maxValue){
                    // 최대값 이상 : Cyan
                    color = Color.CYAN;
                } else if((Integer.parseInt(realVal[i]) >= maxValue-tick)&&(Integer.parseInt(realVal[i]) < maxValue)){
                    // Cyan
                    color = Color.CYAN;
                } else if((Integer.parseInt(realVal[i]) >= maxValue-(tick*2))&&(Integer.parseInt(realVal[i]) < maxValue-tick)){
                    // Green
                    color = Color.GREEN;
                } else if((Integer.parseInt(realVal[i]) >= maxValue-(tick*3))&&(Integer.parseInt(realVal[i]) < maxValue-(tick*2))){
                    // Yellow
                    color = Color.YELLOW;
                } else if((Integer.parseInt(realVal[i]) >= maxValue-(tick*4))&&(Integer.parseInt(realVal[i]) < maxValue-(tick*3))){
                    // Orange
                    color = Color.rgb(255,166,72);
                } else {
                    // Red
                    color = Color.RED;
                }

                // [성격 보정]
                String natureMark = "";

                // The mark follows the multiplier even in display-only mode, so a stored stat
                // shows + or - according to the current spinner.
                if(m[i]==1.1){
                    natureMark = "+";
                } else if(m[i]==0.9){
                    natureMark = "-";
                }

                // Max is set before the real value because ProgressBar clamps progress to its max;
                // a level 100 stat of 400 set against an old max of 250 would otherwise be cut to
                // 250.
                pb_stat[i].setProgress(0);
                pb_stat[i].setMax(maxValue);
                pb_stat[i].setProgress(Integer.parseInt(realVal[i]));
                // The band color tints the bar's drawable in place.
                pb_stat[i].getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // The label combines the real value, the nature mark and the EV text currently in
                // the field.
                tv_stat[i].setText(getString(R.string.prm_realstat, String.valueOf(Integer.parseInt(realVal[i])), natureMark, et_ev[i].getText().toString()));
            }

            // stat calc onCreate 일 경우에는 db update 하지 않음
            if(!displayOnly) {
                // Stored only after the real values have been computed by formula. The initial
                // display with displayOnly true never writes.
                realVal[6] = pkmNo;

                // 계산된 실수치 UPDATE
                String query = "UPDATE TB_TEAMDETAIL " +
                        "       SET PKM_REAL_HP   = ? " +
                        "         , PKM_REAL_ATK  = ? " +
                        "         , PKM_REAL_DEF  = ? " +
                        "         , PKM_REAL_SATK = ? " +
                        "         , PKM_REAL_SDEF = ? " +
                        "         , PKM_REAL_SPD  = ? " +
                        "     WHERE PKM_NO = ?";

                // Writes all six real stats at once, binding realVal in its order: six values,
                // then the key.
                DBMng.executeQuery(this, query, realVal);
            }
        }
    }

    // 기술변동 시 실행되는 함수
    public void updateMove(String slot, String mno, String moveText, String moveType){
        // 타입별 기본 IV 값 생성
        String ivSetClause = "";
        // Called with a slot from "1" to "4", the move number, its display text and its type name.
        // The slot is spliced into column names and used as a button index, so it must be one of
        // those four.
        String query = "UPDATE TB_TEAMDETAIL " +
                "        SET PKM_MOVE" + slot + " = ? " +
                "          , PKM_MOVE" + slot + "_TEXT = ? " +
                "          , PKM_BTN" + slot + "_BGCOLOR = ? " +
                "          , PKM_BTN" + slot + "_TEXTCOLOR = ? ";

        // Bind values are collected in the order the SET clauses appear.
        ArrayList<String> argList = new ArrayList<>();

        // Stays all zero unless a 잠재파워 move with a known type picks a preset below.
        int ivArray[] = {0, 0, 0, 0, 0, 0};

        // 기술 이름별 분류
        boolean hiddenPower = moveText.contains("잠재파워");

        // 테크노버스터일때는 기술 타입도 바꿔줌.
        if(moveText.contains("탁쳐서떨구기")){
            // Texts containing these move names are cut down to the bare name before saving; for
            // 테크노버스터 the type is also forced to 노말, which then decides the button colors.
            moveText = "탁쳐서떨구기";
        } else if(moveText.contains("내던지기-")){
            moveText = "내던지기";
        } else if(moveText.contains("테크노버스터")){
            moveText = "테크노버스터";
            moveType = "노말";
        } else if(hiddenPower){
            switch(moveType){
                // Each preset picks odd and even IVs so that the formula in setHiddenPower yields
                // the named type. ivArray is in statSuffix order (HP, ATK, DEF, SATK, SDEF, SPD), not
                // the parity order. Example: 30,30,30,30,30,31 leaves only SPD odd, which gives
                // sum 8 and type index 1. All 31 gives sum 63 and index 15.
                case "불꽃": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 31; ivArray[3] = 30; ivArray[4] = 31; ivArray[5] = 30; break;
                case "물": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 30; ivArray[3] = 30; ivArray[4] = 31; ivArray[5] = 31; break;
                case "풀": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 31; ivArray[3] = 30; ivArray[4] = 31; ivArray[5] = 31; break;
                case "전기": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 31; ivArray[3] = 30; ivArray[4] = 31; ivArray[5] = 31; break;
                case "얼음": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 30; ivArray[3] = 31; ivArray[4] = 31; ivArray[5] = 31; break;
                case "비행": ivArray[0] = 30; ivArray[1] = 30; ivArray[2] = 30; ivArray[3] = 30; ivArray[4] = 30; ivArray[5] = 31; break;
                case "땅": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 31; ivArray[3] = 30; ivArray[4] = 30; ivArray[5] = 31; break;
                case "바위": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 30; ivArray[3] = 31; ivArray[4] = 30; ivArray[5] = 30; break;
                case "벌레": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 30; ivArray[3] = 31; ivArray[4] = 30; ivArray[5] = 31; break;
                case "격투": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 30; ivArray[3] = 30; ivArray[4] = 30; ivArray[5] = 30; break;
                case "독": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 30; ivArray[3] = 30; ivArray[4] = 30; ivArray[5] = 31; break;
                case "고스트": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 30; ivArray[3] = 31; ivArray[4] = 30; ivArray[5] = 31; break;
                case "에스퍼": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 31; ivArray[3] = 31; ivArray[4] = 31; ivArray[5] = 30; break;
                case "드래곤": ivArray[0] = 31; ivArray[1] = 30; ivArray[2] = 31; ivArray[3] = 31; ivArray[4] = 31; ivArray[5] = 31; break;
                case "악": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 31; ivArray[3] = 31; ivArray[4] = 31; ivArray[5] = 31; break;
                case "강철": ivArray[0] = 31; ivArray[1] = 31; ivArray[2] = 31; ivArray[3] = 31; ivArray[4] = 30; ivArray[5] = 31; break;
                default: break;
            }

            // Each IV field and bar is set with its listeners detached, so the preset does not
            // trigger one save, stat recompute and hidden-power rename per field.
            for(int i=0; i<ivArray.length; i++){
                sb_iv[i].setOnSeekBarChangeListener(null);
                et_iv[i].setOnFocusChangeListener(null);
                et_iv[i].removeTextChangedListener(ivTextWatcher[i]);
                // Text and bar are both set because nothing syncs them while the watchers are off.
                et_iv[i].setText(String.valueOf(ivArray[i]));
                sb_iv[i].setProgress(ivArray[i]);
                sb_iv[i].setOnSeekBarChangeListener(TeamDetailActivity.this);
                et_iv[i].setOnFocusChangeListener(TeamDetailActivity.this);
                et_iv[i].addTextChangedListener(ivTextWatcher[i]);
            }

            // IV 값 UPDATE
            ivSetClause = ", PKM_IV_HP   = ?, PKM_IV_ATK  = ?, PKM_IV_DEF  = ?, PKM_IV_SATK = ?, PKM_IV_SDEF = ?, PKM_IV_SPD  = ?";

            // 잠재파워 타입 표시
            tv_hiddenpower.setText(getString(R.string.prm_hiddenpower, moveType));
        }

        // 기술 색상 가져와서 테이블 갱신
        int colors[] = Comm.getTypeColor(this, moveType);

        // 기술 번호 세팅 후, 조건식 Adding
        query = query + " WHERE PKM_NO = ?";

        // 기술 데이터 고치기
        argList.add(mno);
        // This order fixes the first four binds: mno, moveText, background color, text color.
        argList.add(moveText);
        argList.add(String.valueOf(colors[0]));
        argList.add(String.valueOf(colors[1]));

        if(!ivSetClause.equals("")){
            // The IV assignments are spliced in just before the WHERE clause. Bind order must
            // therefore stay: mno, moveText, the two colors, the six IVs in statSuffix order,
            // then pkmNo.
            query = query.replace(" WHERE PKM_NO = ?", ivSetClause + " WHERE PKM_NO = ?");
            for(int i=0; i<ivArray.length; i++){
                argList.add(String.valueOf(ivArray[i]));
            }
        }
        // pkmNo goes last to match the WHERE placeholder.
        argList.add(pkmNo);

        // 기술 바꾸기
        DBMng.executeQuery(this, query, argList.toArray(new String[argList.size()]));
        // Reload so pkm carries the new move and, for a 잠재파워 preset, the new IVs that
        // setCurrentStat reads.
        setPkm();

        // 약식 스탯 표시: pkm holds the new IVs now
        if(!ivSetClause.equals("")) setCurrentStat(false);

        // 기술이름 버튼리스트에 적용
        btn_move[Integer.parseInt(slot)-1].setText(moveText);

    }

    /**
     * Mirrors a seek bar into its text field. For a user drag it sets the USER tag around setText,
     * so the field's VTextWatcher sees a tag and does not save; the save comes later from
     * onStopTrackingTouch. The tag is cleared again before returning.
     */
    public void setStatEditTextBySeekBar(EditText et, int progress, boolean fromUser, String statKind){
        if(fromUser){
            // Tag first: afterTextChanged runs inside setText and reads it.
            et.setTag("USER");
            et.setText(String.valueOf(progress));
        } else {
            et.setTag(null);
        }

        // 태그 초기화
        if(et.getTag()!=null){
            // Clearing right after setText means only that synchronous watcher call sees the tag.
            et.setTag(null);
        }

        // 방어코드
        if(isReady){
            // Only EV changes move the remaining total.
            if(statKind.equals("EV")){
                setRemainEv();
            }
        }
    }

    /**
     * Saves the bar value when the user releases it, then reloads pkm and recomputes stats; for
     * IVs it also refreshes the hidden power type and renames matching move slots.
     */
    public void updateStatBySeekBar(SeekBar bar, String statKind, int arrPos){

        int progress = bar.getProgress();

        if(statKind.equals("EV")){
            // 252 이상 넘어가는 수치는 새로 지정
            if(progress > 252){
                // EVs are capped at 252 before the UPDATE; a value of 255 is stored as 252.
                progress = 252;
            }
        } else if(statKind.equals("IV")){
            if(progress > 252){
                progress = 31;
            }
        }

        // Column built from kind and index, for example "EV" and 1 give PKM_EV_ATK.
        String column = "PKM_" + statKind + "_" + statSuffix[arrPos];
        String query = "UPDATE TB_TEAMDETAIL SET " + column + " = ? WHERE PKM_NO = ?";

        DBMng.executeQuery(this, query, new String[]{String.valueOf(progress), pkmNo});

        // 현재 스탯 재계산
        setPkm();
        // Must follow setPkm, since the stat formula reads IVs and EVs from pkm.
        setCurrentStat(false);

        // 히든파워 계산
        if(statKind.equals("IV")) {
            // setHiddenPower reads the bars, which already hold the released value.
            setHiddenPower(false);
        }
    }

    /**
     * Called from VTextWatcher. With fromUser true it saves the typed value, reloads and
     * recomputes; in both cases it then moves the seek bar to the typed number.
     */
    public void setStatSeekBarByEditText(EditText et, SeekBar seek, String statKind, int position, boolean fromUser){
        // DB DATA 적용
        if(fromUser){
            String value = "";
            // A cleared field is saved as 0.
            if(et.getText().toString().equals("")){
                value = "0";
            } else {
                value = et.getText().toString();
            }

            // 252 이상 넘어가는 수치는 새로 지정
            if(statKind.equals("EV")){
                // Same 252 EV cap as in updateStatBySeekBar.
                if(Integer.parseInt(value) > 252){
                    value = "252";
                }
            } else if(statKind.equals("IV")){
                if(Integer.parseInt(value) > 252){
                    value = "31";
                }
            }

            String column = "PKM_" + statKind + "_" + statSuffix[position];

            String query = "UPDATE TB_TEAMDETAIL SET " + column + " = ? WHERE PKM_NO = ?";
            DBMng.executeQuery(this, query, new String[]{value, pkmNo});
            // Reloaded before setCurrentStat(false) so the new value takes part.
            setPkm();

            // 현재 스탯 재계산
            setCurrentStat(false);
        }

        // 시크바에도 결과 반영
        int p = 0;
        // Empty text puts the bar at 0; otherwise the bar gets the number parsed again from the
        // field.
        if(!et.getText().toString().equals("")){
            p = Integer.parseInt(et.getText().toString());
        }
        // This setProgress reports fromUser false, so setStatEditTextBySeekBar does not write text
        // back and re-enter this watcher; for EV it refreshes the remaining total.
        seek.setProgress(p);

        // 히든파워 계산 (reads the seek bars, so after they are synced)
        if(fromUser) setHiddenPower(false);

    }

    /**
     * Lists up to three abilities of the member's species and saves the tapped one as both the
     * ability text and its ABILITY number.
     */
    public void abilityDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.lv_list, null);

        builder.setView(view);
        builder.setTitle(R.string.tb_dialog_ability);
        builder.setNegativeButton(R.string.close, null);

        final AlertDialog dialog = builder.create();
        final List<String> abList = new ArrayList<>();

        // Abilities are joined with '@', missing ones as empty text; the generation comes from
        // Comm.LASTEST_GEN_NO.
        String query = "SELECT ABILITY1 || '@' || IFNULL(ABILITY2, '') || '@' || IFNULL(ABILITY3, '') AS ABLIST " +
                "FROM POKEMON_NEW " +
                "WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " " +
                "AND NO = ?";
        // PKM_ICON is used as POKEMON_NEW.NO here, the same value changePkm stores into PKM_ICON
        // from the picked row's NO.
        String abilityArr[] = DBMng.selectQuery(this, query, new String[]{pkm.get("PKM_ICON")}).get("ABLIST").split("@");

        // 특성이 없는 리스트는 특성이 없음이니 추가 안해도 됨
        for(int i=0; i<abilityArr.length; i++){
            // Empty parts are skipped: "A@@C" splits into A, an empty string and C, and only A and
            // C are listed. Java's split already drops trailing empties, so "A@@" gives just A.
            if(!abilityArr[i].trim().equals("")){
                abList.add(abilityArr[i]);
            }
        }

        final RecyclerView rv_list = (RecyclerView) view.findViewById(R.id.lv_list);
        rv_list.setAdapter(new AbilityAdapter(this, abList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's position picks the name; it is bound twice, once as text and
                // once for the ABILITY number lookup.
                String objects[] = new String[]{abList.get(rv_list.getChildLayoutPosition(v)), abList.get(rv_list.getChildLayoutPosition(v)), pkmNo};
                String query = "UPDATE TB_TEAMDETAIL " +
                        "SET PKM_ABILITY_TEXT = ?, " +
                        "PKM_ABILITY = (SELECT NO FROM ABILITY WHERE NAME_KOR = ?) " +
                        "WHERE PKM_NO = ?";
                DBMng.executeQuery(TeamDetailActivity.this, query, objects);
                btn_ability.setText(objects[0]);
                dialog.dismiss();
            }
        }));
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        Comm.setItemDecorator(rv_list, this);

        dialog.show();
    }

    /**
     * Asks for an item name, searches ITEM by Korean or English name, and lists matches. A tap
     * either saves the item at once, when pref_search is set, or first shows its details with a
     * confirm step.
     */
    public void itemDialog(){
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_krtext, null);
        final TextView tvText = (TextView)view.findViewById(R.id.tv_text);
        final KrAutoCompleteTextView et_text = (KrAutoCompleteTextView)view.findViewById(R.id.et_text);
        Choseong cs = new Choseong();

        tvText.setText(R.string.tb_dialog_item_msg);
        et_text.setHint(R.string.tb_dialog_item_hint);
        // A Choseong watcher is attached to the input with the itemlist array as its source.
        cs.addChoseongWatcher(this, et_text, Utils.getStrArr(this, R.array.itemlist));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tb_dialog_item);
        builder.setView(view);
        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 키보드 숨기기
                Utils.hideKeyboard(et_text);

                String keyword = et_text.getText().toString();
                String query = "SELECT ITEM_NO, NAME_KOR, NAME_ENG, CONTENT "+
                        "FROM ITEM " +
                        "WHERE NAME_KOR LIKE ? OR NAME_ENG LIKE ?"
                ;
                // The keyword is wrapped in % on both sides, so any substring matches; an empty
                // keyword matches every item with a non-null name.
                String arg[] = {"%"+keyword+"%", "%"+keyword+"%"};
                final List<DataSet> result = DBMng.selectQuerys(TeamDetailActivity.this, query, arg);
                // Null and empty results both end in the same no-result toast.
                if(result==null){
                    Toast.makeText(TeamDetailActivity.this, R.string.err_no_result, Toast.LENGTH_LONG).show();
                } else {
                    if(result.size()==0){
                        Toast.makeText(TeamDetailActivity.this, R.string.err_no_result, Toast.LENGTH_LONG).show();
                    } else {
                        // 검색 결과 Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(TeamDetailActivity.this);
                        builder.setTitle(R.string.srch_result);
                        builder.setNegativeButton(R.string.close, null);

                        View view = LayoutInflater.from(TeamDetailActivity.this).inflate(R.layout.lv_list, null);
                        builder.setView(view);
                        final AlertDialog resDialog = builder.create();
                        final List<String> list = new ArrayList<>();

                        for(int i=0; i<result.size(); i++){
                            // Display names come from the column Utils.getNameCol(false) returns,
                            // in result order, so list position equals result position.
                            list.add(result.get(i).get(Utils.getNameCol(false)));
                        }

                        final RecyclerView rv_list = (RecyclerView)view.findViewById(R.id.lv_list);
                        final BasicAdapter adapter = new BasicAdapter(list, LayoutInflater.from(TeamDetailActivity.this), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final DataSet item = result.get(rv_list.getChildLayoutPosition(view));
                                // pref_search true means details were skipped before; the tap
                                // saves the item right away.
                                if(Pref.getBoolean(TeamDetailActivity.this, "pref_search")){
                                    // 아이템 선택 기능
                                    String args[] = {item.get("ITEM_NO"), item.get("NAME_KOR"), pkmNo};
                                    String query = "UPDATE TB_TEAMDETAIL SET PKM_ITEM = ?, PKM_ITEM_TEXT = ? WHERE PKM_NO = ?";
                                    DBMng.executeQuery(TeamDetailActivity.this, query, args);
                                    setPkm();

                                    btn_item.setText(item.get("NAME_KOR"));

                                    resDialog.dismiss();
                                } else {
                                    // 결과 출력
                                    String msg = getString(R.string.item_eng) + " " + item.get("NAME_ENG") + "<br/><br/>";
                                    // Message parts are joined with <br/> since the text goes
                                    // through Utils.fromHtml.
                                    msg = msg + getString(R.string.item_effect) + "<br/>" + item.get("CONTENT") + "<br/><br/>";
                                    msg = msg + getString(R.string.item_confirm);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TeamDetailActivity.this);
                                    builder.setTitle(item.get("NAME_KOR"));
                                    builder.setMessage(Utils.fromHtml(msg));
                                    // The neutral button only stores pref_search; it does not
                                    // choose the item, which takes another tap.
                                    builder.setNeutralButton(R.string.skip_detail, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 다시 안보는 기능 적용
                                            Pref.setBoolean(TeamDetailActivity.this, "pref_search", true);
                                            Toast.makeText(TeamDetailActivity.this, R.string.msg_skip_detail, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.no, null);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 아이템 선택 기능
                                            String args[] = {item.get("ITEM_NO"), item.get("NAME_KOR"), pkmNo};
                                            String query = "UPDATE TB_TEAMDETAIL SET PKM_ITEM = ?, PKM_ITEM_TEXT = ? WHERE PKM_NO = ?";
                                            DBMng.executeQuery(TeamDetailActivity.this, query, args);
                                            setPkm();

                                            btn_item.setText(item.get("NAME_KOR"));

                                            resDialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });


                        rv_list.setAdapter(adapter);
                        rv_list.setLayoutManager(new LinearLayoutManager(TeamDetailActivity.this));
                        Comm.setItemDecorator(rv_list, TeamDetailActivity.this);
                        resDialog.show();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * @param newPkm : 교체 대상
     */
    public void changePkm(DataSet newPkm){
        // 포켓몬 교체 로직 구현
        // INSERT OR REPLACE 쿼리를 이용하여 레벨 외의 수치 초기화하기

        String level = pkm.get("PKM_LEVEL");
        // INSERT OR REPLACE writes a fresh row under the same PKM_NO. On a key conflict SQLite
        // deletes the old row first, so columns not listed, such as the PKM_MOVE ones, are not
        // carried over. The two ability values come from subqueries on the new species' first
        // ability, with its name spliced into the SQL text.
        String insertQuery = "INSERT OR REPLACE INTO TB_TEAMDETAIL (" +
                "  PKM_NO, PKM_POS, PKM_ICON, PKM_LISTNAME, PKM_DEXNO, PKM_NAME, " +
                "  PKM_NATURE, PKM_ABILITY, PKM_ABILITY_TEXT, " +
                "  PKM_SHINY, PKM_LEVEL, PKM_IV_HP, PKM_IV_ATK, PKM_IV_DEF, PKM_IV_SATK, PKM_IV_SDEF, PKM_IV_SPD, " +
                "  PKM_EV_HP, PKM_EV_ATK, PKM_EV_DEF, PKM_EV_SATK, PKM_EV_SDEF, PKM_EV_SPD, " +
                "  PKM_BASE_HP, PKM_BASE_ATK, PKM_BASE_DEF, PKM_BASE_SATK, PKM_BASE_SDEF, PKM_BASE_SPD, " +
                "  PKM_REAL_HP, PKM_REAL_ATK, PKM_REAL_DEF, PKM_REAL_SATK, PKM_REAL_SDEF, PKM_REAL_SPD, " +
                "  PKM_BTN1_BGCOLOR, PKM_BTN2_BGCOLOR, PKM_BTN3_BGCOLOR, PKM_BTN4_BGCOLOR, " +
                "  PKM_BTN1_TEXTCOLOR, PKM_BTN2_TEXTCOLOR, PKM_BTN3_TEXTCOLOR, PKM_BTN4_TEXTCOLOR, " +
                "  PKM_MEMO, PKM_ITEM, PKM_ITEM_TEXT" +
                ") " +
                "VALUES " +
                "(" +
                "?,?,?,?,?,?,?," +
                "(SELECT NO FROM ABILITY WHERE NAME_KOR = (SELECT ABILITY1 FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = '" + newPkm.get("NAME_KOR") + "'))," +
                "(SELECT NAME_KOR FROM ABILITY WHERE NAME_KOR = (SELECT ABILITY1 FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = '" + newPkm.get("NAME_KOR") + "'))," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?" +
                ")";

        // 44 bind values for 46 columns: the ability subqueries take no binds, so after them each
        // index trails the column position by two. PKM_SHINY, the tenth column, is objects[7];
        // PKM_ITEM_TEXT, the last, is objects[43].
        String objects[] = new String[44];

        // Kept from the current row: key, position and team name here, and later level and memo.
        objects[0] = pkmNo;
        objects[1] = pkm.get("PKM_POS");
        objects[2] = newPkm.get("NO");
        objects[3] = pkm.get("PKM_LISTNAME");
        objects[4] = newPkm.get("DEX_NO");
        objects[5] = newPkm.get("NAME_KOR");
        // Nature 0 and shiny "0" reset those settings.
        objects[6] = "0";
        objects[7] = "0";
        // Level is the only stat setting carried over.
        objects[8] = level;
        objects[9] = "31";
        objects[10] = "31";
        objects[11] = "31";
        objects[12] = "31";
        objects[13] = "31";
        objects[14] = "31";
        objects[15] = "0";
        objects[16] = "0";
        objects[17] = "0";
        objects[18] = "0";
        objects[19] = "0";
        objects[20] = "0";
        objects[21] = newPkm.get("H");
        objects[22] = newPkm.get("A");
        objects[23] = newPkm.get("B");
        objects[24] = newPkm.get("C");
        objects[25] = newPkm.get("D");
        objects[26] = newPkm.get("S");
        // Real stats use IV 31, EV 0 and multiplier 1.0, the same values written above, so the row
        // is consistent without a later setCurrentStat(false).
        objects[27] = "" + (int)Comm.getStatHp(newPkm.getInt("H"), 31, 0, Double.parseDouble(level));
        objects[28] = "" + (int)Comm.getStatOther(newPkm.getInt("A"), 31, 0, Double.parseDouble(level), 1.0);
        objects[29] = "" + (int)Comm.getStatOther(newPkm.getInt("B"), 31, 0, Double.parseDouble(level), 1.0);
        objects[30] = "" + (int)Comm.getStatOther(newPkm.getInt("C"), 31, 0, Double.parseDouble(level), 1.0);
        objects[31] = "" + (int)Comm.getStatOther(newPkm.getInt("D"), 31, 0, Double.parseDouble(level), 1.0);
        objects[32] = "" + (int)Comm.getStatOther(newPkm.getInt("S"), 31, 0, Double.parseDouble(level), 1.0);
        // Move buttons get a light grey background and black text.
        objects[33] = String.valueOf(Color.parseColor("#EAEAEA"));
        objects[34] = String.valueOf(Color.parseColor("#EAEAEA"));
        objects[35] = String.valueOf(Color.parseColor("#EAEAEA"));
        objects[36] = String.valueOf(Color.parseColor("#EAEAEA"));
        objects[37] = String.valueOf(Color.BLACK);
        objects[38] = String.valueOf(Color.BLACK);
        objects[39] = String.valueOf(Color.BLACK);
        objects[40] = String.valueOf(Color.BLACK);
        objects[41] = pkm.get("PKM_MEMO");

        // Item number "1" is paired with the item_none text.
        objects[42] = "1";
        objects[43] = getString(R.string.item_none);

        DBMng.executeQuery(this, insertQuery, objects);

        // Reload so pkm describes the new species for the views below.
        setPkm();

        // 사진 변경
        Glide.with(this)
                .load(getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("PKM_ICON"), 3), "drawable", getPackageName()))
                .into(img_pkm);

        // 버튼 이름 변경
        btn_pkm.setText(pkm.get("PKM_NAME"));
        btn_level.setText(getString(R.string.prm_level, pkm.get("PKM_LEVEL")));
        btn_item.setText(getString(R.string.item_none));
        btn_ability.setText(pkm.get("PKM_ABILITY_TEXT"));

        // The move slots are shown empty, in line with the insert listing no move columns.
        for(int i=0; i<4; i++){
            btn_move[i].setText(getString(R.string.prm_selectmove, (i+1)));
        }

        // 스탯 변경
        // 이 때 리스너 끊었다가 다시 부여
        for(int i=0; i<6; i++){
            // All listeners come off while the bars and fields take the new values, so none of the
            // twelve changes is saved or recomputed one by one.
            sb_ev[i].setOnSeekBarChangeListener(null);
            sb_iv[i].setOnSeekBarChangeListener(null);

            et_ev[i].setOnFocusChangeListener(null);
            et_iv[i].setOnFocusChangeListener(null);

            // Text 초기화 문제 방지용 코드
            et_ev[i].removeTextChangedListener(evTextWatcher[i]);
            et_iv[i].removeTextChangedListener(ivTextWatcher[i]);

            sb_ev[i].setProgress(pkm.getInt("PKM_EV_" + statSuffix[i]));
            sb_iv[i].setProgress(pkm.getInt("PKM_IV_" + statSuffix[i]));

            et_ev[i].setText(pkm.get("PKM_EV_" + statSuffix[i]));
            et_iv[i].setText(pkm.get("PKM_IV_" + statSuffix[i]));

            sb_ev[i].setOnSeekBarChangeListener(this);
            sb_iv[i].setOnSeekBarChangeListener(this);

            et_ev[i].setOnFocusChangeListener(this);
            et_iv[i].setOnFocusChangeListener(this);

            // Text 초기화 문제 방지용 코드
            et_ev[i].addTextChangedListener(evTextWatcher[i]);
            et_iv[i].addTextChangedListener(ivTextWatcher[i]);
        }

        // 스탯 업데이트 하기
        setCurrentStat(true);

        // EV 재계산
        setRemainEv();

        // The row was reset to nature 0, not shiny and IVs 31, so the screen follows it.
        spin_nature.setSelection(0);
        tv_shiny.setText(R.string.dex_color_normal);
        setHiddenPower(true);
    }

    /**
     * Loads the memo fresh from the row rather than from pkm, and saves the edited text only on
     * OK.
     */
    public void setMemo(){
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_memo, null);
        final EditText et_memo = (EditText) view.findViewById(R.id.et_memo);

        // 메모를 갖고와 설정
        String query = "SELECT PKM_MEMO FROM TB_TEAMDETAIL WHERE PKM_NO = ?";
        // A missing row leaves the memo field empty.
        DataSet set = DBMng.selectQuery(this, query, new String[]{pkmNo});
        if(set!=null){
            et_memo.setText(set.get("PKM_MEMO"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(R.string.tb_dialog_memo);
        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String query2 = "UPDATE TB_TEAMDETAIL SET PKM_MEMO = ? WHERE PKM_NO = ?";
                // The whole text is saved as typed, empty text included.
                DBMng.executeQuery(TeamDetailActivity.this, query2, new String[]{et_memo.getText().toString(), pkmNo});
                Toast.makeText(TeamDetailActivity.this, R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    /**
     * After confirmation deletes the row, shifts the remaining members of the same team down to
     * close the gap, and closes the screen.
     */
    public void deletePkm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tb_dialog_pkm_delete);
        builder.setMessage(getString(R.string.prm_delete_pkm, pkm.get("PKM_NAME"), pkm.get("PKM_LISTNAME")));
        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 포켓몬 삭제
                String query = "DELETE FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ? AND PKM_NO = ?";
                // pkm still holds the deleted row's data in memory, so its team name and position
                // stay usable below.
                DBMng.executeQuery(TeamDetailActivity.this, query, new String[]{pkm.get("PKM_LISTNAME"), pkmNo});

                // 포지션 재지정
                query = "SELECT PKM_NO, PKM_POS FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ? ORDER BY PKM_POS";
                List<DataSet> list = DBMng.selectQuerys(TeamDetailActivity.this, query, new String[]{pkm.get("PKM_LISTNAME")});

                // 지워지고 저장된 포지션 UPDATE
                if(list != null){
                    // Renumbering starts at the deleted position and relies on positions being
                    // 0-based and contiguous. Example: positions 0 to 5, delete 2; the list is
                    // 0,1,3,4,5, and indices 2 to 4 rewrite 3, 4 and 5 as 2, 3 and 4.
                    for(int i=pkm.getInt("PKM_POS"); i<list.size(); i++){
                        query = "UPDATE TB_TEAMDETAIL SET PKM_POS = ? WHERE PKM_NO = ?";
                        DBMng.executeQuery(TeamDetailActivity.this, query, new String []{String.valueOf(i), list.get(i).get("PKM_NO")});
                    }
                }

                TeamBuilder.getInstance().isCreated = false;
                TeamDetailActivity.this.finish();
            }
        });
        builder.show();

    }

    /**
     * Builds a coverage dialog for the member's damaging moves: per move the defending types it
     * hits for more or less than normal, then the types hit hard by some move and the types no
     * move hits hard.
     */
    public void getCheckRange(){
        // Moves are matched by their stored texts, and category 변화 ones are left out.
        String query = "SELECT NAME_KOR, CATEGORY, TYPE FROM MOVE WHERE CATEGORY != '변화' AND NAME_KOR IN (?,?,?,?)";
        List<DataSet> list = DBMng.selectQuerys(this, query, new String [] {
            pkm.get("PKM_MOVE1_TEXT"), pkm.get("PKM_MOVE2_TEXT"), pkm.get("PKM_MOVE3_TEXT"), pkm.get("PKM_MOVE4_TEXT")
        });

        // A null result ends here with a toast.
        if(list==null){
            Toast.makeText(this, "공격 기술을 하나 이상 설정해야 합니다.", Toast.LENGTH_LONG).show();
            return;
        }

        DataSet strong = new DataSet();
        DataSet ineffective = new DataSet();

        ArrayList<String> strongList = new ArrayList<>();
        ArrayList<String> uncoveredTypes = new ArrayList<>();

        for(int i=0; i<list.size(); i++){
            DataSet set = list.get(i);

            String strongStr = "";
            String ineffectiveStr = "";

            // Each move's type is tested against each single type in Comm.types; above 1 counts as
            // strong, below 1 as weak, exactly 1 as neither.
            for(int j=0; j<Comm.types.length; j++){
                // Comm.getTypeEffect gets the attacking type with "@0" appended and a one-element
                // defender array.
                double val = Comm.getTypeEffect(set.get("TYPE") + "@0", new String[]{Comm.types[j]});
                if(val > 1){
                    strongStr = strongStr + Comm.types[j] + "@";
                    // strongList keeps duplicates when two moves hit the same type; they are
                    // removed further down.
                    strongList.add(Comm.types[j]);
                } else if(1 > val){
                    ineffectiveStr = ineffectiveStr + Comm.types[j] + "@";
                }

            }

            // Types are stored per move name as one '@'-joined string.
            if(!strongStr.equals(""))
                strong.put(set.get("NAME_KOR"), strongStr);

            if(!ineffectiveStr.equals(""))
                ineffective.put(set.get("NAME_KOR"), ineffectiveStr);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_team_checkrange, null);
        TextView tv_step = (TextView)view.findViewById(R.id.tv_step1);
        LinearLayoutCompat ly_step = (LinearLayoutCompat)view.findViewById(R.id.ly_step1);

        // First section: one row per move, with its name and a chip per strong type.
        for(int i=0; i<list.size(); i++) {
            LinearLayout ly_move = new LinearLayout(this);
            ly_move.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ly_move.setOrientation(LinearLayout.HORIZONTAL);
            ly_move.setGravity(Gravity.CENTER);

            TextView tv_move = new TextView(this);
            tv_move.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tv_move.setTypeface(null, Typeface.BOLD);
            tv_move.setGravity(Gravity.CENTER);
            tv_move.setText(list.get(i).get("NAME_KOR"));

            ly_move.addView(tv_move);

            PredicateLayout pl = new PredicateLayout(this);
            pl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

            // Splitting "A@B@" gives A and B, since trailing empties are dropped.
            String typeNames[] = strong.get(list.get(i).get("NAME_KOR")).split("@");

            // 상성 결과가 없을 경우
            if(strong.get(list.get(i).get("NAME_KOR")).length()==0){
                typeNames = new String[]{"없음"};
            }

            for(int j=0; j<typeNames.length; j++){
                TextView tv = new TextView(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 0, 10, 0);

                // Chips take background and text color from Comm.getTypeColor slots 0 and 1.
                int colors[] = Comm.getTypeColor(this, typeNames[j]);
                tv.setBackgroundColor(colors[0]);
                tv.setTextColor(colors[1]);
                tv.setText(typeNames[j]);

                pl.addView(tv);
            }

            ly_move.addView(pl);

            ly_step.addView(ly_move);

        }

        // 중복제거
        ArrayList<String> coveredTypes = new ArrayList<>(new HashSet<>(strongList));

        // The count shown is the number of distinct types in coveredTypes.
        tv_step.setText("견제폭 : 타입 18개 중 " + coveredTypes.size() + "개");

        // 효과가 굉장하지 않은 타입 추가
        for(int i=0; i<Comm.types.length; i++){
            // Linear scan; a type in Comm.types with no match in coveredTypes goes to
            // uncoveredTypes.
            boolean isExist = false;
            for(int j=0; j<coveredTypes.size(); j++){
                Dlog.d(Comm.types[i] + "//" + coveredTypes.get(j));
                if(Comm.types[i].equals(coveredTypes.get(j))){
                    isExist = true;
                    break;
                }
            }

            if(!isExist){
                uncoveredTypes.add(Comm.types[i]);
            }
        }

        // Second section repeats the layout with the weak types.
        ly_step = (LinearLayoutCompat)view.findViewById(R.id.ly_step2);

        for(int i=0; i<list.size(); i++) {
            LinearLayout ly_move = new LinearLayout(this);
            ly_move.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ly_move.setOrientation(LinearLayout.HORIZONTAL);
            ly_move.setGravity(Gravity.CENTER);

            TextView tv_move = new TextView(this);
            tv_move.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tv_move.setTypeface(null, Typeface.BOLD);
            tv_move.setGravity(Gravity.CENTER);
            tv_move.setText(list.get(i).get("NAME_KOR"));

            ly_move.addView(tv_move);

            PredicateLayout pl = new PredicateLayout(this);
            pl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

            // Same split as in the first section, now over the weak types.
            String typeNames[] = ineffective.get(list.get(i).get("NAME_KOR")).split("@");

            // 결과가 없을 경우
            if(ineffective.get(list.get(i).get("NAME_KOR")).length()==0){
                typeNames = new String[]{"없음"};
            }

            for(int j=0; j<typeNames.length; j++){
                TextView tv = new TextView(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 0, 10, 0);

                int colors[] = Comm.getTypeColor(this, typeNames[j]);
                tv.setBackgroundColor(colors[0]);
                tv.setTextColor(colors[1]);
                tv.setText(typeNames[j]);

                pl.addView(tv);
            }

            ly_move.addView(pl);

            ly_step.addView(ly_move);
        }

        // 마무리 작업
        PredicateLayout pl_step3_o = (PredicateLayout)view.findViewById(R.id.pl_step3_o);
        PredicateLayout pl_step3_x = (PredicateLayout)view.findViewById(R.id.pl_step3_x);

        // Empty lists get a single 없음 entry so each section shows at least one chip.
        if(coveredTypes.size()==0){
            coveredTypes.add("없음");
        }

        if(uncoveredTypes.size()==0){
            uncoveredTypes.add("없음");
        }

        // Covered chips go to pl_step3_o, uncovered ones to pl_step3_x.
        for(int i=0; i<coveredTypes.size(); i++){
            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 0, 10, 0);

            int colors[] = Comm.getTypeColor(this, coveredTypes.get(i));
            tv.setBackgroundColor(colors[0]);
            tv.setTextColor(colors[1]);
            tv.setText(coveredTypes.get(i));

            pl_step3_o.addView(tv);
        }

        for(int i=0; i<uncoveredTypes.size(); i++){
            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 0, 10, 0);

            int colors[] = Comm.getTypeColor(this, uncoveredTypes.get(i));
            tv.setBackgroundColor(colors[0]);
            tv.setTextColor(colors[1]);
            tv.setText(uncoveredTypes.get(i));

            pl_step3_x.addView(tv);
        }


        // The view holding all three sections is shown in a dialog with only a close button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("테스트");
        builder.setView(view);
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * Back leaves the screen and clears TeamBuilder's isCreated flag, like the home button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TeamBuilder.getInstance().isCreated = false;
    }

    /**
     * Dispatches taps on the header and move buttons. Level and shiny changes are written here
     * directly; item, ability, member and move choices open dialogs.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_ability:
                abilityDialog();
                break;
            case R.id.btn_item:
                // 아이템 검색
                itemDialog();
                break;
            case R.id.btn_level:
                String level = "";

                // Only "100" switches to 50; any other stored level, such as 50 or 75, becomes
                // 100.
                if(pkm.get("PKM_LEVEL").equals("100")){
                    level = "50";
                } else {
                    level = "100";
                }

                String query = "UPDATE TB_TEAMDETAIL SET PKM_LEVEL = ? WHERE PKM_NO = ?";
                DBMng.executeQuery(TeamDetailActivity.this, query, new String[]{level, pkmNo});
                // Reload before setCurrentStat(false), which reads PKM_LEVEL from pkm and switches
                // the bar scale at 50.
                setPkm();

                // 변경 값 갱신
                setCurrentStat(false);

                btn_level.setText(getString(R.string.prm_level, level));
                break;
            case R.id.btn_pkm:
                // Moving focus to the scroll view takes it from a focused stat field first, so
                // onFocusChange can fill an empty one before the dialog opens.
                sv_main.requestFocus();
                // The argument string tells the shared dialog which screen and slot it serves; its
                // format is read by Comm.
                comm.pkmDialog(this, "teamdetail@1");
                break;
            case R.id.ly_shiny:
                // SHINY 버튼
                String shiny = "";
                // "0" becomes "1"; any other value becomes "0".
                if(pkm.get("PKM_SHINY").equals("0")){
                    shiny = "1";
                } else {
                    shiny = "0";
                }

                String shiny_query = "UPDATE TB_TEAMDETAIL SET PKM_SHINY = ? WHERE PKM_NO = ?";
                DBMng.executeQuery(this, shiny_query, new String[]{shiny, pkmNo});
                setPkm();

                // 포켓몬 이미지 변경
                String shiny_prefix = "";
                // The prefix follows the value just written rather than pkm.
                if(shiny.equals("0")){
                    shiny_prefix = "";
                } else {
                    shiny_prefix = "s_";
                }
                Glide.with(this)
                        .load(getResources().getIdentifier(shiny_prefix + "pkm" + Utils.plusZero(pkm.get("PKM_ICON"), 3), "drawable", getPackageName()))
                        .into(img_pkm);

                if(shiny.equals("0")){
                    tv_shiny.setText(R.string.dex_color_normal);
                } else {
                    tv_shiny.setText(R.string.dex_color_shiny);
                }
                break;
            case R.id.btn_move1:
                sv_main.requestFocus();
                // Each slot passes "team@", its number and PKM_ICON.
                comm.moveDialog(this, "team@1@" + pkm.get("PKM_ICON"));
                break;
            case R.id.btn_move2:
                sv_main.requestFocus();
                comm.moveDialog(this, "team@2@" + pkm.get("PKM_ICON"));
                break;
            case R.id.btn_move3:
                sv_main.requestFocus();
                comm.moveDialog(this, "team@3@" + pkm.get("PKM_ICON"));
                break;
            case R.id.btn_move4:
                sv_main.requestFocus();
                comm.moveDialog(this, "team@4@" + pkm.get("PKM_ICON"));
                break;
        }
    }

    /**
     * Maps each bar to its field and kind; runs for user drags and for programmatic setProgress
     * alike whenever the listener is attached, and saves nothing itself.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch(seekBar.getId()){
            case R.id.sb_ev_0:
                setStatEditTextBySeekBar(et_ev[0], progress, fromUser, "EV");
                break;
            case R.id.sb_ev_1:
                setStatEditTextBySeekBar(et_ev[1], progress, fromUser, "EV");
                break;
            case R.id.sb_ev_2:
                setStatEditTextBySeekBar(et_ev[2], progress, fromUser, "EV");
                break;
            case R.id.sb_ev_3:
                setStatEditTextBySeekBar(et_ev[3], progress, fromUser, "EV");
                break;
            case R.id.sb_ev_4:
                setStatEditTextBySeekBar(et_ev[4], progress, fromUser, "EV");
                break;
            case R.id.sb_ev_5:
                setStatEditTextBySeekBar(et_ev[5], progress, fromUser, "EV");
                break;
            case R.id.sb_iv_0:
                setStatEditTextBySeekBar(et_iv[0], progress, fromUser, "IV");
                break;
            case R.id.sb_iv_1:
                setStatEditTextBySeekBar(et_iv[1], progress, fromUser, "IV");
                break;
            case R.id.sb_iv_2:
                setStatEditTextBySeekBar(et_iv[2], progress, fromUser, "IV");
                break;
            case R.id.sb_iv_3:
                setStatEditTextBySeekBar(et_iv[3], progress, fromUser, "IV");
                break;
            case R.id.sb_iv_4:
                setStatEditTextBySeekBar(et_iv[4], progress, fromUser, "IV");
                break;
            case R.id.sb_iv_5:
                setStatEditTextBySeekBar(et_iv[5], progress, fromUser, "IV");
                break;
        }
    }

    /**
     * Nothing happens when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only a finished touch saves, so a drag writes once instead of once per step, and
     * programmatic setProgress never saves through here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch(seekBar.getId()){
            case R.id.sb_ev_0:
                updateStatBySeekBar(seekBar, "EV", 0);
                break;
            case R.id.sb_ev_1:
                updateStatBySeekBar(seekBar, "EV", 1);
                break;
            case R.id.sb_ev_2:
                updateStatBySeekBar(seekBar, "EV", 2);
                break;
            case R.id.sb_ev_3:
                updateStatBySeekBar(seekBar, "EV", 3);
                break;
            case R.id.sb_ev_4:
                updateStatBySeekBar(seekBar, "EV", 4);
                break;
            case R.id.sb_ev_5:
                updateStatBySeekBar(seekBar, "EV", 5);
                break;
            case R.id.sb_iv_0:
                updateStatBySeekBar(seekBar, "IV", 0);
                break;
            case R.id.sb_iv_1:
                updateStatBySeekBar(seekBar, "IV", 1);
                break;
            case R.id.sb_iv_2:
                updateStatBySeekBar(seekBar, "IV", 2);
                break;
            case R.id.sb_iv_3:
                updateStatBySeekBar(seekBar, "IV", 3);
                break;
            case R.id.sb_iv_4:
                updateStatBySeekBar(seekBar, "IV", 4);
                break;
            case R.id.sb_iv_5:
                updateStatBySeekBar(seekBar, "IV", 5);
                break;
        }
    }

    /**
     * Registered only on the twelve stat fields, so the cast holds. A field left empty gets the
     * v_zero string, and that setText runs the field's watcher with no tag, which saves the value.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(!hasFocus){
            // focus was lost
            EditText et = (EditText)view;
            // A field that still has text is left as is; its value was already handled by the
            // watcher while typing.
            if(et.getText().toString().equals("")){
                et.setText(R.string.v_zero);
            }
        }
    }

    /**
     * Handles both spinners. The nature spinner saves its position and recomputes stats. The
     * easy-stat spinner applies a preset: a nature, an EV spread and, for two presets, a speed IV
     * of 0, all written in one UPDATE.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 초기 세팅 시 작동하는 스피너 선택 이벤트를 막음.
        if(spinnerStopper<=1){
            // The first two callbacks, counted across both spinners, only raise the counter;
            // handling starts with the third.
            spinnerStopper++;
        } else {
            // evResult is in statSuffix order; ivSpdClause stays empty unless a preset also sets
            // the speed IV.
            int evResult[] = new int[6];
            String ivSpdClause = "";
            switch(parent.getId()){
                case R.id.spin_nature:
                    // 성격 : int
                    String query = "UPDATE TB_TEAMDETAIL SET PKM_NATURE = ? WHERE PKM_NO = ?";
                    // No setPkm is needed first: setCurrentStat takes the nature from the spinner
                    // and the rest of pkm is unchanged.
                    DBMng.executeQuery(this, query, new String []{String.valueOf(position), pkmNo});

                    // 스탯 계산
                    setCurrentStat(false);
                    break;

                case R.id.spin_easystat:
                    // 스피너를 맨 처음 선택하는 경우는 처리하지 않음
                    if(position!=0){
                        // Detaching spin_nature keeps the preset's setSelection from saving the
                        // nature separately; the single UPDATE below stores it.
                        spin_nature.setOnItemSelectedListener(null);

                        // 리스너를 모두 해제
                        for(int i=0; i<6; i++){
                            // With all stat listeners off, the preset can set twelve views without
                            // triggering per-field saves and recomputes.
                            sb_iv[i].setOnSeekBarChangeListener(null);
                            et_iv[i].setOnFocusChangeListener(null);
                            et_iv[i].removeTextChangedListener(ivTextWatcher[i]);

                            sb_ev[i].setOnSeekBarChangeListener(null);
                            et_ev[i].setOnFocusChangeListener(null);
                            et_ev[i].removeTextChangedListener(evTextWatcher[i]);
                        }

                        // 배열에 담아두고 한 번에 적용시키기
                        switch (position) {
                            case 2:
                                // Every preset spreads exactly 510 EV, two 252s and a 6, so the
                                // remaining total becomes 0. This one picks nature 1 and puts 252
                                // into ATK and SPD.
                                spin_nature.setSelection(1, false);

                                evResult[0] = 0;
                                evResult[1] = 252;
                                evResult[2] = 0;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 252;
                                break;
                            case 3:
                                spin_nature.setSelection(1, false);

                                evResult[0] = 252;
                                evResult[1] = 252;
                                evResult[2] = 0;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 0;
                                break;
                            case 4:
                                // 배틀지향 : 노력치 전용
                                spin_nature.setSelection(4, false);

                                evResult[0] = 252;
                                evResult[1] = 252;
                                evResult[2] = 0;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 0;

                                // SPD IV도 0으로 자동설정
                                ivSpdClause = ", PKM_IV_SPD = 0";
                                // The speed IV view is set here because its listeners are off; the
                                // database value comes from ivSpdClause.
                                et_iv[5].setText(R.string.v_zero);
                                sb_iv[5].setProgress(0);

                                break;
                            case 5:
                                // 특방
                                spin_nature.setSelection(17, false);

                                evResult[0] = 0;
                                evResult[1] = 0;
                                evResult[2] = 0;
                                evResult[3] = 252;
                                evResult[4] = 6;
                                evResult[5] = 252;

                                break;
                            case 6:
                                // 부방형, 옹호형
                                spin_nature.setSelection(9, false);

                                evResult[0] = 0;
                                evResult[1] = 0;
                                evResult[2] = 0;
                                evResult[3] = 252;
                                evResult[4] = 6;
                                evResult[5] = 252;

                                break;
                            case 7:
                                // 레애치
                                spin_nature.setSelection(9, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 0;
                                evResult[3] = 252;
                                evResult[4] = 6;
                                evResult[5] = 0;

                                break;
                            case 8:
                                // 날씨볼
                                spin_nature.setSelection(12, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 0;
                                evResult[3] = 252;
                                evResult[4] = 6;
                                evResult[5] = 0;

                                // 날씨볼의 경우 바로 SPD IV를 자동으로 구성해 줌
                                ivSpdClause = ", PKM_IV_SPD = 0";
                                // As in the other speed-IV preset, the view is set while its
                                // listeners are off.
                                et_iv[5].setText(R.string.v_zero);
                                sb_iv[5].setProgress(0);
                                break;
                            case 9:
                                // 명추복
                                spin_nature.setSelection(6, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 252;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 0;
                                break;
                            case 10:
                                // 레산추
                                spin_nature.setSelection(5, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 252;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 0;
                                break;
                            case 11:
                                // 입수
                                spin_nature.setSelection(15, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 6;
                                evResult[3] = 0;
                                evResult[4] = 252;
                                evResult[5] = 0;
                                break;
                            case 12:
                                // 공순게타
                                spin_nature.setSelection(13, false);

                                evResult[0] = 252;
                                evResult[1] = 0;
                                evResult[2] = 6;
                                evResult[3] = 0;
                                evResult[4] = 252;
                                evResult[5] = 0;
                                break;
                            default:
                                // 총공
                                spin_nature.setSelection(19, false);

                                // Position 1 and any position above 12 fall here: nature 19 with
                                // 252 in ATK and SPD.
                                evResult[0] = 0;
                                evResult[1] = 252;
                                evResult[2] = 0;
                                evResult[3] = 0;
                                evResult[4] = 6;
                                evResult[5] = 252;
                                break;
                        }

                        // View Update
                        for(int i=0; i<evResult.length; i++){
                            // Bars and fields take the preset while still detached; listeners
                            // return only afterwards, so these values stay unsaved until the
                            // UPDATE below.
                            sb_ev[i].setProgress(evResult[i]);
                            et_ev[i].setText(String.valueOf(evResult[i]));

                            sb_iv[i].setOnSeekBarChangeListener(TeamDetailActivity.this);
                            et_iv[i].setOnFocusChangeListener(TeamDetailActivity.this);
                            et_iv[i].addTextChangedListener(ivTextWatcher[i]);

                            sb_ev[i].setOnSeekBarChangeListener(TeamDetailActivity.this);
                            et_ev[i].setOnFocusChangeListener(TeamDetailActivity.this);
                            et_ev[i].addTextChangedListener(evTextWatcher[i]);
                        }

                        // 다시 스피너 리스너 할당
                        spin_nature.setOnItemSelectedListener(TeamDetailActivity.this);

                        // 성격 스피너 자리값을 그대로 넣어줌
                        if(ivSpdClause.equals("")){
                            // Both branches bind the same eight values; ivSpdClause is literal SQL
                            // with no placeholder, so only the SQL text differs. The nature is
                            // read back from the spinner after setSelection.
                            DBMng.executeQuery(this, "UPDATE TB_TEAMDETAIL " +
                                            " SET PKM_NATURE  = ? " +
                                            "   , PKM_EV_HP   = ? " +
                                            "   , PKM_EV_ATK  = ? " +
                                            "   , PKM_EV_DEF  = ? " +
                                            "   , PKM_EV_SATK = ? " +
                                            "   , PKM_EV_SDEF = ? " +
                                            "   , PKM_EV_SPD  = ? " +
                                            " WHERE PKM_NO = ?",
                                    new String []{
                                            String.valueOf(spin_nature.getSelectedItemPosition()),
                                            String.valueOf(evResult[0]), String.valueOf(evResult[1]), String.valueOf(evResult[2]),
                                            String.valueOf(evResult[3]), String.valueOf(evResult[4]), String.valueOf(evResult[5]),
                                            pkmNo});
                        } else {
                            DBMng.executeQuery(this, "UPDATE TB_TEAMDETAIL " +
                                            " SET PKM_NATURE  = ? " +
                                            "   , PKM_EV_HP   = ? " +
                                            "   , PKM_EV_ATK  = ? " +
                                            "   , PKM_EV_DEF  = ? " +
                                            "   , PKM_EV_SATK = ? " +
                                            "   , PKM_EV_SDEF = ? " +
                                            "   , PKM_EV_SPD  = ? " + ivSpdClause +
                                            " WHERE PKM_NO = ?",
                                    new String []{
                                            String.valueOf(spin_nature.getSelectedItemPosition()),
                                            String.valueOf(evResult[0]), String.valueOf(evResult[1]), String.valueOf(evResult[2]),
                                            String.valueOf(evResult[3]), String.valueOf(evResult[4]), String.valueOf(evResult[5]),
                                            pkmNo});
                        }

                        // A preset that set the speed IV renames a hidden-power move, as a typed IV does.
                        if(!ivSpdClause.equals("")) setHiddenPower(false);

                        // Reload after the UPDATE and any rename, since setCurrentStat(false)
                        // reads the new EVs from pkm; setRemainEv then reads the new field texts.
                        setPkm();
                        setCurrentStat(false);
                        setRemainEv();
                    }
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * One instance per stat field; it routes each text change to setStatSeekBarByEditText with the
     * matching bar, kind and index.
     */
    public class VTextWatcher implements TextWatcher {
        private View v;

        public VTextWatcher(View v){
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 태그가 없을 때만 DB에 반영
            boolean shouldSave = false;

            // No tag means the change came from typing or from a setText made without a tag, such
            // as in onFocusChange; the USER tag set during a drag suppresses the save.
            if(v.getTag()==null){
                shouldSave = true;
            }

            switch (v.getId()) {
                // Text Listener for UI / DB Update
                case R.id.et_ev_0: setStatSeekBarByEditText(et_ev[0], sb_ev[0], "EV", 0, shouldSave); break;
                case R.id.et_iv_0: setStatSeekBarByEditText(et_iv[0], sb_iv[0], "IV", 0, shouldSave); break;
                case R.id.et_ev_1: setStatSeekBarByEditText(et_ev[1], sb_ev[1], "EV", 1, shouldSave); break;
                case R.id.et_iv_1: setStatSeekBarByEditText(et_iv[1], sb_iv[1], "IV", 1, shouldSave); break;
                case R.id.et_ev_2: setStatSeekBarByEditText(et_ev[2], sb_ev[2], "EV", 2, shouldSave); break;
                case R.id.et_iv_2: setStatSeekBarByEditText(et_iv[2], sb_iv[2], "IV", 2, shouldSave); break;
                case R.id.et_ev_3: setStatSeekBarByEditText(et_ev[3], sb_ev[3], "EV", 3, shouldSave); break;
                case R.id.et_iv_3: setStatSeekBarByEditText(et_iv[3], sb_iv[3], "IV", 3, shouldSave); break;
                case R.id.et_ev_4: setStatSeekBarByEditText(et_ev[4], sb_ev[4], "EV", 4, shouldSave); break;
                case R.id.et_iv_4: setStatSeekBarByEditText(et_iv[4], sb_iv[4], "IV", 4, shouldSave); break;
                case R.id.et_ev_5: setStatSeekBarByEditText(et_ev[5], sb_ev[5], "EV", 5, shouldSave); break;
                case R.id.et_iv_5: setStatSeekBarByEditText(et_iv[5], sb_iv[5], "IV", 5, shouldSave); break;
            }
        }
    }
}
