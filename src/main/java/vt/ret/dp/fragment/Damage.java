/*
 * Runs a damage calculator screen. onCreateView binds the attacker, move, defender and battle
 * widgets and fills the level, IV and EV fields from preferences. The calculate button runs
 * proteanDialog, then beforeCalc, then specialMoveDialog when extra input is needed, and ends in
 * doCalc. doCalc reads every widget plus the attacker and defender DataSets held in comm, chains
 * modifiers in 4096ths through addMod and chainMods, builds 16 normal and 16 critical rolls, and
 * passes a positional list of strings to comm.dmgDialog. currentWeather and currentField are
 * shared state set by onItemSelected and read in doCalc, while the save, load and instance-state
 * methods copy widget values out and back in.
 */
package vt.ret.dp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import vt.ret.dp.R;
import vt.ret.dp.common.Choseong;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;
import vt.ret.dp.view.KrAutoCompleteTextView;
import vt.ret.dp.view.LCSpinner;

/**
 * Fragment for the damage calculator.
 * <p>
 * Holds the attacker inputs, the move inputs, the defender inputs and the battle conditions,
 * and calculates the damage rolls with btn_calc.
 */
public class Damage extends Fragment implements
        View.OnClickListener,
        Spinner.OnItemSelectedListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static Damage instance;

    /**
     * Builds the fragment lazily on first use and hands back the same object afterwards.
     */
    public static Damage getInstance() {
        if (instance == null) {
            instance = new Damage();
        }
        return instance;
    }

    /**
     * comm holds the selected attacker and defender DataSets that sideChange, doCalc, the save
     * handlers and the state callbacks read and replace; it also supplies the dialogs and text
     * helpers used here.
     */
    Comm comm = new Comm();
    /**
     * cs attaches and detaches the watcher that feeds et_move from the movelist_atk array.
     */
    Choseong cs = new Choseong();

    /** AttackPower */
    /** Base */
    public TextView tv_atk_pkm;
    /**
     * Shows the attacker icon through Glide and, like tv_atk_pkm, opens the attacker search dialog
     * when clicked.
     */
    public ImageView btn_atk_srch;
    EditText et_atk_level;
    EditText et_atk_iv;
    EditText et_atk_ev;
    LCSpinner spin_atk_nature;
    LCSpinner spin_atk_ab;
    LCSpinner spin_atk_item;
    /**
     * Its position indexes vals_rank for the attacking stats; onCreateView and a new loadAtkPkm
     * both reset it to position 6.
     */
    LCSpinner spin_atk_rank;

    Button btn_atk_save;
    Button btn_atk_load;

    /**
     * When rb_zmove is checked, beforeCalc and doCalc read the POW_Z and BASE_Z columns instead of
     * POW and the name column.
     */
    RadioGroup rg_zmove;
    RadioButton rb_normal, rb_zmove;

    /**
     * Parallel arrays parsed in onCreateView from "label@value" resource entries: the str arrays
     * keep the labels and the vals arrays the numbers. A spinner's selected position indexes the
     * vals array, so each spinner array must list its entries in the same order as its value
     * array.
     */
    String[] str_nature, str_rank;
    double[] vals_nature, vals_rank;

    /** External Move */
    public KrAutoCompleteTextView et_move;
    ImageButton btn_move_srch;
    /**
     * doCalc maps position 0 to 2.0, position 1 to 1.5 and position 3 to 0.5, and adds nothing for
     * position 2, which onCreateView selects by default.
     */
    Spinner spin_addpow;
    CheckBox cb_atk_burn;
    CheckBox cb_atk_help;
    CheckBox cb_atk_fg;
    CheckBox cb_atk_charge;
    CheckBox cb_atk_mefirst;
    CheckBox cb_atk_conversion;
    /**
     * When checked, doCalc rebuilds the attacking stats from the attacker's defensive base stats,
     * and adds a label to the final modifier text.
     */
    CheckBox cb_atk_powertrick;

    /**
     * Position 1 or 2 adds ghost or grass as the attacker's third type, and position 3 makes the
     * attacker pure water; see the switch in doCalc.
     */
    LCSpinner spin_atk_type_change;

    /** DefPower */
    public TextView tv_def_pkm;
    public ImageView btn_def_srch;
    EditText et_def_level;
    EditText et_def_h_iv;
    EditText et_def_h_ev;
    EditText et_def_b_iv;
    EditText et_def_b_ev;
    LCSpinner spin_def_nature;
    LCSpinner spin_def_ab;
    LCSpinner spin_def_item;
    LCSpinner spin_def_rank;

    Button btn_def_save;
    Button btn_def_load;

    CheckBox cb_def_friend;
    /**
     * Only one wall box is visible at a time. onCheckedChanged swaps them with the battle mode,
     * and the save handler stores both as one value: 1 for single, 2 for double, 0 for neither.
     */
    CheckBox cb_def_wall_single;
    CheckBox cb_def_wall_double;
    CheckBox cb_def_fg;
    CheckBox cb_def_zmove;
    LCSpinner spin_def_type_change;

    /** Battle */
    LCSpinner spin_weather;
    LCSpinner spin_field;
    LCSpinner spin_aura;
    /**
     * The checked button decides whether ISWIDE moves get the 0.75 spread factor and which wall
     * box is shown.
     */
    RadioGroup rg_battle;
    RadioButton rb_single, rb_double;

    // modifiers in 4096ths
    final int M1000 = 4096; // 1.0
    final int M1100 = 4505; // 1.1
    final int M1200 = 4915; // 1.2
    final int M1250 = 5120; // 1.25
    final int M1300 = 5325; // 1.3
    final int M1330 = 5447; // 1.33
    final int M1500 = 6144; // 1.5
    final int M2000 = 8192; // 2.0
    final int M0750 = 3072; // 0.75
    final int M0660 = 2732; // 0.66
    final int M0500 = 2048; // 0.5
    final int M0250 = 1024; // 0.25

    /**
     * Mirrors of the spin_weather and spin_field positions, kept current by onItemSelected;
     * position 0 matches none of the constants below.
     */
    int currentWeather = 0;
    int currentField = 0;

    /**
     * These are spinner positions, not bit flags: doCalc compares them with ==, and the weather
     * ball branch also relies on their order.
     */
    public final int WEATHER_WIND = 0x1;
    public final int WEATHER_SAND = 0x2;
    public final int WEATHER_RAIN = 0x3;
    public final int WEATHER_SNOW = 0x4;
    public final int WEATHER_SUNNY = 0x5;
    /**
     * Positions of spin_field; beforeCalc indexes a five-name array by the same position.
     */
    public final int FIELD_ELECTRIC = 0x1;
    public final int FIELD_PSYCHIC = 0x2;
    public final int FIELD_MIST = 0x3;
    public final int FIELD_GRASS = 0x4;

    /**
     * Move categories: a CATEGORY value equal to the physical string gives TYPE_PHYSICAL, and
     * every other value counts as TYPE_SPECIAL.
     */
    public final int TYPE_PHYSICAL = 0x1;
    public final int TYPE_SPECIAL = 0x2;

    /**
     * Binds every widget to its field and listener, sets default selections, parses the nature and
     * rank value arrays, and seeds level, IV and EV text from preferences. doCalc, the save
     * handlers and the state callbacks use these fields, so they can only run after this view
     * exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_damage, container, false);

        /** module attacker base */
        et_atk_level = (EditText) rootView.findViewById(R.id.et_atk_level);
        tv_atk_pkm = (TextView) rootView.findViewById(R.id.tv_atk_pkm);
        et_atk_iv = (EditText) rootView.findViewById(R.id.et_atk_iv);
        et_atk_ev = (EditText) rootView.findViewById(R.id.et_atk_ev);
        spin_atk_nature = (LCSpinner) rootView.findViewById(R.id.spin_atk_nature);
        spin_atk_ab = (LCSpinner) rootView.findViewById(R.id.spin_atk_ab);
        spin_atk_item = (LCSpinner) rootView.findViewById(R.id.spin_atk_item);
        spin_atk_rank = (LCSpinner) rootView.findViewById(R.id.spin_atk_rank);
        btn_atk_srch = (ImageView) rootView.findViewById(R.id.btn_atk_srch);
        btn_atk_save = (Button) rootView.findViewById(R.id.btn_atk_save);
        btn_atk_load = (Button) rootView.findViewById(R.id.btn_atk_load);

        // The name text and the icon open the same attacker search dialog through onClick.
        tv_atk_pkm.setOnClickListener(this);
        btn_atk_srch.setOnClickListener(this);
        btn_atk_save.setOnClickListener(this);
        btn_atk_load.setOnClickListener(this);

        // Each spinner gets a long-click handler from Comm with its entry array and a key string;
        // the spin_nature and spin_type_change keys are shared by the attacker and defender
        // spinners.
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_nature, R.array.nature_simple, "spin_nature");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_ab, R.array.atk_ab, "spin_atk_ab");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_item, R.array.atk_item, "spin_atk_item");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_rank, R.array.rank, "spin_atk_rank");

        // Default rank position; loadAtkPkm with isNew resets the spinner to the same position 6.
        spin_atk_rank.setSelection(6);

        /** module attacker move */
        et_move = (KrAutoCompleteTextView) rootView.findViewById(R.id.et_move_srch);
        spin_addpow = (Spinner) rootView.findViewById(R.id.spin_atk_addpow);
        btn_move_srch = (ImageButton) rootView.findViewById(R.id.btn_move_srch);
        rg_zmove = (RadioGroup) rootView.findViewById(R.id.rg_zmove);
        rb_normal = (RadioButton) rootView.findViewById(R.id.rb_normal);
        rb_zmove = (RadioButton) rootView.findViewById(R.id.rb_zmove);
        // Position 2 is the entry for which doCalc's power switch adds no modifier.
        spin_addpow.setSelection(2);
        btn_move_srch.setOnClickListener(this);

        /** module attacker status */
        cb_atk_burn = (CheckBox) rootView.findViewById(R.id.cb_atk_burn);
        cb_atk_help = (CheckBox) rootView.findViewById(R.id.cb_atk_help);
        cb_atk_charge = (CheckBox) rootView.findViewById(R.id.cb_atk_charge);
        cb_atk_mefirst = (CheckBox) rootView.findViewById(R.id.cb_atk_mefirst);
        cb_atk_fg = (CheckBox) rootView.findViewById(R.id.cb_atk_fg);
        cb_atk_conversion = (CheckBox) rootView.findViewById(R.id.cb_atk_conversion);
        cb_atk_powertrick = (CheckBox) rootView.findViewById(R.id.cb_atk_powertrick);
        spin_atk_type_change = (LCSpinner) rootView.findViewById(R.id.spin_atk_type_change);
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_type_change, R.array.type_change, "spin_type_change");

        // Only shows a notice when the box becomes checked; the stat swap itself happens in
        // doCalc, which reads the box at calculation time.
        cb_atk_powertrick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getActivity(), "공격 포켓몬의 방어는 Step 1의 성격, 개체값, 노력치를 이용하여 계산됩니다.", Toast.LENGTH_LONG).show();
                }
            }
        });

        /** module defender base */
        et_def_level = (EditText) rootView.findViewById(R.id.et_def_level);
        tv_def_pkm = (TextView) rootView.findViewById(R.id.tv_def_pkm);
        et_def_h_iv = (EditText) rootView.findViewById(R.id.et_def_hp_iv);
        et_def_h_ev = (EditText) rootView.findViewById(R.id.et_def_hp_ev);
        et_def_b_iv = (EditText) rootView.findViewById(R.id.et_def_def_iv);
        et_def_b_ev = (EditText) rootView.findViewById(R.id.et_def_def_ev);
        spin_def_nature = (LCSpinner) rootView.findViewById(R.id.spin_def_nature);
        spin_def_ab = (LCSpinner) rootView.findViewById(R.id.spin_def_ab);
        spin_def_item = (LCSpinner) rootView.findViewById(R.id.spin_def_item);
        spin_def_rank = (LCSpinner) rootView.findViewById(R.id.spin_def_rank);
        btn_def_srch = (ImageView) rootView.findViewById(R.id.btn_def_srch);
        btn_def_save = (Button) rootView.findViewById(R.id.btn_def_save);
        btn_def_load = (Button) rootView.findViewById(R.id.btn_def_load);

        tv_def_pkm.setOnClickListener(this);
        btn_def_srch.setOnClickListener(this);
        btn_def_save.setOnClickListener(this);
        btn_def_load.setOnClickListener(this);

        comm.setSpinnerLongClickListener(getActivity(), spin_def_nature, R.array.nature_simple, "spin_nature");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_ab, R.array.def_ab, "spin_def_ab");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_item, R.array.def_item, "spin_def_item");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_rank, R.array.rank, "spin_def_rank");

        // Same default rank position as the attacker side; loadDefPkm with isNew resets it the
        // same way.
        spin_def_rank.setSelection(6);

        /** module defender status */
        cb_def_friend = (CheckBox) rootView.findViewById(R.id.cb_def_friend);
        cb_def_wall_single = (CheckBox) rootView.findViewById(R.id.cb_def_wall_single);
        cb_def_wall_double = (CheckBox) rootView.findViewById(R.id.cb_def_wall_double);
        cb_def_fg = (CheckBox) rootView.findViewById(R.id.cb_def_fg);
        spin_def_type_change = (LCSpinner) rootView.findViewById(R.id.spin_def_type_change);
        cb_def_zmove = (CheckBox) rootView.findViewById(R.id.cb_def_zmove);

        comm.setSpinnerLongClickListener(getActivity(), spin_def_type_change, R.array.type_change, "spin_type_change");

        /** module battle */
        spin_weather = (LCSpinner) rootView.findViewById(R.id.spin_weather);
        spin_field = (LCSpinner) rootView.findViewById(R.id.spin_field);
        spin_aura = (LCSpinner) rootView.findViewById(R.id.spin_aura);
        rg_battle = (RadioGroup) rootView.findViewById(R.id.rg_battle);
        rb_single = (RadioButton) rootView.findViewById(R.id.rb_single);
        rb_double = (RadioButton) rootView.findViewById(R.id.rb_double);

        // Only the weather and field spinners report selections to this fragment, keeping
        // currentWeather and currentField current; spin_aura is read directly in doCalc.
        spin_weather.setOnItemSelectedListener(this);
        spin_field.setOnItemSelectedListener(this);
        // rg_battle's listener moves a checked wall between the single and double boxes when the
        // battle mode changes.
        rg_battle.setOnCheckedChangeListener(this);

        comm.setSpinnerLongClickListener(getActivity(), spin_weather, R.array.weathers, "spin_weather");
        comm.setSpinnerLongClickListener(getActivity(), spin_field, R.array.fields, "spin_field");
        comm.setSpinnerLongClickListener(getActivity(), spin_aura, R.array.auras, "spin_aura");

        // btn_calc starts the chain proteanDialog, beforeCalc, doCalc.
        btn_calc = (Button) rootView.findViewById(R.id.btn_calc);
        btn_calc.setOnClickListener(this);

        // Each entry is split at "@": the label goes back into str_nature and the number is parsed
        // into vals_nature. An entry without "@" or with a non-number after it throws here, while
        // the view is being created.
        str_nature = Utils.getStrArr(getActivity(), R.array.nature_simple_value);
        vals_nature = new double[str_nature.length];
        for(int i = 0; i < vals_nature.length; i++) {
            String[] split = str_nature[i].split("@");
            str_nature[i] = split[0];
            vals_nature[i] = Double.parseDouble(split[1]);
        }

        // Rank values are parsed the same way and are indexed by both spin_atk_rank and
        // spin_def_rank.
        str_rank = Utils.getStrArr(getActivity(), R.array.rank_value);
        vals_rank = new double[str_rank.length];
        for(int i = 0; i < vals_rank.length; i++) {
            String[] split = str_rank[i].split("@");
            str_rank[i] = split[0];
            vals_rank[i] = Double.parseDouble(split[1]);
        }

        // Attaches the move-name watcher; onActivityCreated removes it and attaches it again
        // around restoring the move text.
        cs.addChoseongWatcher(getActivity(), et_move, Utils.getStrArr(getActivity(), R.array.movelist_atk));

        // Fields start from the pref_level, pref_iv and pref_ev preferences; doCalc passes the
        // same preferences as fallbacks when it refills empty fields.
        et_atk_level.setText(Pref.getString(getActivity(), "pref_level"));
        et_def_level.setText(Pref.getString(getActivity(), "pref_level"));
        et_atk_iv.setText(Pref.getString(getActivity(), "pref_iv"));
        et_def_h_iv.setText(Pref.getString(getActivity(), "pref_iv"));
        et_def_b_iv.setText(Pref.getString(getActivity(), "pref_iv"));
        et_atk_ev.setText(Pref.getString(getActivity(), "pref_ev"));
        et_def_h_ev.setText(Pref.getString(getActivity(), "pref_ev"));
        et_def_b_ev.setText(Pref.getString(getActivity(), "pref_ev"));

        return rootView;
    }


    /**
     * Declared here but assigned in onCreateView like the other widgets.
     */
    Button btn_calc;

    /**
     * swap attacker and defender
     */
    public void sideChange() {
        // Swaps only the two DataSets held in comm; level, IV, EV, nature and every other widget
        // stay on their side. A side left without a DataSet shows the select text and a
        // placeholder icon.
        DataSet tmpA = comm.getPkmDef();
        comm.setPkmDef(comm.getPkmAtk());
        comm.setPkmAtk(tmpA);

        tv_atk_pkm.setText(comm.getPkmAtk() == null ? getString(R.string.select) : comm.getPkmAtk().get(Utils.getNameCol(false)));
        tv_def_pkm.setText(comm.getPkmDef() == null ? getString(R.string.select) : comm.getPkmDef().get(Utils.getNameCol(false)));
        Glide.with(getActivity()).load(comm.getPkmAtk() != null ? Utils.getIcon(getActivity(), comm.getPkmAtk().get("NO"), false) : R.drawable.ic_help_outline_black_24dp).into(btn_atk_srch);
        Glide.with(getActivity()).load(comm.getPkmDef() != null ? Utils.getIcon(getActivity(), comm.getPkmDef().get("NO"), false) : R.drawable.ic_help_outline_black_24dp).into(btn_def_srch);
        btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * apply preset EV and nature values chosen from the menu
     * @param resId menu item id
     */
    public void setEasyStat(int resId) {
        // Presets touch only EV text and the nature position: menu_damage_0 to 2 set the attacker,
        // 3 to 5 set the defender, and other ids do nothing.
        switch (resId) {
            case R.id.menu_damage_0:
                et_atk_ev.setText(R.string.v_zero);
                spin_atk_nature.setSelection(0);
                break;
            case R.id.menu_damage_1:
                et_atk_ev.setText(R.string.v_ev);
                spin_atk_nature.setSelection(0);
                break;
            case R.id.menu_damage_2:
                et_atk_ev.setText(R.string.v_ev);
                spin_atk_nature.setSelection(1);
                break;
            case R.id.menu_damage_3:
                et_def_h_ev.setText(R.string.v_zero);
                et_def_b_ev.setText(R.string.v_zero);
                spin_def_nature.setSelection(0);
                break;
            case R.id.menu_damage_4:
                et_def_h_ev.setText(R.string.v_ev);
                et_def_b_ev.setText(R.string.v_zero);
                spin_def_nature.setSelection(0);
                break;
            case R.id.menu_damage_5:
                et_def_h_ev.setText(R.string.v_ev);
                et_def_b_ev.setText(R.string.v_ev);
                spin_def_nature.setSelection(1);
                break;
            default:
                break;
        }
    }

    /**
     * do calculate by input values
     */
    public void doCalc(DataSet moveSet, ArrayList<Integer> addin, String transformType) {
        // 공격포켓몬이 입력되지 않을 경우 기본값으로 값 설정
        if(comm.getPkmAtk() == null) {
            // A missing side falls back to comm.getMew's data so the stat lookups below never see
            // null. The fallback is stored in comm and stays selected after this call.
            comm.setPkmAtk(comm.getMew(getActivity()));
            // The name shows the pkm_auto text and the icon a fixed drawable, so the result can be
            // read as calculated with the fallback DataSet.
            tv_atk_pkm.setText(R.string.pkm_auto);
            Glide.with(getActivity()).load(R.drawable.pkm166).into(btn_atk_srch);
            btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // 방어포켓몬이 입력되지 않을 경우 기본값으로 값 설정
        if(comm.getPkmDef() == null) {
            comm.setPkmDef(comm.getMew(getActivity()));
            tv_def_pkm.setText(R.string.pkm_auto);
            Glide.with(getActivity()).load(R.drawable.pkm166).into(btn_def_srch);
            btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // 값 입력 여부 확인
        Utils.setEditTextDefaultValue(getActivity(), et_atk_level, Pref.getString(getActivity(), "pref_level"), R.string.v_lv100);
        Utils.setEditTextDefaultValue(getActivity(), et_def_level, Pref.getString(getActivity(), "pref_level"), R.string.v_lv100);
        Utils.setEditTextDefaultValue(getActivity(), et_atk_iv, Pref.getString(getActivity(), "pref_iv"), R.string.v_iv);
        Utils.setEditTextDefaultValue(getActivity(), et_def_h_iv, Pref.getString(getActivity(), "pref_iv"), R.string.v_iv);
        Utils.setEditTextDefaultValue(getActivity(), et_def_b_iv, Pref.getString(getActivity(), "pref_iv"), R.string.v_iv);
        Utils.setEditTextDefaultValue(getActivity(), et_atk_ev, Pref.getString(getActivity(), "pref_ev"), R.string.v_ev);
        Utils.setEditTextDefaultValue(getActivity(), et_def_h_ev, Pref.getString(getActivity(), "pref_ev"), R.string.v_ev);
        Utils.setEditTextDefaultValue(getActivity(), et_def_b_ev, Pref.getString(getActivity(), "pref_ev"), R.string.v_ev);

        // note shown for field dependent move power
        String fieldNote = "";

        /** modifier descriptions */
        ArrayList<String> atkBasePowModsStr = new ArrayList<>();
        ArrayList<String> atkNormalStatModsStr = new ArrayList<>();
        ArrayList<String> defNormalStatModsStr = new ArrayList<>();
        ArrayList<String> finalModsStr = new ArrayList<>();

        // Same column choice as in beforeCalc, which has already rejected moves whose power column
        // holds "-".
        String moveCol = rb_zmove.isChecked() ? "POW_Z" : "POW";

        /** input pokemon values */
        String atkPkmName = comm.getPkmAtk().getString(Utils.getNameCol(false));
        String defPkmName = comm.getPkmDef().getString(Utils.getNameCol(false));
        // Levels are kept as doubles so the level factor below keeps its fraction until it is
        // floored.
        double atkPkmLevel = Double.parseDouble(et_atk_level.getText().toString());
        double defPkmLevel = Double.parseDouble(et_def_level.getText().toString());

        /** set stats */
        // set initial attack power
        int atkBaseA = comm.getPkmAtk().getInt("A");
        int atkIvA = Integer.parseInt(et_atk_iv.getText().toString());
        int atkEvA = Integer.parseInt(et_atk_ev.getText().toString());
        double atkNatureA = vals_nature[spin_atk_nature.getSelectedItemPosition()];
        double atkStatA = Comm.getStatOther(atkBaseA, atkIvA, atkEvA, atkPkmLevel, atkNatureA);
        int atkBaseC = comm.getPkmAtk().getInt("C");
        int atkIvC = Integer.parseInt(et_atk_iv.getText().toString());
        int atkEvC = Integer.parseInt(et_atk_ev.getText().toString());
        double atkNatureC = vals_nature[spin_atk_nature.getSelectedItemPosition()];
        double atkStatC = Comm.getStatOther(atkBaseC, atkIvC, atkEvC, atkPkmLevel, atkNatureC);
        // set base defense power
        int defBaseH = comm.getPkmDef().getInt("H");
        int defIvH = Integer.parseInt(et_def_h_iv.getText().toString());
        int defEvH = Integer.parseInt(et_def_h_ev.getText().toString());
        double defStatH = Comm.getStatHp(defBaseH, defIvH, defEvH, defPkmLevel);
        int defBaseB = comm.getPkmDef().getInt("B");
        int defIvB = Integer.parseInt(et_def_b_iv.getText().toString());
        int defEvB = Integer.parseInt(et_def_b_ev.getText().toString());
        double defNatureB = vals_nature[spin_def_nature.getSelectedItemPosition()];
        double defStatB = Comm.getStatOther(defBaseB, defIvB, defEvB, defPkmLevel, defNatureB);
        int defBaseD = comm.getPkmDef().getInt("D");
        int defIvD = Integer.parseInt(et_def_b_iv.getText().toString());
        int defEvD = Integer.parseInt(et_def_b_ev.getText().toString());
        double defNatureD = vals_nature[spin_def_nature.getSelectedItemPosition()];
        double defStatD = Comm.getStatOther(defBaseD, defIvD, defEvD, defPkmLevel, defNatureD);

        // pref_calc switches between two modes. With it on, addMod honours each condition and
        // several branches below check extra conditions; with it off, addMod adds every modifier
        // it is given.
        boolean calc = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_calc", false);
        /** powertrick */
        if(cb_atk_powertrick.isChecked()) {
            // A is rebuilt from the attacker's B base; C is replaced by the D-based value only
            // when pref_calc is off. Both use the same IV, EV, level and nature as before.
            atkStatA = Comm.getStatOther(comm.getPkmAtk().getInt("B"), Integer.parseInt(et_atk_iv.getText().toString()), Integer.parseInt(et_atk_ev.getText().toString()), atkPkmLevel, vals_nature[spin_atk_nature.getSelectedItemPosition()]);
            if(!calc) {
                atkStatC = Comm.getStatOther(comm.getPkmAtk().getInt("D"), Integer.parseInt(et_atk_iv.getText().toString()), Integer.parseInt(et_atk_ev.getText().toString()), atkPkmLevel, vals_nature[spin_atk_nature.getSelectedItemPosition()]);
            }
        }
        /** apply rank ( power ups ) */
        double atkRankA = Comm.getRankStat(atkStatA, vals_rank[spin_atk_rank.getSelectedItemPosition()]);
        double atkRankC = Comm.getRankStat(atkStatC, vals_rank[spin_atk_rank.getSelectedItemPosition()]);
        double defRankB = Comm.getRankStat(defStatB, vals_rank[spin_def_rank.getSelectedItemPosition()]);
        double defRankD = Comm.getRankStat(defStatD, vals_rank[spin_def_rank.getSelectedItemPosition()]);

        /** set type */
        String[] atkTypes = new String[] { comm.getPkmAtk().get("TYPE1"), comm.getPkmAtk().get("TYPE2"), "" };
        String[] defTypes = new String[] { comm.getPkmDef().get("TYPE1"), comm.getPkmDef().get("TYPE2"), "" };
        // transformType comes from the proteanDialog choice and replaces the defender's types with
        // that one type plus the none string in the other two slots.
        if(transformType != null) {
            defTypes[0] = transformType;
            defTypes[1] = getString(R.string.none);
            defTypes[2] = getString(R.string.none);
        }

        // 기술이 변화될 경우 입력 포켓몬의 타입을 변화
        switch (spin_atk_type_change.getSelectedItemPosition()) {
            case 1:
                if(!atkTypes[0].equals(getString(R.string.type_ghost)) && !atkTypes[1].equals(getString(R.string.type_ghost))) {
                    atkTypes[2] = getString(R.string.type_ghost);
                    finalModsStr.add("[" + Comm.getSpinnerText(spin_atk_type_change, false) + getString(R.string.type_atk) + "]");
                }
                break;
            case 2:
                if(!atkTypes[0].equals(getString(R.string.type_grass)) && !atkTypes[1].equals(getString(R.string.type_grass))) {
                    atkTypes[2] = getString(R.string.type_grass);
                    finalModsStr.add("[" + Comm.getSpinnerText(spin_atk_type_change, false) + getString(R.string.type_atk) + "]");
                }
                break;
            case 3:
                atkTypes[0] = getString(R.string.type_water);
                atkTypes[1] = getString(R.string.none);
                atkTypes[2] = "";
                finalModsStr.add("[" + Comm.getSpinnerText(spin_atk_type_change, false) + getString(R.string.type_atk) + "]");
                break;
        }

        // 기술이 변화될 경우 방어 포켓몬의 타입을 변화
        switch (spin_def_type_change.getSelectedItemPosition()) {
            case 1:
                if(!defTypes[0].equals(getString(R.string.type_ghost)) && !defTypes[1].equals(getString(R.string.type_ghost))) {
                    defTypes[2] = getString(R.string.type_ghost);
                    finalModsStr.add("[" + Comm.getSpinnerText(spin_def_type_change, false) + getString(R.string.type_def) + "]");
                }
                break;
            case 2:
                if(!defTypes[0].equals(getString(R.string.type_grass)) && !defTypes[1].equals(getString(R.string.type_grass))) {
                    defTypes[2] = getString(R.string.type_grass);
                    finalModsStr.add("[" + Comm.getSpinnerText(spin_def_type_change, false) + getString(R.string.type_def) + "]");
                }
                break;
            case 3:
                defTypes[0] = getString(R.string.type_water);
                defTypes[1] = getString(R.string.none);
                defTypes[2] = "";
                finalModsStr.add("[" + Comm.getSpinnerText(spin_def_type_change, false) + getString(R.string.type_def) + "]");
                break;
        }

        /** get move name, type and power */
        String moveName = rb_zmove.isChecked() ? moveSet.get("BASE_Z") : moveSet.get(Utils.getNameCol(false));
        // A Z move whose name contains the hidden power string is treated as normal type; every
        // other move uses the TYPE column.
        String moveType = rb_zmove.isChecked() && moveName.contains(getString(R.string.sm_hiddenpower)) ? getString(R.string.type_normal) : moveSet.get("TYPE");
        double movePowerFixed = moveSet.getDouble(moveCol);

        // conversion: the attacker takes the move's type
        if(cb_atk_conversion.isChecked()) {
            // Conversion replaces the first two attacker slots but leaves the third, so a type
            // added by the switch above still counts for STAB.
            atkTypes[0] = moveType;
            atkTypes[1] = getString(R.string.none);
        }

        // power shown in the result instead of the stored power ( 0 : stored power )
        double displayPower = 0;

        // Z무브 분기
        if(rb_zmove.isChecked()) {
            // Each branch pairs an attacker name with the base move's non-Z name and sets both the
            // shown name and a fixed power. displayPower is set too, so the result shows that
            // power instead of the stored POW_Z. Only the first matching branch applies.
            if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_snorlax)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_gigaimpact))) {
                moveName = getString(R.string.z_gigaimpact);
                movePowerFixed = 210;
                displayPower = 210;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_pikachu)) && moveSet.get(Utils.getNameCol(false)).contains(getString(R.string.sm_volttackle))) {
                moveName = getString(R.string.z_volttackle);
                movePowerFixed = 210;
                displayPower = 210;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_pikachu_hat)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_thunderbolt))) {
                moveName = getString(R.string.z_thunderbolt);
                movePowerFixed = 195;
                displayPower = 195;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_decidueye)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_spiritshacle))) {
                moveName = getString(R.string.z_spiritshacle);
                movePowerFixed = 180;
                displayPower = 180;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_incineroar)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_darkestlariat))) {
                moveName = getString(R.string.z_darkestlariat);
                movePowerFixed = 180;
                displayPower = 180;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_primarina)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_sparklingaria))) {
                moveName = getString(R.string.z_sparklingaria);
                movePowerFixed = 195;
                displayPower = 195;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_marshadow)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_spectralsteal))) {
                moveName = getString(R.string.z_spectralsteal);
                movePowerFixed = 195;
                displayPower = 195;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_raichu)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_thunderbolt))) {
                moveName = getString(R.string.z_thunderbolt_raichu);
                movePowerFixed = 175;
                displayPower = 175;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_mew)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_psychic))) {
                moveName = getString(R.string.z_psychic);
                movePowerFixed = 185;
                displayPower = 185;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_necrozma_ultra)) && moveSet.get(Utils.getNameCol(false)).contains(getString(R.string.sm_photongeyser))) {
                moveName = moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_photongeyser_p)) ? getString(R.string.z_photongeyser_p) : getString(R.string.z_photongeyser_c);
                movePowerFixed = 200;
                displayPower = 200;
            }
            else if ((comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_solgaleo)) || comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_necrozma_sun))) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_meteorstrike))) {
                moveName = getString(R.string.z_meteorstrike);
                movePowerFixed = 200;
                displayPower = 200;
            }
            else if ((comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_lunala)) || comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_necrozma_moon))) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_moongiesbeam))) {
                moveName = getString(R.string.z_moongiesbeam);
                movePowerFixed = 200;
                displayPower = 200;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_mimikyu)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_playrough))) {
                moveName = getString(R.string.z_playrough);
                movePowerFixed = 190;
                displayPower = 190;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).contains(getString(R.string.sp_lycanroc)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_stoneedge))) {
                moveName = getString(R.string.z_stoneedge);
                movePowerFixed = 190;
                displayPower = 190;
            }
            else if (comm.getPkmAtk().get(Utils.getNameCol(false)).equals(getString(R.string.sp_kommo)) && moveSet.get(Utils.getNameCol(false)).equals(getString(R.string.sm_clangingscale))) {
                moveName = getString(R.string.z_clangingscale);
                movePowerFixed = 185;
                displayPower = 185;
            }
        }

        // 물리타입인가? 특수타입인가?
        int moveCategory = moveSet.get("CATEGORY").equals(getString(R.string.physical)) ? TYPE_PHYSICAL : TYPE_SPECIAL;

        // set attack, defense power
        double atkStat = moveCategory == TYPE_PHYSICAL ? atkStatA : atkStatC;
        // Stats follow the stored category: A against B for physical, C against D otherwise.
        // atkOtherRank keeps the remaining attacking stat so a second set of rolls, resultC, can
        // be built from it.
        double defStat = moveCategory == TYPE_PHYSICAL ? defStatB : defStatD;
        double atkRank = moveCategory == TYPE_PHYSICAL ? atkRankA : atkRankC;
        double atkOtherRank = atkRank == atkRankA ? atkRankC : atkRankA;
        double defRank = moveCategory == TYPE_PHYSICAL ? defRankB : defRankD;

        // 사이코쇼크 및 사이코스트라이크 예외처리
        int defCategory = moveCategory;
        // These two moves keep the attacking stat chosen above but hit the B stat; defCategory
        // records this so the sand, flower and defender item checks and the final label use B.
        if(moveName.equals(getString(R.string.sm_psyshock)) || moveName.equals(getString(R.string.sm_psystrike))) {
            defCategory = TYPE_PHYSICAL;
            defStat = defStatB;
            defRank = defRankB;
        }

        // 포톤게이저 카테고리 변동
        int atkCategory = moveName.equals(getString(R.string.sm_photongeyser_p)) || moveName.equals(getString(R.string.z_photongeyser_p)) ? TYPE_PHYSICAL :
                moveName.equals(getString(R.string.sm_photongeyser_c)) || moveName.equals(getString(R.string.z_photongeyser_c)) ? TYPE_SPECIAL : moveCategory;

        // typeEffect is a product of multipliers, and later branches may recompute or scale it.
        double typeEffect = Comm.getTypeEffect(moveType, defTypes);

        // 날아오르는 프레스일 경우 비행 추가
        if(moveName.equals(getString(R.string.sm_flyingpress))) {
            // The flying effect is multiplied in, so 2 from the move type and 2 from flying give
            // 4.
            typeEffect *= Comm.getTypeEffect(getString(R.string.type_flying), defTypes);
        }
        // 얼려버리기일 경우 물, 풀, 땅, 비행, 드래곤 타입에 효과가 굉장함
        else if(moveName.equals(getString(R.string.sm_freezedry))) {
            // Restarts at 1, then each defender slot contributes 2 if its type is in the listed
            // set, or its usual effect otherwise; a water and ground defender gives 2 * 2 = 4.
            typeEffect = 1;
            for(String type : defTypes) {
                if(type.equals(getString(R.string.type_water))
                        || type.equals(getString(R.string.type_grass))
                        || type.equals(getString(R.string.type_ground))
                        || type.equals(getString(R.string.type_flying))
                        || type.equals(getString(R.string.type_dragon))) {
                    typeEffect *= 2;
                } else {
                    typeEffect *= Comm.getTypeEffect(moveType, new String[] { type });
                }
            }
        }
        // 웨더볼은 날씨에 따라 위력과 타입이 변화
        else if(moveName.equals(getString(R.string.sm_weatherball))) {
            // currentWeather > WEATHER_WIND excludes position 0 and WEATHER_WIND. The else branch
            // covers WEATHER_SUNNY and any higher position as fire. Power becomes 100 only in these
            // weathers.
            if (currentWeather > WEATHER_WIND) {
                movePowerFixed = 100;
                if (currentWeather == WEATHER_SAND) {
                    moveType = getString(R.string.type_rock);
                } else if (currentWeather == WEATHER_RAIN) {
                    moveType = getString(R.string.type_water);
                } else if (currentWeather == WEATHER_SNOW) {
                    moveType = getString(R.string.type_ice);
                } else {
                    moveType = getString(R.string.type_fire);
                }
                // typeEffect is recomputed for the new type, so the weather type alone decides the
                // effect.
                typeEffect = Comm.getTypeEffect(moveType, defTypes);
            }
        }
        // power from the weight ratio of attacker and defender
        else if(moveName.equals(getString(R.string.sm_heavyslam)) || moveName.equals(getString(R.string.sm_heatstamp))) {
            // For example, 400 against 100 gives ratio 4 and power 100, and below 2 the power is
            // 40. A defender WEIGHT of 0 makes the double ratio infinite, which gives 120.
            double weightRatio = comm.getPkmAtk().getDouble("WEIGHT") / comm.getPkmDef().getDouble("WEIGHT");
            if(weightRatio >= 5) movePowerFixed = 120;
            else if(weightRatio >= 4) movePowerFixed = 100;
            else if(weightRatio >= 3) movePowerFixed = 80;
            else if(weightRatio >= 2) movePowerFixed = 60;
            else movePowerFixed = 40;
        }
        // power from the defender's weight
        else if(moveName.equals(getString(R.string.sm_lowkick)) || moveName.equals(getString(R.string.sm_grassknot))) {
            // Thresholds are checked from the heaviest down, so 150 gives 100 and 9.9 gives 20.
            double defWeight = comm.getPkmDef().getDouble("WEIGHT");
            if(defWeight >= 200) movePowerFixed = 120;
            else if(defWeight >= 100) movePowerFixed = 100;
            else if(defWeight >= 50) movePowerFixed = 80;
            else if(defWeight >= 25) movePowerFixed = 60;
            else if(defWeight >= 10) movePowerFixed = 40;
            else movePowerFixed = 20;
        }
        else if(moveName.equals(getString(R.string.sm_earthquake)) || moveName.equals(getString(R.string.sm_bulldoze))) {
            // Power is halved under FIELD_GRASS (100 becomes 50), which the power row and the note show.
            if(currentField == FIELD_GRASS) {
                movePowerFixed /= 2;
                displayPower = movePowerFixed;
                fieldNote = Comm.getSpinnerText(spin_field, true);
            }
        }
        else if(moveName.equals(getString(R.string.sm_gyroball))) {
            // addin holds two entries here, because specialMoveDialog adds the second value for
            // this name. Blank inputs arrive as null and give 150. The unboxed operands make this
            // integer division, so Math.floor only sees whole numbers, and a 0 is replaced by 1 to
            // avoid dividing by zero. For example, 25 * 100 / 60 + 1 = 42.
            if (addin.get(0) != null && addin.get(1) != null) {
                movePowerFixed = Math.min(150, Math.floor(25 * (addin.get(1) == 0 ? 1 : addin.get(1)) / (addin.get(0) == 0 ? 1 : addin.get(0))) + 1);
            } else {
                movePowerFixed = 150;
            }
            displayPower = movePowerFixed;
        }
        else if(moveName.equals(getString(R.string.sm_electricball))) {
            if (addin.get(0) != null && addin.get(1) != null) {
                // Integer division of the first entry by the second, with 0 replaced by 1: 300 and
                // 100 give 3 and power 120, 250 and 100 give 2 and power 80. Blank input gives
                // 150.
                int ratio = (addin.get(0) == 0 ? 1 : addin.get(0)) / (addin.get(1) == 0 ? 1 : addin.get(1));
                if (ratio >= 4) movePowerFixed = 150;
                else if (ratio >= 3) movePowerFixed = 120;
                else if (ratio >= 2) movePowerFixed = 80;
                else movePowerFixed = 60;
            } else {
                movePowerFixed = 150;
            }
            displayPower = movePowerFixed;
        }
        else if(moveName.equals(getString(R.string.sm_foulplay))) {
            if(addin.get(0) != null) {
                // The number typed in specialMoveDialog replaces atkRank, the attacking stat after
                // stages, and is used as is; a blank entry keeps the attacker's own stat.
                atkRank = addin.get(0);
            }
        }
        else if(moveName.equals(getString(R.string.sm_storedpower))) {
            // Blank input counts as 0; 3 gives 3 * 20 + 20 = 80. No upper limit is applied here.
            int rankCount = addin.get(0) == null ? 0 : addin.get(0);
            movePowerFixed = rankCount * 20 + 20;
            displayPower = movePowerFixed;
        }
        else if(moveName.equals(getString(R.string.sm_powertrip))) {
            // Same formula as the previous branch: 0 gives 20, 5 gives 120.
            int rankCount = addin.get(0) == null ? 0 : addin.get(0);
            movePowerFixed = rankCount * 20 + 20;
            displayPower = movePowerFixed;
        }
        else if(moveName.equals(getString(R.string.sm_punishment))) {
            int rankCount = addin.get(0) == null ? 0 : addin.get(0);
            // Capped at 200: 5 gives 160, 7 gives exactly 200, and anything higher stays at 200.
            movePowerFixed = Math.min(200, 60 + rankCount * 20);
            displayPower = movePowerFixed;
        }

        /** modifiers */
        ArrayList<Integer> atkBasePowMods = new ArrayList<>();
        ArrayList<Integer> atkNormalStatMods = new ArrayList<>();
        ArrayList<Integer> defNormalStatMods = new ArrayList<>();
        ArrayList<Integer> finalMods = new ArrayList<>();
        // final modifiers used for the summary values of the attacker and the defender
        ArrayList<Integer> atkSummaryMods = new ArrayList<>();
        ArrayList<Integer> defSummaryMods = new ArrayList<>();

        // attacker ability
        switch (spin_atk_ab.getSelectedItemPosition()) {
            case 1:
                addMod(moveType.equals(getString(R.string.type_steel)), M1500, finalMods, finalModsStr, spin_atk_ab);
                addMod(moveType.equals(getString(R.string.type_steel)), M1500, atkSummaryMods, null, spin_atk_ab);
                break;
            case 2:
                addMod(atkCategory == TYPE_PHYSICAL, M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 3:
                addMod(moveType.equals(getString(R.string.type_water)), M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 4:
                moveType = getString(R.string.type_normal);
                typeEffect = Comm.getTypeEffect(moveType, defTypes);
                addMod(true, M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 5:
                addMod(moveSet.get("ISCONTACT").equals("Y"), M1300, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 6:
                addMod(atkCategory == TYPE_PHYSICAL, M1500, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 7:
                addMod(moveType.equals(getString(R.string.type_fire)), M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 8:
                addMod(moveSet.get("CATEGORY_ETC").contains("pulse"), M1500, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 9:
                addMod(currentWeather == WEATHER_SAND && (moveType.equals(getString(R.string.type_ground)) || moveType.equals(getString(R.string.type_rock)) || moveType.equals(getString(R.string.type_steel))), M1300, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 10:
            case 20:
                addMod(atkCategory == TYPE_PHYSICAL, M0500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 11:
                addMod(moveType.equals(getString(R.string.type_bug)), M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 14:
                // Doubles a type effect below 1 without an addMod entry, so 0.5 becomes 1; only a
                // label is added.
                if(typeEffect < 1) {
                    typeEffect *= 2;
                    finalModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
                }
                break;
            case 15:
                addMod(currentWeather == WEATHER_SUNNY, M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 16:
                addMod(moveType.equals(getString(R.string.type_water)), M2000, finalMods, finalModsStr, spin_atk_ab);
                addMod(moveType.equals(getString(R.string.type_water)), M2000, atkSummaryMods, null, spin_atk_ab);
                break;
            case 17:
            case 29:
                addMod(atkCategory == TYPE_PHYSICAL, M2000, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 19:
                if(addMod(moveType.equals(getString(R.string.type_normal)), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab)) {
                    moveType = getString(R.string.type_flying);
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                break;
            case 21:
                addMod(moveType.equals(getString(R.string.type_grass)), M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 22:
                addMod(moveSet.get("CATEGORY_ETC").contains("bite"), M1300, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 23:
                addMod(moveSet.get("CATEGORY_ETC").contains("second"), M1300, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 24:
                // Both attacking stats are rounded through Comm.round and a label is added; with
                // pref_calc on, this is skipped when atkCategory is not physical.
                if (calc) {
                    if (atkCategory != TYPE_PHYSICAL) {
                        break;
                    }
                    atkRank = Comm.round(atkRankA);
                    atkOtherRank = Comm.round(atkRankC);
                    atkNormalStatModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
                } else {
                    atkRank = Comm.round(atkRankA);
                    atkOtherRank = Comm.round(atkRankC);
                    atkNormalStatModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
                }
                break;
            case 25:
                addMod(moveSet.get("CATEGORY_ETC").contains("recoil"), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 26:
                if(addMod(moveType.equals(getString(R.string.type_normal)), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab)) {
                    moveType = getString(R.string.type_electric);
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                break;
            case 27:
                addMod(true, M2000, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 30:
                addMod(moveSet.get("CATEGORY_ETC").contains("punch"), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 31:
                addMod(moveType.equals(getString(R.string.type_fire)), M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_ab);
                break;
            case 32:
                addMod(true, M0750, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 33:
                addMod(true, M1250, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 34:
                // Compares the stored power column, not movePowerFixed, so power set by the
                // special branches above does not count here.
                addMod(moveSet.getInt(moveCol) <= 40, M1500, atkBasePowMods, atkBasePowModsStr, spin_atk_ab);
                break;
            case 35:
                if(addMod(moveType.equals(getString(R.string.type_normal)), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab)) {
                    moveType = getString(R.string.type_fairy);
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                break;
            case 36:
                if(addMod(moveType.equals(getString(R.string.type_normal)), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_ab)) {
                    moveType = getString(R.string.type_ice);
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                break;
            case 37:
                addMod(typeEffect > 1, M1200, finalMods, finalModsStr, spin_atk_ab);
                addMod(typeEffect > 1, M1200, atkSummaryMods, null, spin_atk_ab);
                break;
            default:
                break;
        }
        // defender ability
        switch (spin_def_ab.getSelectedItemPosition()) {
            case 1:
                addMod(moveType.equals(getString(R.string.type_fire)), M1250, atkBasePowMods, atkBasePowModsStr, spin_def_ab);
                break;
            case 2:
                addMod(moveType.equals(getString(R.string.type_fire)), M0500, atkBasePowMods, atkBasePowModsStr, spin_def_ab);
                break;
            case 3:
                addMod(moveType.equals(getString(R.string.type_fire)) || moveType.equals(getString(R.string.type_ice)), M0500, atkNormalStatMods, atkNormalStatModsStr, spin_def_ab);
                break;
            case 4:
            case 7:
                addMod(true, M0500, finalMods, finalModsStr, spin_def_ab);
                addMod(true, M0500, defSummaryMods, null, spin_def_ab);
                break;
            case 5:
                if (calc) {
                    addMod(moveType.equals(getString(R.string.type_fire)), M2000, atkBasePowMods, atkBasePowModsStr, spin_def_ab);
                    addMod(moveSet.get("ISCONTACT").equals("Y"), M0500, atkBasePowMods, atkBasePowModsStr, spin_def_ab);
                }
                break;
            case 6:
                addMod(moveType.equals(getString(R.string.type_fire)), M0500, atkNormalStatMods, atkNormalStatModsStr, spin_def_ab);
                break;
            case 8:
                addMod(atkCategory == TYPE_PHYSICAL, M1500, defNormalStatMods, defNormalStatModsStr, spin_def_ab);
                break;
            case 9:
                addMod(atkCategory == TYPE_PHYSICAL, M2000, defNormalStatMods, defNormalStatModsStr, spin_def_ab);
                break;
            case 10:
                addMod(currentField == FIELD_GRASS && atkCategory == TYPE_PHYSICAL, M1500, defNormalStatMods, defNormalStatModsStr, spin_def_ab);
                break;
            case 11:
            case 12:
            case 13:
                addMod(typeEffect > 1, M0750, finalMods, finalModsStr, spin_def_ab);
                addMod(typeEffect > 1, M0750, defSummaryMods, null, spin_def_ab);
                break;
            default:
                break;
        }
        // attacker item
        switch (spin_atk_item.getSelectedItemPosition()) {
            case 1:
                addMod(atkCategory == TYPE_PHYSICAL, M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_item);
                break;
            case 2:
                addMod(atkCategory == TYPE_SPECIAL, M1500, atkNormalStatMods, atkNormalStatModsStr, spin_atk_item);
                break;
            case 3:
                addMod(atkCategory == TYPE_PHYSICAL && (atkPkmName.equals(getString(R.string.sp_cubone)) || atkPkmName.contains(getString(R.string.sp_marowak))), M2000, atkNormalStatMods, atkNormalStatModsStr, spin_atk_item);
                break;
            case 4:
                addMod(atkPkmName.equals(getString(R.string.sp_dialga)) && (moveType.equals(getString(R.string.type_steel)) || moveType.equals(getString(R.string.type_dragon))), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 5:
                addMod(typeEffect > 1, M1200, finalMods, finalModsStr, spin_atk_item);
                addMod(typeEffect > 1, M1200, atkSummaryMods, null, spin_atk_item);
                break;
            case 6:
                addMod((atkPkmName.equals(getString(R.string.sp_latias)) || atkPkmName.equals(getString(R.string.sp_latios))) && (moveType.equals(getString(R.string.type_psychic)) || moveType.equals(getString(R.string.type_dragon))), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 7:
                if(atkPkmName.contains(getString(R.string.sp_silvally)) && moveName.equals(getString(R.string.sm_multiattack))) {
                    finalModsStr.add(Comm.getSpinnerText(spin_atk_item, true));
                    moveType = comm.getPkmAtk().get("TYPE1");
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                break;
            case 8:
                addMod(atkCategory == TYPE_SPECIAL, M1100, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 9:
                addMod(atkPkmName.equals(getString(R.string.sp_giratina)) && (moveType.equals(getString(R.string.type_ghost)) || moveType.equals(getString(R.string.type_dragon))), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 10:
                addMod(atkPkmName.equals(getString(R.string.sp_palkia)) && (moveType.equals(getString(R.string.type_water)) || moveType.equals(getString(R.string.type_dragon))), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 11:
                addMod(true, M1300, finalMods, finalModsStr, spin_atk_item);
                addMod(true, M1300, atkSummaryMods, null, spin_atk_item);
                break;
            case 12:
                addMod(atkCategory == TYPE_SPECIAL && atkPkmName.equals(getString(R.string.sp_clamperl)), M2000, atkNormalStatMods, atkNormalStatModsStr, spin_atk_item);
                break;
            case 13:
                addMod(atkPkmName.contains(getString(R.string.sp_pikachu)), M2000, atkNormalStatMods, atkNormalStatModsStr, spin_atk_item);
                break;
            case 14:
                addMod(true, M1300, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 15:
                if(atkPkmName.contains(getString(R.string.sp_arceus)) && moveName.equals(getString(R.string.sm_judgement))) {
                    // The type switch comes before the modifier check, so the 1.2 boost below
                    // tests the new type.
                    moveType = comm.getPkmAtk().get("TYPE1");
                    typeEffect = Comm.getTypeEffect(moveType, defTypes);
                }
                addMod(!moveType.equals(getString(R.string.type_normal)), M1200, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            case 16:
                addMod(atkCategory == TYPE_PHYSICAL, M1100, atkBasePowMods, atkBasePowModsStr, spin_atk_item);
                break;
            default:
                break;
        }
        // defender item
        switch (spin_def_item.getSelectedItemPosition()) {
            case 1:
                addMod(defCategory == TYPE_SPECIAL, M1500, defNormalStatMods, defNormalStatModsStr, spin_def_item);
                break;
            case 2:
                addMod(true, M0500, finalMods, finalModsStr, spin_def_item);
                addMod(true, M0500, defSummaryMods, null, spin_def_item);
                break;
            case 3:
                addMod(defCategory == TYPE_SPECIAL && defPkmName.equals(getString(R.string.sp_clamperl)), M2000, defNormalStatMods, defNormalStatModsStr, spin_def_item);
                break;
            case 4:
                addMod(true, M1500, defNormalStatMods, defNormalStatModsStr, spin_def_item);
                break;
            default:
                break;
        }

        // battle
        switch (spin_aura.getSelectedItemPosition()) {
            case 1:
                addMod(moveType.equals(getString(R.string.type_dark)), M1330, atkBasePowMods, atkBasePowModsStr, spin_aura);
                break;
            case 2:
                addMod(moveType.equals(getString(R.string.type_fairy)), M1330, atkBasePowMods, atkBasePowModsStr, spin_aura);
                break;
            case 3:
                addMod(moveType.equals(getString(R.string.type_dark)) || moveType.equals(getString(R.string.type_fairy)), M0750, atkBasePowMods, atkBasePowModsStr, spin_aura);
                break;
        }
        switch (spin_addpow.getSelectedItemPosition()) {
            case 0:
                addMod(true, M2000, atkBasePowMods, atkBasePowModsStr, spin_addpow);
                break;
            case 1:
                addMod(true, M1500, atkBasePowMods, atkBasePowModsStr, spin_addpow);
                break;
            case 3:
                addMod(true, M0500, atkBasePowMods, atkBasePowModsStr, spin_addpow);
                break;
        }

        if(cb_atk_charge.isChecked()) {
            // With pref_calc on, only electric moves get the 2.0; with it off, any move does.
            addMod(moveType.equals(getString(R.string.type_electric)), M2000, atkBasePowMods,
                    atkBasePowModsStr, cb_atk_charge);
        }
        if(cb_atk_mefirst.isChecked()) {
            addMod(true, M1500, atkBasePowMods, atkBasePowModsStr, cb_atk_mefirst);
        }
        if(cb_atk_help.isChecked()) {
            addMod(true, M1500, atkBasePowMods, atkBasePowModsStr, cb_atk_help);
        }
        if(cb_atk_fg.isChecked()) {
            // Needs sun and a physical atkCategory when pref_calc is on; the factor goes into the
            // attacking stat group.
            addMod(currentWeather == WEATHER_SUNNY && atkCategory == TYPE_PHYSICAL, M1500, atkNormalStatMods, atkNormalStatModsStr, cb_atk_fg);
        }
        if(cb_atk_conversion.isChecked()) {
            // Conversion and power trick add only labels here; their effects were applied earlier
            // to the types and stats.
            finalModsStr.add("[" + cb_atk_conversion.getText().toString() + "]");
        }
        if(cb_atk_powertrick.isChecked()) {
            finalModsStr.add("[" + cb_atk_powertrick.getText().toString() + "]");
        }

        // def
        if(cb_def_fg.isChecked()) {
            addMod(currentWeather == WEATHER_SUNNY && defCategory == TYPE_SPECIAL, M1500, defNormalStatMods, defNormalStatModsStr, cb_def_fg);
        }
        if(cb_def_friend.isChecked()) {
            // Each defensive flag puts the same factor into the final chain and the defender
            // summary. Friend plus single wall chain 4096 to 3072 and then to 1536, a total of
            // 0.375.
            addMod(true, M0750, finalMods, finalModsStr, cb_def_friend);
            addMod(true, M0750, defSummaryMods, null, cb_def_friend);
        }
        if(cb_def_wall_single.isChecked()) {
            addMod(true, M0500, finalMods, finalModsStr, cb_def_wall_single);
            addMod(true, M0500, defSummaryMods, null, cb_def_wall_single);
        }
        if(cb_def_wall_double.isChecked()) {
            addMod(true, M0660, finalMods, finalModsStr, cb_def_wall_double);
            addMod(true, M0660, defSummaryMods, null, cb_def_wall_double);
        }
        if(cb_def_zmove.isChecked()) {
            addMod(true, M0250, finalMods, finalModsStr, cb_def_zmove);
            addMod(true, M0250, defSummaryMods, null, cb_def_zmove);
        }

        // calc damage rolls
        String sandNote = "";
        // Each group's chain is applied once, rounded through Comm.round with a floor of 1, so
        // even a 0 power or 0 stat enters the formula as 1. Power 80 with one 1.2 factor (4915)
        // gives 80 * 4915 / 4096, about 96.
        double basePowFinal = Math.max(1, Comm.round(movePowerFixed * chainMods(atkBasePowMods) / 4096.0));
        double atkStatFinal = Math.max(1, Comm.round(atkRank * chainMods(atkNormalStatMods) / 4096.0));
        // The same attacking-stat modifiers are applied to the other stat, giving the input for
        // the resultC rolls.
        double atkOtherStatFinal = Math.max(1, Comm.round(atkOtherRank * chainMods(atkNormalStatMods) / 4096.0));
        double defStatFinal = Math.max(1, Comm.round(defRank * chainMods(defNormalStatMods) / 4096.0));

        /** weather */
        if(spin_weather.getSelectedItemPosition() == WEATHER_SAND && defCategory == TYPE_SPECIAL) {
            for (String defType : defTypes) {
                if (defType.equals(getString(R.string.type_rock))) {
                    sandNote = Comm.getSpinnerText(spin_weather, true);
                    defStatFinal = Comm.round(defStatFinal * 3.0 / 2.0);
                    break;
                }
            }
        }

        // level factor : lv * 2 / 5 + 2
        double atkPkmLevelFinal = atkPkmLevel * 2.0 / 5.0;
        atkPkmLevelFinal += 2;

        /** base damage */
        double dmgDefaultA = Math.floor(Math.floor(Math.floor(atkPkmLevelFinal) * basePowFinal * atkStatFinal / defStatFinal) / 50.0 + 2.0);
        double dmgDefaultD = Math.floor(Math.floor(Math.floor(atkPkmLevelFinal) * basePowFinal * atkOtherStatFinal / defStatFinal) / 50.0 + 2.0);

        /** spread move in double battle */
        if(rb_double.isChecked() && moveSet.get("ISWIDE").equals("Y")) {
            // M0750 / M1000 is 0.75, and M0750 is also added to the summary chain
            // so the attacker summary reflects the spread reduction.
            dmgDefaultA = Comm.round(dmgDefaultA * M0750 / M1000);
            dmgDefaultD = Comm.round(dmgDefaultD * M0750 / M1000);
            atkSummaryMods.add(M0750);
        }

        /** add weather modifiers */
        String battleNote = fieldNote;
        // Weather factors go on both base damages before the critical and random steps; the wind
        // case instead halves typeEffect.
        switch (spin_weather.getSelectedItemPosition()) {
            case WEATHER_SUNNY:
                if(moveType.equals(getString(R.string.type_water))) {
                    // M0500 / M1000 is 0.5 and M1500 / M1000 is 1.5. Each factor is applied to
                    // both base damages so the two sets stay comparable.
                    dmgDefaultA = Comm.round(dmgDefaultA * M0500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M0500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_weather, true);
                }
                if(moveType.equals(getString(R.string.type_fire))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M1500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M1500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_weather, true);
                }
                break;
            case WEATHER_RAIN:
                if(moveType.equals(getString(R.string.type_water))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M1500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M1500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_weather, true);
                }
                if(moveType.equals(getString(R.string.type_fire))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M0500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M0500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_weather, true);
                }
                break;
            case WEATHER_WIND:
                // Halves typeEffect when any defender slot is flying and the move is electric,
                // rock or ice, so 2 becomes 1.
                if(Arrays.asList(defTypes).contains(getString(R.string.type_flying))
                        && (moveType.equals(getString(R.string.type_electric))
                        || moveType.equals(getString(R.string.type_rock))
                        || moveType.equals(getString(R.string.type_ice)))) {
                    battleNote += Comm.getSpinnerText(spin_weather, true);
                    typeEffect /= 2;
                }
                break;
        }
        if(battleNote.length() == 0) {
            battleNote += sandNote;
        }

        /** add field modifiers */
        switch (spin_field.getSelectedItemPosition()) {
            case FIELD_ELECTRIC:
                if(!comm.getPkmAtk().get("ABILITY1").equals(getString(R.string.sa_levitate))
                        && moveType.equals(getString(R.string.type_electric))
                        && !Arrays.asList(atkTypes).contains(getString(R.string.type_flying))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M1500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M1500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_field, true);
                }
                break;
            case FIELD_PSYCHIC:
                if(!comm.getPkmAtk().get("ABILITY1").equals(getString(R.string.sa_levitate))
                        && moveType.equals(getString(R.string.type_psychic))
                        && !Arrays.asList(atkTypes).contains(getString(R.string.type_flying))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M1500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M1500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_field, true);
                }
                break;
            case FIELD_MIST:
                if(!comm.getPkmDef().get("ABILITY1").equals(getString(R.string.sa_levitate))
                        && !Arrays.asList(defTypes).contains(getString(R.string.type_flying))
                        && moveType.equals(getString(R.string.type_dragon))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M0500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M0500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_field, true);
                }
                break;
            case FIELD_GRASS:
                if(!comm.getPkmAtk().get("ABILITY1").equals(getString(R.string.sa_levitate))
                        && moveType.equals(getString(R.string.type_grass))
                        && !Arrays.asList(atkTypes).contains(getString(R.string.type_flying))) {
                    dmgDefaultA = Comm.round(dmgDefaultA * M1500 / M1000);
                    dmgDefaultD = Comm.round(dmgDefaultD * M1500 / M1000);
                    battleNote += Comm.getSpinnerText(spin_field, true);
                }
                break;
        }

        /** CALC TO HIT */
        ArrayList<Integer> hitFinalMods = new ArrayList<>();
        hitFinalMods.addAll(finalMods);

        // critical hit damage
        double dmgA = Math.floor(1.5 * dmgDefaultA);
        double dmgD = Math.floor(1.5 * dmgDefaultD);

        // Ability position 18 adds 1.5 to the critical chain alone and labels it in the final
        // text.
        if(spin_atk_ab.getSelectedItemPosition() == 18) {
            hitFinalMods.add(M1500);
            finalModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
        }

        // calc stab modifiers
        int stab;
        // Compares moveType, after every type change above, with the three attacker slots. No
        // match gives 1.0, or 1.5 with ability position 12; a match gives 1.5, or 2.0 with
        // position 28. stab stays in 4096ths and is applied in each roll, while its label goes
        // into the base power text.
        if(!moveType.equals(atkTypes[0]) && !moveType.equals(atkTypes[1]) && !moveType.equals(atkTypes[2])) {
            if(spin_atk_ab.getSelectedItemPosition() == 12) {
                finalModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
                atkBasePowModsStr.add(getString(R.string.dmg_res_stab));
                stab = M1500;
            } else {
                stab = M1000;
            }
        } else {
            if(spin_atk_ab.getSelectedItemPosition() == 28) {
                finalModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
                atkBasePowModsStr.add(getString(R.string.dmg_res_stab));
                stab = M2000;
            } else {
                atkBasePowModsStr.add(getString(R.string.dmg_res_stab));
                stab = M1500;
            }
        }

        // 포톤게이저 카테고리 변동
        int resultCategory = atkCategory;
        // resultCategory feeds only the burn checks and the A or C label at the end; the stat
        // choice was already made from moveCategory.
        if(moveName.contains(getString(R.string.sm_photongeyser)) || moveName.contains(getString(R.string.z_photongeyser))) {
            if(resultCategory == TYPE_PHYSICAL) {
                resultCategory = TYPE_SPECIAL;
            }
        }

        // With pref_calc off the burn applies to any category; with it on, only when
        // resultCategory is physical. In both cases the attacker summary chain gets 0.5.
        if(!calc && cb_atk_burn.isChecked()) {
            finalModsStr.add(Comm.getCheckBoxText(cb_atk_burn, true));
            atkSummaryMods.add(M0500);
        } else if(calc && cb_atk_burn.isChecked() && resultCategory == TYPE_PHYSICAL) {
            finalModsStr.add(Comm.getCheckBoxText(cb_atk_burn, true));
            atkSummaryMods.add(M0500);
        }

        // Position 13 multiplies each finished roll by 1.25 unless the move is a spread move in a
        // double battle; the label and summary entry use the same test as the roll loop below.
        if(spin_atk_ab.getSelectedItemPosition() == 13 && !(rb_double.isChecked() && moveSet.get("ISWIDE").equals("Y"))) {
            finalModsStr.add(Comm.getSpinnerText(spin_atk_ab, true));
            atkSummaryMods.add(M1250);
        }

        // finals pairs the normal chain with row 0 and the chain that may hold the extra critical
        // factor with row 1.
        double finalChain = chainMods(finalMods);
        double hitFinalChain = chainMods(hitFinalMods);

        Dlog.d("bpMod Size : " + atkBasePowMods.size());
        Dlog.d("atMod Size : " + atkNormalStatMods.size());
        Dlog.d("dfMod Size : " + defNormalStatMods.size());
        Dlog.d("finalMod Size : " + finalMods.size());

        // row 0 : normal hit, row 1 : critical hit
        double[][] resultA = new double[2][16];
        double[][] resultC = new double[2][16];
        double[] bases = new double[] { dmgDefaultA, dmgA };
        double[] basec = new double[] { dmgDefaultD, dmgD };
        double[] finals = new double[] { finalChain, hitFinalChain };

        // create roll data
        for(int i = 0; i < 2; i++) {
            // Steps in each roll: random factor of 85 to 100 percent floored, STAB rounded, type
            // effect floored, burn halving, final chain rounded with a minimum of 1, then the
            // optional 1.25. For base 40 with STAB and a 2x effect, roll 0 goes 34, 51, 102 and
            // roll 15 goes 40, 60, 120.
            for(int o = 0; o < 16; o++) {
                resultA[i][o] = Math.floor(bases[i] * (o + 85) / 100.0);
                resultA[i][o] = Comm.round(resultA[i][o] * stab / 4096.0);
                resultA[i][o] = Math.floor(resultA[i][o] * typeEffect);

                resultC[i][o] = Math.floor(basec[i] * (o + 85) / 100.0);
                resultC[i][o] = Comm.round(resultC[i][o] * stab / 4096.0);
                resultC[i][o] = Math.floor(resultC[i][o] * typeEffect);
                // Halving follows the same rule as the burn description: always when pref_calc is
                // off, and only for a physical resultCategory when it is on.
                if(!calc && cb_atk_burn.isChecked()) {
                    resultA[i][o] = Math.floor(resultA[i][o] / 2);
                    resultC[i][o] = Math.floor(resultC[i][o] / 2);
                } else if(calc && cb_atk_burn.isChecked()) {
                    if(resultCategory == TYPE_PHYSICAL) {
                        resultA[i][o] = Math.floor(resultA[i][o] / 2);
                        resultC[i][o] = Math.floor(resultC[i][o] / 2);
                    }
                }

                // The minimum of 1 comes after the final modifiers, so every roll is at least 1.
                resultA[i][o] = Math.max(1, Comm.round(resultA[i][o] * finals[i] / 4096.0));
                resultC[i][o] = Math.max(1, Comm.round(resultC[i][o] * finals[i] / 4096.0));

                if(spin_atk_ab.getSelectedItemPosition() == 13 && !(rb_double.isChecked() && moveSet.get("ISWIDE").equals("Y"))) {
                    resultA[i][o] = Math.floor(resultA[i][o] * 1.25);
                    resultC[i][o] = Math.floor(resultC[i][o] * 1.25);
                }
            }
        }

        // Labels are joined in the order they were added.
        String bpStr = listToString(atkBasePowModsStr);
        String atkStr = listToString(atkNormalStatModsStr);
        String defStr = listToString(defNormalStatModsStr);
        String finalStr = listToString(finalModsStr);
        // The battle text starts with the single or double label and is followed by the field,
        // weather or sand notes.
        String battleStr = "[" + getString(rg_battle.getCheckedRadioButtonId() == R.id.rb_single ? R.string.b_single : R.string.b_double) + "]"
                + battleNote;

        /** summary values */
        double atkSummaryChain = chainMods(atkSummaryMods);
        double defSummaryChain = chainMods(defSummaryMods);
        // Uses displayPower when a branch set it, otherwise the stored power column.
        double basePower = displayPower == 0 ? moveSet.getInt(moveCol) : displayPower;
        double stabRate = stab / 4096.0;
        // Multiplies the final attacking stat by power, the attacker summary chain, the base power
        // chain and STAB, then the int cast truncates; stat 150, power 80 and STAB 1.5 with
        // nothing else gives 18000.
        int atkSummary = (int)(atkStatFinal * (basePower * (atkSummaryChain / 4096.0) * (chainMods(atkBasePowMods) / 4096.0) * stabRate));
        // Multiplies HP by the final defending stat, divides by the defender summary chain so
        // damage-reducing factors raise the value, then divides by a level-scaled constant; the
        // int cast truncates.
        int defSummary = (int)(defStatH * defStatFinal / (defSummaryChain / 4096.0) / (0.411 / (50.0 / defPkmLevel)));

        // input dialog strings
        ArrayList<String> results = new ArrayList<>();
        results.add(atkPkmName + "(LV " + (int)atkPkmLevel + ")");
        // The stat shown here is the one moveCategory chose, before stages and modifiers.
        results.add((int)atkStat + "(IV" + et_atk_iv.getText().toString() + ", EV" + et_atk_ev.getText().toString() + ", " + Comm.getSpinnerText(spin_atk_nature, false) + ")");
        results.add((int)atkStatFinal + Comm.getSpinnerText(spin_atk_rank, true) + atkStr);
        results.add((int)(displayPower == 0 ? moveSet.getInt(moveCol) : displayPower) +
                "[" + (rb_zmove.isChecked() ? et_move.getText().toString() + ">" : "") + moveName + "]");
        // Final base power times the STAB rate, truncated: 96 with STAB 1.5 shows 144.
        results.add((int)(basePowFinal * stabRate) + bpStr);
        results.add("" + atkSummary);
        results.add(defPkmName + "(LV " + (int)defPkmLevel + ")");
        results.add((int)defStatH + "(IV" + et_def_h_iv.getText().toString() + ", EV" + et_def_h_ev.getText().toString() + ")");
        results.add((int)defStat + "(IV" + et_def_b_iv.getText().toString() + ", EV" + et_def_b_ev.getText().toString() + ", " + Comm.getSpinnerText(spin_def_nature, false) + ")");
        results.add((int)defStatFinal + Comm.getSpinnerText(spin_def_rank, true) + defStr);
        results.add("" + defSummary);
        // Only the exact multipliers listed map to their own labels; any other value, 0 included,
        // gets the last label.
        results.add(typeEffect == 4 ? "x 4" : typeEffect == 2 ? "x 2" : typeEffect == 1 ? "x 1" : typeEffect == 0.5 ? "x 1/2" : typeEffect == 0.25 ? "x 1/4" : typeEffect == 8 ? "x 8" : typeEffect == 0.125 ? "x 1/8" : "x 0");
        results.add(finalStr);
        results.add(battleStr);
        // Percentages are truncated to one decimal: 87 damage against 150 HP gives floor(87000 /
        // 150) / 10 = 58.0. Only the resultA rows reach the dialog.
        results.add((int)resultA[0][0] + "(" + Math.floor(resultA[0][0] * 1000 / defStatH) / 10 + "%) ~ " + (int)resultA[0][15] + "(" + Math.floor(resultA[0][15] * 1000 / defStatH) / 10 + "%)");
        // KO text uses the normal-hit rolls against the defender's HP stat.
        results.add(getKOText(resultA[0], defStatH));
        results.add((int)resultA[1][0] + "(" + Math.floor(resultA[1][0] * 1000 / defStatH) / 10 + "%) ~ " + (int)resultA[1][15] + "(" + Math.floor(resultA[1][15] * 1000 / defStatH) / 10 + "%)");
        // resultCategory selects the A or C label and defCategory selects B or D, so moves forced
        // onto the B stat report B here.
        results.add(getString(resultCategory == TYPE_PHYSICAL ? R.string.col_a : R.string.col_c));
        results.add(getString(defCategory == TYPE_PHYSICAL ? R.string.col_b : R.string.col_d));
        comm.dmgDialog(getActivity(), false, results);
    }

    /**
     * Joins the strings with no separator; an empty list gives the empty string.
     */
    public String listToString(ArrayList<String> list) {
        String data = "";
        for(String str : list) {
            data += str;
        }
        return data;
    }

    /**
     * create ko string for the damage rolls
     * @param rolls damage rolls
     * @param hp hp stat
     * @return ko string
     */
    public String getKOText(double[] rolls, double hp) {
        // Tries one hit, then two to five, and returns at the first count with a nonzero chance. A
        // chance of exactly 1 gives the certain text; anything lower gives the random text with
        // the chance in percent, so 0.25 shows as 25.0.
        double koChance = getKOChance(rolls, hp, 1);
        String sequenceMark = " ";

        if (koChance == 1) {
            return "확정 1타";
        } else if (koChance > 0) {
            return "난수 1타" + sequenceMark + "(" + (Math.round(koChance * 1000) / 10.0) + "%)";
        }
        for (int i = 2; i <= 5; i++) {
            koChance = getKOChance(rolls, hp, i);
            if (koChance == 1) {
                return "확정 " + i + "타";
            } else if (koChance > 0) {
                return "난수 " + i + "타" + sequenceMark + "(" + (Math.round(koChance * 1000) / 10.0) + "%)";
            }
        }
        // Past five hits only the lowest and highest rolls are multiplied and no chance is
        // computed. The loop has no upper bound and ends because every roll from doCalc is at
        // least 1.
        for (int i = 6; ; i++) {
            if (rolls[0] * i >= hp) {
                return "확정 " + i + "타 (포기해)";
            } else if (rolls[rolls.length - 1] * i >= hp) {
                return "난수 " + i + "타 (포기해)";
            }
        }
    }

    /**
     * calculate ko chance
     * @param damage damage rolls in ascending order
     * @param hp hp stat
     * @param hits number of hits
     * @return chance to ko within the given number of hits
     */
    public double getKOChance(double[] damage, double hp, int hits) {
        // Expects rolls in non-decreasing order, which doCalc's rolls are, because the random
        // factor grows with the index and every later step keeps that order.
        double minDamage = damage[0]; // minimum damage
        double maxDamage = damage[damage.length - 1]; // maximum damage
        double sampleTotal = 0;

        // For one hit the chance is the share of rolls at or above hp: if the first such roll
        // among 16 is at index 12, the result is 4 / 16 = 0.25. Once maxDamage reaches hp the loop
        // always finds such a roll, so this branch never falls through.
        if (hits == 1) {
            if (maxDamage < hp) {
                return 0; // no chance to ko
            }
            for (int i = 0; i < damage.length; i++) {
                if (damage[i] >= hp) {
                    return (damage.length - i) / (double) damage.length;
                }
            }
        }
        // These bounds cut the recursion short. For hp 100 and rolls from 45 to 60, two hits give
        // 90 and 120, so neither bound decides and each first roll is tried.
        if (maxDamage * hits < hp) {
            return 0; // maximum damage can not ko
        } else if (minDamage * hits >= hp) {
            return 1; // minimum damage always kos
        }
        // sum for all damage
        for (int i = 0; i < damage.length; i++) {
            // Each first roll counts as equally likely, and the rest of the hp goes to the next
            // level with one hit fewer. The remaining hp may be zero or negative, which the
            // one-hit case counts as a certain KO. Depth equals hits and each level can branch
            // 16 ways, so the cost rises steeply; getKOText stops calling this after five hits.
            double newChance = getKOChance(damage, hp - damage[i], hits - 1);

            // rolls are ascending, so every higher roll also kos
            if (newChance == 1) {
                sampleTotal += damage.length - i;
                break;
            }
            sampleTotal += newChance;
        }
        // Each first roll carries weight 1 / 16 for the sixteen rolls doCalc passes.
        return sampleTotal / damage.length;
    }

    /**
     * chain the modifiers in 4096ths
     * @return the chained modifier
     */
    public int chainMods(ArrayList<Integer> mods) {
        // An empty list returns 4096, a factor of 1.0. Entries equal to M1000 are skipped because
        // they would leave the chain unchanged.
        int chain = M1000;

        for(int i = 0; i < mods.size(); i++) {
            if(mods.get(i) != M1000) {
                // Operator precedence makes this (chain * mod + 0x800) >> 12, a product in 4096ths
                // rounded half up. For example, 1.5 then 1.2: 4096 * 6144 gives 6144, then 6144 *
                // 4915 + 2048 = 30,199,808, and >> 12 gives 7373, about 1.8. The product is an
                // int, so a running chain above 262144 (64.0) multiplied by M2000 would overflow.
                chain = chain * mods.get(i) + 0x0800 >> 12;
            }
        }
        return chain;
    }

    /**
     * add a modifier and its description
     * @param condition whether the modifier applies, ignored when pref_calc is off
     * @param value input mod value
     * @param mods modifier list
     * @param modsInfo description list, may be null
     * @param view view giving the description
     * @return whether the modifier was added
     */
    public boolean addMod(boolean condition, int value, ArrayList<Integer> mods, ArrayList<String> modsInfo, View view) {
        // With pref_calc on, the modifier is added only when condition holds. With it off, it is
        // always added and true is returned. Description text is chosen by exact class, so a View
        // of any other class adds the modifier without text.
        if(Pref.getBoolean(getActivity(), "pref_calc")) {
            if(condition) {
                mods.add(value);
                if(modsInfo != null) {
                    // Labels are chosen by exact class equality, so the label depends on the exact
                    // class the layout inflates for each view.
                    if(view.getClass() == Spinner.class) {
                        modsInfo.add(Comm.getSpinnerText((Spinner) view, true));
                    } else if(view.getClass() == LCSpinner.class) {
                        modsInfo.add(Comm.getSpinnerText((LCSpinner) view, true));
                    } else if(view.getClass() == CheckBox.class) {
                        modsInfo.add(Comm.getCheckBoxText((CheckBox) view, true));
                    } else if(view.getClass() == AppCompatSpinner.class) {
                        modsInfo.add(Comm.getSpinnerText((AppCompatSpinner) view, true));
                    } else if(view.getClass() == AppCompatCheckBox.class) {
                        modsInfo.add(Comm.getCheckBoxText((AppCompatCheckBox) view, true));
                    }
                }
                return true;
            }
        } else {
            mods.add(value);
            if(modsInfo != null) {
                Dlog.d("Class check : " + view.getClass().getName());
                if(view.getClass() == Spinner.class) {
                    modsInfo.add(Comm.getSpinnerText((Spinner) view, true));
                } else if(view.getClass() == LCSpinner.class) {
                    modsInfo.add(Comm.getSpinnerText((LCSpinner) view, true));
                } else if(view.getClass() == CheckBox.class) {
                    modsInfo.add(Comm.getCheckBoxText((CheckBox) view, true));
                } else if(view.getClass() == AppCompatSpinner.class) {
                    modsInfo.add(Comm.getSpinnerText((AppCompatSpinner) view, true));
                } else if(view.getClass() == AppCompatCheckBox.class) {
                    modsInfo.add(Comm.getCheckBoxText((AppCompatCheckBox) view, true));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * change type for protean ability pokemon
     */
    public void proteanDialog() {
        // Defender ability position 14 asks for a type first and passes the chosen spinner text to
        // beforeCalc, and closing the dialog skips the calculation. Any other position calculates
        // at once with no type override.
        if(spin_def_ab.getSelectedItemPosition() == 14) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_type, null);
            final Spinner spin = (Spinner) v.findViewById(R.id.spin_type);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(v);
            builder.setTitle(getString(R.string.dl_protean_type_title));
            builder.setNegativeButton(R.string.close, null);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    beforeCalc(spin.getSelectedItem().toString());
                }
            });
            builder.show();
        } else {
            beforeCalc(null);
        }
    }

    /**
     * view dialog for move checking
     */
    public void specialMoveDialog(final DataSet moveSet, final String moveName, final String transformType) {
        // Builds the input layout in code: an explanation text and up to two number fields limited
        // to four digits, which keeps Integer.parseInt within int range.
        LinearLayoutCompat linearLayoutCompat = new LinearLayoutCompat(getActivity());
        linearLayoutCompat.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        linearLayoutCompat.setOrientation(LinearLayoutCompat.VERTICAL);

        final TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        tv.setText(R.string.sm_gyroball_text);
        tv.setPadding(20, 20, 20, 20);
        tv.setTextSize(14.0f);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(4);

        final EditText et_value1 = new EditText(getActivity());
        et_value1.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_value1.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        et_value1.setFilters(filterArray);

        final EditText et_value2 = new EditText(getActivity());
        et_value2.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_value2.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        et_value2.setFilters(filterArray);

        linearLayoutCompat.addView(tv);
        linearLayoutCompat.addView(et_value1);
        linearLayoutCompat.addView(et_value2);

        // Gyro ball and electric ball show both fields; the other moves hide the second one.
        if (moveName.equals(getString(R.string.sm_gyroball)) || moveName.equals(getString(R.string.sm_electricball))) {
            // 자이로볼, 일렉트로볼
            et_value1.setHint(R.string.hint_dialog_gyroball_1);
            et_value2.setHint(R.string.hint_dialog_gyroball_2);
            if (moveName.equals(getString(R.string.sm_gyroball))) {
                tv.setText(R.string.sm_gyroball_text);
            } else if (moveName.equals(getString(R.string.sm_electricball))) {
                tv.setText(R.string.sm_electricball_text);
            }
        } else {
            et_value2.setVisibility(View.GONE);
            if (moveName.equals(getString(R.string.sm_foulplay))) {
                et_value1.setHint(R.string.hint_dialog_foulplay);
                tv.setText(R.string.sm_foulplay_text);
            } else if (moveName.equals(getString(R.string.sm_storedpower))) {
                et_value1.setHint(R.string.hint_dialog_rank);
                tv.setText(R.string.sm_storedpower_text);
            } else if (moveName.equals(getString(R.string.sm_powertrip))) {
                et_value1.setHint(R.string.hint_dialog_rank);
                tv.setText(R.string.sm_powertrip_text);
            } else if (moveName.equals(getString(R.string.sm_punishment))) {
                et_value1.setHint(R.string.hint_dialog_rank);
                tv.setText(R.string.sm_punishment_text);
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(linearLayoutCompat);
        dialog.setTitle(moveName + " " + getString(R.string.calc));
        dialog.setNegativeButton(R.string.close, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<Integer> values = new ArrayList<>();
                // A blank field becomes null, which doCalc maps to its default. The second value
                // is added only for the two-field moves, so doCalc's gyro ball and electric ball
                // branches can read index 1.
                values.add(et_value1.getText().toString().trim().equals("") ? null : Integer.parseInt(et_value1.getText().toString().trim()));
                if (moveName.equals(getString(R.string.sm_gyroball)) || moveName.equals(getString(R.string.sm_electricball))) {
                    values.add(et_value2.getText().toString().trim().equals("") ? null : Integer.parseInt(et_value2.getText().toString().trim()));
                }
                doCalc(moveSet, values, transformType);
            }
        });
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Two spinners use this listener (weather and field); each event reads the shown selection.
        switch (parent.getId()) {
            case R.id.spin_field:
                currentField = spin_field.getSelectedItemPosition();
                break;
            case R.id.spin_weather:
                currentWeather = spin_weather.getSelectedItemPosition();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Searches use the keys calc@a and calc@b and loads use dmg_a and dmg_b; the move search
        // also passes calc@a.
        switch (v.getId()) {
            case R.id.tv_atk_pkm:
            case R.id.btn_atk_srch:
                comm.pkmDialog(getActivity(), "calc@a");
                break;
            case R.id.btn_move_srch:
                comm.moveDialog(getActivity(), "calc@a");
                break;
            case R.id.tv_def_pkm:
            case R.id.btn_def_srch:
                comm.pkmDialog(getActivity(), "calc@b");
                break;
            case R.id.btn_calc:
                // The calculation always starts in proteanDialog, which may ask for a defender
                // type first.
                proteanDialog();
                break;
            case R.id.btn_atk_save:
                // Saving needs a selected attacker, because the row stores its NAME_KOR.
                if(v.getId() == R.id.btn_atk_save && comm.getPkmAtk() == null) {
                    Toast.makeText(getActivity(), "먼저 포켓몬을 검색해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                View atkSaveView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkm_save, null);
                final EditText et_atk_memo = (EditText) atkSaveView.findViewById(R.id.et_memo);

                AlertDialog.Builder dialogSave1 = new AlertDialog.Builder(getActivity());
                dialogSave1.setTitle("공격 포켓몬 저장");
                dialogSave1.setView(atkSaveView);
                dialogSave1.setNegativeButton(R.string.close, null);
                dialogSave1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String levelSava = et_atk_level.getText().toString();
                        String ivSava = et_atk_iv.getText().toString();
                        String evSava = et_atk_ev.getText().toString();

                        // Empty fields are saved as 50, 31 and 252, and values above 100, 31 and
                        // 252 are capped at those numbers; every other value is saved as typed.
                        levelSava = levelSava.equals("") ? "50" : (Integer.parseInt(levelSava) > 100 ? "100" : levelSava);
                        ivSava = ivSava.equals("") ? "31" : (Integer.parseInt(ivSava) > 31 ? "31" : ivSava);
                        evSava = evSava.equals("") ? "252" : (Integer.parseInt(evSava) > 252 ? "252" : evSava);

                        // Values are positional and must match the nineteen placeholders and the
                        // table's column order. A new number from DBMng.getSequence fills the
                        // first column, and apostrophes in the memo become backticks.
                        String[] params = { DBMng.getSequence(getActivity(), "SAVE_DAMAGE_ATK", "NO"),
                                et_atk_memo.getText().toString().replaceAll("'", "`"),
                                comm.getPkmAtk().get("NAME_KOR"),
                                levelSava,
                                spin_atk_nature.getSelectedItemPosition() + "",
                                ivSava,
                                evSava,
                                spin_atk_ab.getSelectedItemPosition() + "",
                                spin_atk_item.getSelectedItemPosition() + "",
                                spin_atk_rank.getSelectedItemPosition() + "",
                                (rb_normal.isChecked() ? 0 : 1) + "",
                                et_move.getText().toString(),
                                spin_addpow.getSelectedItemPosition() + "",
                                (cb_atk_burn.isChecked() ? 1 : 0) + "",
                                (cb_atk_help.isChecked() ? 1 : 0) + "",
                                (cb_atk_fg.isChecked() ? 1 : 0) + "",
                                (cb_atk_charge.isChecked() ? 1 : 0) + "",
                                (cb_atk_mefirst.isChecked() ? 1 : 0) + "",
                                spin_atk_type_change.getSelectedItemPosition() + ""
                        };
                        DBMng.executeQuery(getActivity(), "INSERT INTO SAVE_DAMAGE_ATK VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", params);
                        Toast.makeText(getActivity(), R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
                    }
                });
                dialogSave1.show();
                break;
            case R.id.btn_atk_load:
                comm.pkmLoadDialog(getActivity(), "dmg_a");
                break;
            case R.id.btn_def_save:
                // Same guard as the attacker save: the row stores the defender's NAME_KOR.
                if(v.getId() == R.id.btn_def_save && comm.getPkmDef() == null) {
                    Toast.makeText(getActivity(), "먼저 포켓몬을 검색해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                View defSaveView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkm_save, null);
                final EditText et_def_memo = (EditText) defSaveView.findViewById(R.id.et_memo);

                AlertDialog.Builder dialogSave2 = new AlertDialog.Builder(getActivity());
                dialogSave2.setTitle("방어 포켓몬 저장");
                dialogSave2.setView(defSaveView);
                dialogSave2.setNegativeButton(R.string.close, null);
                dialogSave2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String levelSavd = et_def_level.getText().toString();
                        String ivSavdH = et_def_h_iv.getText().toString();
                        String evSavdH = et_def_h_ev.getText().toString();
                        String ivSavdB = et_def_b_iv.getText().toString();
                        String evSavdB = et_def_b_ev.getText().toString();

                        // Same defaults and caps as the attacker save, applied to the level and to
                        // both IV and EV pairs.
                        levelSavd = levelSavd.equals("") ? "50" : (Integer.parseInt(levelSavd) > 100 ? "100" : levelSavd);
                        ivSavdH = ivSavdH.equals("") ? "31" : (Integer.parseInt(ivSavdH) > 31 ? "31" : ivSavdH);
                        ivSavdB = ivSavdB.equals("") ? "31" : (Integer.parseInt(ivSavdB) > 31 ? "31" : ivSavdB);
                        evSavdH = evSavdH.equals("") ? "252" : (Integer.parseInt(evSavdH) > 252 ? "252" : evSavdH);
                        evSavdB = evSavdB.equals("") ? "252" : (Integer.parseInt(evSavdB) > 252 ? "252" : evSavdB);

                        // Seventeen positional values. The two wall boxes share one column: 1 if
                        // single is checked, else 2 if double is, else 0; loadDefPkm reads it back
                        // the same way.
                        String[] params = {
                                DBMng.getSequence(getActivity(), "SAVE_DAMAGE_DEF", "NO"),
                                et_def_memo.getText().toString().replaceAll("'", "`"),
                                comm.getPkmDef().get("NAME_KOR"),
                                levelSavd,
                                spin_def_nature.getSelectedItemPosition() + "",
                                ivSavdH,
                                evSavdH,
                                ivSavdB,
                                evSavdB,
                                spin_def_ab.getSelectedItemPosition() + "",
                                spin_def_item.getSelectedItemPosition() + "",
                                spin_def_rank.getSelectedItemPosition() + "",
                                (cb_def_friend.isChecked() ? 1 : 0) + "",
                                (cb_def_wall_single.isChecked() ? 1 : cb_def_wall_double.isChecked() ? 2 : 0) + "",
                                (cb_def_fg.isChecked() ? 1 : 0) + "",
                                (cb_def_zmove.isChecked() ? 1 : 0) + "",
                                spin_def_type_change.getSelectedItemPosition() + ""
                        };
                        DBMng.executeQuery(getActivity(), "INSERT INTO SAVE_DAMAGE_DEF VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", params);
                        Toast.makeText(getActivity(), R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
                    }
                });
                dialogSave2.show();
                break;
            case R.id.btn_def_load:
                comm.pkmLoadDialog(getActivity(), "dmg_b");
                break;
        }
    }

    /**
     * Resolves the text in et_move to a MOVE row and starts the calculation. transformType is
     * passed on to doCalc.
     */
    public void beforeCalc(String transformType) {
        // A blank move field is filled with the move_auto text, which then goes through the same
        // lookup.
        String atkMove = et_move.getText().toString().trim();

        if(atkMove.length() == 0) {
            et_move.setText(R.string.move_auto);
            atkMove = getString(R.string.move_auto);
        }
        // That one literal name is replaced by one of five names picked by the field spinner
        // position, so this indexing needs spin_field to have at most five entries.
        if(atkMove.equals("자연의힘")) {
            String[] naturaPower = new String[] {"트라이어택", "10만볼트", "사이코키네시스", "문포스", "에너지볼"};
            et_move.setText(naturaPower[spin_field.getSelectedItemPosition()]);
            atkMove = naturaPower[spin_field.getSelectedItemPosition()];
        }
        // Matches either name column and excludes rows whose CATEGORY is the given literal and any
        // MNO in the old_move resource, whose text is put into the SQL as is; the typed name is
        // bound as a parameter.
        String query = "SELECT * FROM MOVE " +
                "WHERE (NAME_KOR = ? OR NAME_ENG = ?) " +
                "AND CATEGORY != '변화' " +
                "AND MNO NOT IN (" + getString(R.string.old_move) + ")";
        String[] params = new String[] { atkMove, atkMove };
        DataSet moveSet = DBMng.selectQuery(getActivity(), query, params);

        // A null result means no row matched.
        if(moveSet == null) {
            Toast.makeText(getContext(), R.string.err_cannot_calc_move, Toast.LENGTH_SHORT).show();
            return;
        }

        String moveCol = rb_zmove.isChecked() ? "POW_Z" : "POW";
        String moveNameCol = rb_zmove.isChecked() ? "BASE_Z" : Utils.getNameCol(false);
        // moves without a stored power can not be calculated
        if(moveSet.get(moveCol).equals("-")) {
            Toast.makeText(getContext(), R.string.err_cannot_calc_move, Toast.LENGTH_SHORT).show();
            return;
        }
        String moveName = moveSet.get(moveNameCol);

        // moves whose power needs extra input
        if(moveName.equals(getString(R.string.sm_gyroball))
                || moveName.equals(getString(R.string.sm_electricball))
                || moveName.equals(getString(R.string.sm_storedpower))
                || moveName.equals(getString(R.string.sm_powertrip))
                || moveName.equals(getString(R.string.sm_punishment))
                || moveName.equals(getString(R.string.sm_foulplay))) {
            specialMoveDialog(moveSet, moveName, transformType);
        } else {
            doCalc(moveSet, null, transformType);
        }
    }

    /**
     * Sets the attacker DataSet and an icon looked up by name from NO through Utils.plusZero, then
     * copies fields from saveSet. With isNew, only level, nature, IV, EV, ability and item come
     * from saveSet and everything else returns to the onCreateView defaults; otherwise every saved
     * field is restored.
     */
    public void loadAtkPkm(DataSet pkmSet, DataSet saveSet, boolean isNew) {
        comm.setPkmAtk(pkmSet);
        tv_atk_pkm.setText(pkmSet.get("NAME_KOR"));
        Glide.with(getActivity()).load(getResources().getIdentifier("pkm" + Utils.plusZero(pkmSet.get("NO"), 3), "drawable", getActivity().getPackageName())).into(btn_atk_srch);
        btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);

        et_atk_level.setText(saveSet.get("PKM_LEVEL"));
        spin_atk_nature.setSelection(saveSet.getInt("PKM_NATURE"));
        et_atk_iv.setText(saveSet.get("PKM_IV"));
        et_atk_ev.setText(saveSet.get("PKM_EV"));
        spin_atk_ab.setSelection(saveSet.getInt("PKM_ABILITY"));
        spin_atk_item.setSelection(saveSet.getInt("PKM_ITEM"));

        if(!isNew) {
            spin_atk_rank.setSelection(saveSet.getInt("PKM_RANK"));
            if(saveSet.getInt("PKM_ZMOVE") == 0) {
                rb_normal.setChecked(true);
            } else {
                rb_zmove.setChecked(true);
            }
            et_move.setText(saveSet.get("PKM_MOVE_NAME"));
            spin_addpow.setSelection(saveSet.getInt("PKM_ADDPOW"));
            cb_atk_burn.setChecked(saveSet.getInt("PKM_CHK_BURN") == 1);
            cb_atk_help.setChecked(saveSet.getInt("PKM_CHK_HELP") == 1);
            cb_atk_fg.setChecked(saveSet.getInt("PKM_CHK_FLOWER") == 1);
            cb_atk_charge.setChecked(saveSet.getInt("PKM_CHK_CHARGE") == 1);
            cb_atk_mefirst.setChecked(saveSet.getInt("PKM_CHK_MEFIRST") == 1);
            spin_atk_type_change.setSelection(saveSet.getInt("PKM_TYPE_CHANGE"));
        } else {
            spin_atk_rank.setSelection(6);
            rb_normal.setChecked(true);
            spin_addpow.setSelection(2);
            cb_atk_burn.setChecked(false);
            cb_atk_help.setChecked(false);
            cb_atk_fg.setChecked(false);
            cb_atk_charge.setChecked(false);
            cb_atk_mefirst.setChecked(false);
            spin_atk_type_change.setSelection(0);
        }
    }

    /**
     * Same pattern for the defender: with isNew, only level, nature, the IV and EV pairs, ability
     * and item come from saveSet.
     */
    public void loadDefPkm(DataSet pkmSet, DataSet saveSet, boolean isNew) {
        comm.setPkmDef(pkmSet);
        tv_def_pkm.setText(pkmSet.get("NAME_KOR"));
        Glide.with(getActivity()).load(getResources().getIdentifier("pkm" + Utils.plusZero(pkmSet.get("NO"), 3), "drawable", getActivity().getPackageName())).into(btn_def_srch);
        btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);

        et_def_level.setText(saveSet.get("PKM_LEVEL"));
        spin_def_nature.setSelection(saveSet.getInt("PKM_NATURE"));
        et_def_h_iv.setText(saveSet.get("PKM_HP_IV"));
        et_def_h_ev.setText(saveSet.get("PKM_HP_EV"));
        et_def_b_iv.setText(saveSet.get("PKM_DEF_IV"));
        et_def_b_ev.setText(saveSet.get("PKM_DEF_EV"));
        spin_def_ab.setSelection(saveSet.getInt("PKM_ABILITY"));
        spin_def_item.setSelection(saveSet.getInt("PKM_ITEM"));

        if(!isNew) {
            spin_def_rank.setSelection(saveSet.getInt("PKM_RANK"));
            cb_def_friend.setChecked(saveSet.getInt("PKM_CHK_FRIEND") == 1);
            cb_def_fg.setChecked(saveSet.getInt("PKM_CHK_FLOWER") == 1);
            cb_def_zmove.setChecked(saveSet.getInt("PKM_CHK_ZMOVE") == 1);

            // Restoring a wall state also checks the matching battle button, which fires
            // onCheckedChanged when the selection changes and shows the right wall box. The boxes
            // are set first, so that handler finds no checked box to move.
            if(saveSet.getInt("PKM_CHK_WALL") == 1) {
                cb_def_wall_single.setChecked(true);
                cb_def_wall_double.setChecked(false);
                rb_single.setChecked(true);
            } else if(saveSet.getInt("PKM_CHK_WALL") == 2) {
                cb_def_wall_single.setChecked(false);
                cb_def_wall_double.setChecked(true);
                rb_double.setChecked(true);
            } else {
                cb_def_wall_single.setChecked(false);
                cb_def_wall_double.setChecked(false);
            }
            spin_def_type_change.setSelection(saveSet.getInt("PKM_TYPE_CHANGE"));
        } else {
            spin_def_rank.setSelection(6);
            cb_def_friend.setChecked(false);
            cb_def_fg.setChecked(false);
            cb_def_zmove.setChecked(false);
            cb_def_wall_single.setChecked(false);
            cb_def_wall_double.setChecked(false);
            spin_def_type_change.setSelection(0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching to double moves a checked single wall onto the double box and shows only the
        // double box, and switching back does the reverse. The visibility checks are separate if
        // statements that run whether or not a box was moved.
        if(group.getId() == R.id.rg_battle) {
            if(checkedId == R.id.rb_double) {
                if(cb_def_wall_single.isChecked()) {
                    cb_def_wall_single.setChecked(false);
                    cb_def_wall_double.setChecked(true);
                }   if(cb_def_wall_single.getVisibility() != View.GONE) {
                    cb_def_wall_single.setVisibility(View.GONE);
                }   if(cb_def_wall_double.getVisibility() != View.VISIBLE) {
                    cb_def_wall_double.setVisibility(View.VISIBLE);
                }
            } else {
                if(cb_def_wall_double.isChecked()) {
                    cb_def_wall_single.setChecked(true);
                    cb_def_wall_double.setChecked(false);
                }   if(cb_def_wall_single.getVisibility() != View.VISIBLE) {
                    cb_def_wall_single.setVisibility(View.VISIBLE);
                }   if(cb_def_wall_double.getVisibility() != View.GONE) {
                    cb_def_wall_double.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes names and icons from the DataSets held in comm; a side with no DataSet keeps
        // its current text and icon.
        if (comm.getPkmAtk() != null) {
            tv_atk_pkm.setText(comm.getPkmAtk().get("NAME_KOR"));
            Glide.with(getActivity()).load(getResources().getIdentifier("pkm" + Utils.plusZero(comm.getPkmAtk().get("NO"), 3), "drawable", getActivity().getPackageName())).into(btn_atk_srch);
            btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (comm.getPkmDef() != null) {
            tv_def_pkm.setText(comm.getPkmDef().get("NAME_KOR"));
            Glide.with(getActivity()).load(getResources().getIdentifier("pkm" + Utils.plusZero(comm.getPkmDef().get("NO"), 3), "drawable", getActivity().getPackageName())).into(btn_def_srch);
            btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the widget values from the same keys onSaveInstanceState writes.
        if (savedInstanceState != null) {
            Dlog.d("STATE NOT NULL");

            // restore for attacker stats
            et_atk_level.setText(savedInstanceState.getString("et_atk_level"));
            et_atk_iv.setText(savedInstanceState.getString("et_atk_iv"));
            et_atk_ev.setText(savedInstanceState.getString("et_atk_ev"));
            spin_atk_nature.setSelection(savedInstanceState.getInt("spin_atk_nature"));
            spin_atk_ab.setSelection(savedInstanceState.getInt("spin_atk_ab"));
            spin_atk_item.setSelection(savedInstanceState.getInt("spin_atk_item"));
            spin_atk_rank.setSelection(savedInstanceState.getInt("spin_atk_rank"));

            // fall back to a DB lookup when the serialized pokemon can not be restored
            if(savedInstanceState.get("pkmAtk") != null) {
                try {
                    DataSet set = (DataSet) savedInstanceState.get("pkmAtk");
                    if (set != null) {
                        comm.setPkmAtk(set);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (savedInstanceState.getString("pkmAtkNo") != null) {
                        // Looks the attacker up again by the saved NO in POKEMON_NEW at
                        // Comm.LASTEST_GEN_NO.
                        comm.setPkmAtk(DBMng.selectQuery(getActivity(), "SELECT " + Utils.getStr(getActivity(), R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NO = " + savedInstanceState.getString("pkmAtkNo"), null));
                    }
                }
            }

            // Radio groups are restored by the checked view id that was saved.
            rg_zmove.check(savedInstanceState.getInt("rg_zmove"));
            spin_addpow.setSelection(savedInstanceState.getInt("spin_addpow"));
            // The watcher is removed while the saved move text is set and attached again
            // afterwards, so restoring the text does not pass through it.
            cs.removeChoseongWatcher(et_move);
            et_move.setText(savedInstanceState.getString("et_move"));
            cs.addChoseongWatcher(getActivity(), et_move, Utils.getStrArr(getActivity(), R.array.movelist_atk));
            cb_atk_burn.setChecked(savedInstanceState.getBoolean("cb_atk_burn"));
            cb_atk_help.setChecked(savedInstanceState.getBoolean("cb_atk_help"));
            cb_atk_fg.setChecked(savedInstanceState.getBoolean("cb_atk_fg"));
            cb_atk_charge.setChecked(savedInstanceState.getBoolean("cb_atk_charge"));
            cb_atk_mefirst.setChecked(savedInstanceState.getBoolean("cb_atk_mefirst"));
            spin_atk_type_change.setSelection(savedInstanceState.getInt("spin_atk_type_change"));

            // restore for defender stats
            et_def_level.setText(savedInstanceState.getString("et_def_level"));
            et_def_h_iv.setText(savedInstanceState.getString("et_def_h_iv"));
            et_def_h_ev.setText(savedInstanceState.getString("et_def_h_ev"));
            et_def_b_iv.setText(savedInstanceState.getString("et_def_b_iv"));
            et_def_b_ev.setText(savedInstanceState.getString("et_def_b_ev"));
            spin_def_nature.setSelection(savedInstanceState.getInt("spin_def_nature"));
            spin_def_ab.setSelection(savedInstanceState.getInt("spin_def_ab"));
            spin_def_item.setSelection(savedInstanceState.getInt("spin_def_item"));
            spin_def_rank.setSelection(savedInstanceState.getInt("spin_def_rank"));

            if(savedInstanceState.get("pkmDef") != null) {
                try {
                    DataSet set = (DataSet) savedInstanceState.get("pkmDef");
                    if (set != null) {
                        comm.setPkmDef(set);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (savedInstanceState.getString("pkmDefNo") != null) {
                        comm.setPkmDef(DBMng.selectQuery(getActivity(), "SELECT " + Utils.getStr(getActivity(), R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NO = " + savedInstanceState.getString("pkmDefNo"), null));
                    }
                }
            }

            cb_def_fg.setChecked(savedInstanceState.getBoolean("cb_def_fg"));
            cb_def_friend.setChecked(savedInstanceState.getBoolean("cb_def_friend"));
            cb_def_wall_single.setChecked(savedInstanceState.getBoolean("cb_def_wall_single"));
            cb_def_wall_double.setChecked(savedInstanceState.getBoolean("cb_def_wall_double"));
            cb_def_zmove.setChecked(savedInstanceState.getBoolean("cb_def_zmove"));
            spin_def_type_change.setSelection(savedInstanceState.getInt("spin_def_type_change"));

            // restore for battle stats
            rg_battle.check(savedInstanceState.getInt("rg_battle"));
            // currentWeather and currentField are not saved; they follow these spinners through
            // onItemSelected.
            spin_weather.setSelection(savedInstanceState.getInt("spin_weather"));
            spin_field.setSelection(savedInstanceState.getInt("spin_field"));
            spin_aura.setSelection(savedInstanceState.getInt("spin_aura"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes each widget under its field name. The DataSets are stored serialized together
        // with their NO, which the restore side uses when reading the serialized set fails.
        if (outState != null) {
            // save for attacker stats
            outState.putString("et_atk_level", et_atk_level.getText().toString());
            outState.putString("et_atk_iv", et_atk_iv.getText().toString());
            outState.putString("et_atk_ev", et_atk_ev.getText().toString());
            outState.putInt("spin_atk_nature", spin_atk_nature.getSelectedItemPosition());
            outState.putInt("spin_atk_ab", spin_atk_ab.getSelectedItemPosition());
            outState.putInt("spin_atk_item", spin_atk_item.getSelectedItemPosition());
            outState.putInt("spin_atk_rank", spin_atk_rank.getSelectedItemPosition());

            if(comm.getPkmAtk() != null) {
                outState.putSerializable("pkmAtk", comm.getPkmAtk());
                outState.putString("pkmAtkNo", comm.getPkmAtk().get("NO"));
            }
            outState.putInt("rg_zmove", rg_zmove.getCheckedRadioButtonId());
            outState.putString("et_move", et_move.getText().toString());
            outState.putInt("spin_addpow", spin_addpow.getSelectedItemPosition());
            outState.putBoolean("cb_atk_burn", cb_atk_burn.isChecked());
            outState.putBoolean("cb_atk_help", cb_atk_help.isChecked());
            outState.putBoolean("cb_atk_fg", cb_atk_fg.isChecked());
            outState.putBoolean("cb_atk_charge", cb_atk_charge.isChecked());
            outState.putBoolean("cb_atk_mefirst", cb_atk_mefirst.isChecked());
            outState.putInt("spin_atk_type_change", spin_atk_type_change.getSelectedItemPosition());

            outState.putString("et_def_level", et_def_level.getText().toString());
            outState.putString("et_def_h_ev", et_def_h_ev.getText().toString());
            outState.putString("et_def_b_ev", et_def_b_ev.getText().toString());
            outState.putString("et_def_h_iv", et_def_h_iv.getText().toString());
            outState.putString("et_def_b_iv", et_def_b_iv.getText().toString());
            outState.putInt("spin_def_nature", spin_def_nature.getSelectedItemPosition());
            outState.putInt("spin_def_ab", spin_def_ab.getSelectedItemPosition());
            outState.putInt("spin_def_item", spin_def_item.getSelectedItemPosition());
            outState.putInt("spin_def_rank", spin_def_rank.getSelectedItemPosition());

            if(comm.getPkmDef() != null) {
                outState.putSerializable("pkmDef", comm.getPkmDef());
                outState.putString("pkmDefNo", comm.getPkmDef().get("NO"));
            }
            outState.putBoolean("cb_def_fg", cb_def_fg.isChecked());
            outState.putBoolean("cb_def_friend", cb_def_friend.isChecked());
            outState.putBoolean("cb_def_wall_single", cb_def_wall_single.isChecked());
            outState.putBoolean("cb_def_wall_double", cb_def_wall_double.isChecked());
            outState.putBoolean("cb_def_zmove", cb_def_zmove.isChecked());
            outState.putInt("spin_def_type_change", spin_def_type_change.getSelectedItemPosition());

            // save for battle stats
            outState.putInt("rg_battle", rg_battle.getCheckedRadioButtonId());
            outState.putInt("spin_weather", spin_weather.getSelectedItemPosition());
            outState.putInt("spin_field", spin_field.getSelectedItemPosition());
            outState.putInt("spin_aura", spin_aura.getSelectedItemPosition());
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the superclass gives no animation, nextAnim is loaded; while it runs, the view
        // draws on a hardware layer, which is dropped again when the animation ends.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Hardware layers need API 11, so older versions return the superclass animation
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null && getView() != null) {
                final View view = getView();
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
            }
        }
        return anim;
    }
}
