/*
 * Computes and compares the Speed stat of two pokemon, an attacking side and a defending side,
 * each set through its own group of widgets, and shows the outcome in dialogs. The chosen pokemon
 * live in the shared Comm object; doCalc reads them with each side's level, IV, EV, nature and
 * rank, turns them into raw and final speeds through getFinalSpeed, then raises the slower side's
 * EV in steps of 4 to find where it overtakes. spdSubDialog and spdOverTakeDialog query speed
 * tables through DBMng to list base speeds, the benchmarks for one base value, or the nearest
 * speeds around a given value. The save buttons write one side's settings as a SAVE_SPEED row, and
 * loadAtkPkm and loadDefPkm put such a row back into the widgets by spinner position. onCreateView
 * must run first, since the widget-driven methods read the views and lookup arrays it binds.
 */
package vt.ret.dp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.adapter.BasicAdapter;
import vt.ret.dp.common.Choseong;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;
import vt.ret.dp.view.KrAutoCompleteTextView;
import vt.ret.dp.view.LCSpinner;

public class Speed extends Fragment implements View.OnClickListener {

    /**
     * Stored under the "position" key of each side's DataSet; getFinalSpeed and the result rows
     * read it to tell which side's item, ability and check boxes belong to a set.
     */
    private final int PKM_ATK = 0x01;
    private final int PKM_DEF = 0x02;

    /**
     * Modes for getFinalSpeed: TYPE_RAW gives the stat from base, IV, EV, level and nature,
     * TYPE_RANK adds the rank multiplier, and TYPE_FINAL also applies item, ability, tailwind and
     * paralysis. Any other value makes it return 0.
     */
    private final int TYPE_RAW = 0;
    private final int TYPE_RANK = 1;
    private final int TYPE_FINAL = 2;

    public TextView tv_atk_pkm;

    public ImageView btn_atk_srch;

    Button btn_atk_save;
    Button btn_atk_load;

    CheckBox cb_atk_tailwind;
    CheckBox cb_atk_paralysis;

    EditText et_atk_level;
    EditText et_atk_iv;
    EditText et_atk_ev;

    LCSpinner spin_atk_nature;
    LCSpinner spin_atk_item;
    LCSpinner spin_atk_ab;
    LCSpinner spin_atk_rank;

    public TextView tv_def_pkm;
    public ImageView btn_def_srch;

    Button btn_def_save;
    Button btn_def_load;

    CheckBox cb_def_tailwind;
    CheckBox cb_def_paralysis;

    EditText et_def_level;
    EditText et_def_iv;
    EditText et_def_ev;

    LCSpinner spin_def_nature;
    LCSpinner spin_def_item;
    LCSpinner spin_def_ab;
    LCSpinner spin_def_rank;

    Button btn_calc;

    /**
     * Label halves and numeric halves of the "label@number" entries split in onCreateView; each
     * pair of arrays shares one index, the spinner position.
     */
    String[] str_nature;
    String[] str_rank;

    double[] vals_nature;
    double[] vals_rank;

    /**
     * Holds the attacking and defending pokemon DataSets read by doCalc, sideChange, the save
     * buttons and onResume; null means no pokemon is chosen for that side.
     */
    Comm comm = new Comm();

    private static Speed instance;

    /**
     * Creates the fragment on the first call and hands back that same object on every later call.
     */
    public static Speed getInstance() {
        if(instance == null)
            instance = new Speed();
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both sides are bound the same way: views, click routing to onClick, and a long-click key
        // handed to Comm for each spinner.
        View root = inflater.inflate(R.layout.fragment_speed, container, false);

        tv_atk_pkm = (TextView)root.findViewById(R.id.tv_atk_pkm);

        btn_atk_srch = (ImageView)root.findViewById(R.id.btn_atk_srch);

        cb_atk_tailwind = (CheckBox)root.findViewById(R.id.cb_atk_tailwind);
        cb_atk_paralysis = (CheckBox)root.findViewById(R.id.cb_atk_paralysis);

        et_atk_level = (EditText)root.findViewById(R.id.et_atk_level);
        et_atk_iv = (EditText)root.findViewById(R.id.et_atk_iv);
        et_atk_ev = (EditText)root.findViewById(R.id.et_atk_ev);

        spin_atk_nature = (LCSpinner)root.findViewById(R.id.spin_atk_nature);
        spin_atk_item = (LCSpinner)root.findViewById(R.id.spin_atk_item);
        spin_atk_ab = (LCSpinner)root.findViewById(R.id.spin_atk_ab);
        spin_atk_rank = (LCSpinner)root.findViewById(R.id.spin_atk_rank);

        btn_atk_save = (Button)root.findViewById(R.id.btn_atk_save);
        btn_atk_load = (Button)root.findViewById(R.id.btn_atk_load);

        btn_atk_srch.setOnClickListener(this);
        tv_atk_pkm.setOnClickListener(this);
        btn_atk_save.setOnClickListener(this);
        btn_atk_load.setOnClickListener(this);

        // Nature, item and ability spinners pass the same key string on both sides; only the rank
        // spinners get a key per side, spin_atk_rank and spin_def_rank.
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_nature, R.array.nature_simple, "spin_spd_nature");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_item, R.array.spd_item, "spin_spd_item");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_ab, R.array.spd_ab, "spin_spd_ab");
        comm.setSpinnerLongClickListener(getActivity(), spin_atk_rank, R.array.rank, "spin_atk_rank");

        // Position 6 is the starting rank; loadAtkPkm and loadDefPkm return to the same position
        // when isLoad is true.
        spin_atk_rank.setSelection(6);

        tv_def_pkm = (TextView)root.findViewById(R.id.tv_def_pkm);

        btn_def_srch = (ImageView)root.findViewById(R.id.btn_def_srch);

        cb_def_tailwind = (CheckBox)root.findViewById(R.id.cb_def_tailwind);
        cb_def_paralysis = (CheckBox)root.findViewById(R.id.cb_def_paralysis);

        et_def_level = (EditText)root.findViewById(R.id.et_def_level);
        et_def_iv = (EditText)root.findViewById(R.id.et_def_iv);
        et_def_ev = (EditText)root.findViewById(R.id.et_def_ev);

        spin_def_nature = (LCSpinner)root.findViewById(R.id.spin_def_nature);
        spin_def_item = (LCSpinner)root.findViewById(R.id.spin_def_item);
        spin_def_ab = (LCSpinner)root.findViewById(R.id.spin_def_ab);
        spin_def_rank = (LCSpinner)root.findViewById(R.id.spin_def_rank);

        btn_def_save = (Button)root.findViewById(R.id.btn_def_save);
        btn_def_load = (Button)root.findViewById(R.id.btn_def_load);

        btn_def_srch.setOnClickListener(this);
        tv_def_pkm.setOnClickListener(this);
        btn_def_save.setOnClickListener(this);
        btn_def_load.setOnClickListener(this);

        comm.setSpinnerLongClickListener(getActivity(), spin_def_nature, R.array.nature_simple, "spin_spd_nature");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_item, R.array.spd_item, "spin_spd_item");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_ab, R.array.spd_ab, "spin_spd_ab");
        comm.setSpinnerLongClickListener(getActivity(), spin_def_rank, R.array.rank, "spin_def_rank");

        spin_def_rank.setSelection(6);

        btn_calc = (Button)root.findViewById(R.id.btn_calc);

        btn_calc.setOnClickListener(this);

        str_nature = Utils.getStrArr(getActivity(), R.array.nature_simple_value);
        vals_nature = new double[str_nature.length];
        for(int i=0; i<vals_nature.length; i++) {
            String[] parts = str_nature[i].split("@");
            str_nature[i] = parts[0];
            vals_nature[i] = Double.parseDouble(parts[1]);
        }
        // Same split for the rank entries; vals_rank is indexed by the rank spinner position,
        // starting at the position 6 both rank spinners are set to.
        str_rank = Utils.getStrArr(getActivity(), R.array.rank_value);
        vals_rank = new double[str_rank.length];
        for(int i=0; i<vals_rank.length; i++) {
            String[] parts = str_rank[i].split("@");
            str_rank[i] = parts[0];
            vals_rank[i] = Double.parseDouble(parts[1]);
        }

        // Level, IV and EV start from the pref_level, pref_iv and pref_ev values, the same keys
        // doCalc hands to setEditTextDefaultValue.
        et_atk_level.setText(Pref.getString(getActivity(), "pref_level"));
        et_def_level.setText(Pref.getString(getActivity(), "pref_level"));
        et_atk_iv.setText(Pref.getString(getActivity(), "pref_iv"));
        et_def_iv.setText(Pref.getString(getActivity(), "pref_iv"));
        et_atk_ev.setText(Pref.getString(getActivity(), "pref_ev"));
        et_def_ev.setText(Pref.getString(getActivity(), "pref_ev"));

        return root;
    }

    /**
     * Fills any missing pokemon and inputs, builds one DataSet per side, computes raw and final
     * speeds, searches the overtaking EV, then lays ten text rows into dialog_spd_result with
     * buttons leading to each side's overtake list.
     */
    public void doCalc() {
        // When a side has no pokemon, a default from comm.getMew is stored and the label shows
        // pkm_auto. This keeps the lookups below from seeing a null DataSet.
        if(comm.getPkmAtk() == null) {
            comm.setPkmAtk(comm.getMew(getActivity()));
            tv_atk_pkm.setText(R.string.pkm_auto);
            // The icon here is the fixed drawable pkm166, not one built from the stored DataSet's
            // NO as in onResume and the load methods.
            Glide.with(getActivity()).load(R.drawable.pkm166).into(btn_atk_srch);
            btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if(comm.getPkmDef() == null) {
            comm.setPkmDef(comm.getMew(getActivity()));
            tv_def_pkm.setText(R.string.pkm_auto);
            Glide.with(getActivity()).load(R.drawable.pkm166).into(btn_def_srch);
            btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Each edit text goes through setEditTextDefaultValue with its preference value and a
        // fallback string resource before parsing; parseDouble and parseInt below throw on text
        // that is still not a number.
        Utils.setEditTextDefaultValue(getActivity(), et_atk_level, Pref.getString(getActivity(), "pref_level"), R.string.v_lv100);
        Utils.setEditTextDefaultValue(getActivity(), et_def_level, Pref.getString(getActivity(), "pref_level"), R.string.v_lv100);

        Utils.setEditTextDefaultValue(getActivity(), et_atk_iv, Pref.getString(getActivity(), "pref_iv"), R.string.v_iv);
        Utils.setEditTextDefaultValue(getActivity(), et_def_iv, Pref.getString(getActivity(), "pref_iv"), R.string.v_iv);

        Utils.setEditTextDefaultValue(getActivity(), et_atk_ev, Pref.getString(getActivity(), "pref_ev"), R.string.v_ev);
        Utils.setEditTextDefaultValue(getActivity(), et_def_ev, Pref.getString(getActivity(), "pref_ev"), R.string.v_ev);

        DataSet atkPkm = new DataSet();
        DataSet defPkm = new DataSet();

        // Level is kept as a double because Comm.getStatOther takes level and nature as doubles,
        // while base, IV and EV are read back as ints.
        atkPkm.put("level", Double.parseDouble(et_atk_level.getText().toString()));
        defPkm.put("level", Double.parseDouble(et_def_level.getText().toString()));

        // Base speed comes from the S column of each chosen pokemon's row.
        atkPkm.put("base", comm.getPkmAtk().getInt("S"));
        defPkm.put("base", comm.getPkmDef().getInt("S"));

        atkPkm.put("iv", Integer.parseInt(et_atk_iv.getText().toString()));
        defPkm.put("iv", Integer.parseInt(et_def_iv.getText().toString()));

        atkPkm.put("ev", Integer.parseInt(et_atk_ev.getText().toString()));
        defPkm.put("ev", Integer.parseInt(et_def_ev.getText().toString()));

        // Nature and rank go in as multipliers looked up by spinner position, not as labels.
        atkPkm.put("nature", vals_nature[spin_atk_nature.getSelectedItemPosition()]);
        defPkm.put("nature", vals_nature[spin_def_nature.getSelectedItemPosition()]);

        atkPkm.put("rank", vals_rank[spin_atk_rank.getSelectedItemPosition()]);
        defPkm.put("rank", vals_rank[spin_def_rank.getSelectedItemPosition()]);

        // getFinalSpeed needs position to read the matching side's item and ability spinners and
        // check boxes, since the DataSet itself carries no modifiers.
        atkPkm.put("position", PKM_ATK);
        defPkm.put("position", PKM_DEF);

        // spd1 is the plain stat and spd2 the fully modified speed; both are fixed here and the EV
        // search below leaves them alone, rewriting only ev.
        atkPkm.put("spd1", getFinalSpeed(atkPkm, TYPE_RAW));
        defPkm.put("spd1", getFinalSpeed(defPkm, TYPE_RAW));

        atkPkm.put("spd2", getFinalSpeed(atkPkm, TYPE_FINAL));
        defPkm.put("spd2", getFinalSpeed(defPkm, TYPE_FINAL));

        DataSet slowerSet;
        DataSet fasterSet;
        // On a tie atkPkm is the slower side, the one that needs EV to overtake.
        if(atkPkm.getInt("spd2") <= defPkm.getInt("spd2"))
            slowerSet = atkPkm;
        else
            slowerSet = defPkm;

        // The two conditions are exact opposites, so slowerSet and fasterSet are always different
        // objects; on a tie the defender counts as faster.
        if(atkPkm.getInt("spd2") > defPkm.getInt("spd2"))
            fasterSet = atkPkm;
        else
            fasterSet = defPkm;

        // Raise the slower side's EV in steps of 4 until it outspeeds the faster side
        int initEv = slowerSet.getInt("ev");
        // raisedSpeed keeps the last speed tried, which the ninth and tenth result rows show for
        // the slower side.
        int raisedSpeed = slowerSet.getInt("spd2");
        boolean overtakeFound = false;
        // Adds 4 EV per step while EV is below 252, recomputing the slower side's final speed each
        // time. It stops at the first EV whose speed is strictly above the faster side's stored
        // spd2. Starting at 250, the single step stops at 252. Starting at 252 or more, the body
        // never runs and raisedSpeed stays at spd2.
        while(slowerSet.getInt("ev") < 252) {
            // This rewrites ev inside atkPkm or defPkm itself; the result rows read EV from the
            // edit texts, so they still show the typed value.
            slowerSet.put("ev", Math.min(252, slowerSet.getInt("ev")+4));
            raisedSpeed = getFinalSpeed(slowerSet, TYPE_FINAL);
            // The comparison is strict: with the faster side at 150, a step that reaches exactly
            // 150 does not stop the loop.
            if(raisedSpeed > fasterSet.getInt("spd2")) {
                overtakeFound = true;
                break;
            }
        }

        // Ten rows in the order the dialog fills them: attacker name, attacker raw speed, attacker
        // final speed with modifier texts, the same three for the defender, the speed gap, the EV
        // summary, then the attacker-side and defender-side speed after the search.
        List<String> result = new ArrayList<>();
        result.add(comm.getPkmAtk().get(Utils.getNameCol(false))+" (LV "+et_atk_level.getText().toString()+", "+comm.getSpinnerText(spin_atk_nature, false)+")");
        result.add(atkPkm.get("spd1")+" ("+atkPkm.get("base")+Utils.getStr(getActivity(), R.string.base)+", IV"+atkPkm.get("iv")+", EV"+et_atk_ev.getText().toString()+")");
        result.add(atkPkm.get("spd2")+comm.getSpinnerText(spin_atk_rank, true)+comm.getSpinnerText(spin_atk_ab, true)+comm.getSpinnerText(spin_atk_item, true)+comm.getCheckBoxText(cb_atk_paralysis, true)+comm.getCheckBoxText(cb_atk_tailwind, true));
        result.add(comm.getPkmDef().get(Utils.getNameCol(false))+" (LV "+et_def_level.getText().toString()+", "+comm.getSpinnerText(spin_def_nature, false)+")");
        result.add(defPkm.get("spd1")+" ("+defPkm.get("base")+Utils.getStr(getActivity(), R.string.base)+", IV"+defPkm.get("iv")+", EV"+et_def_ev.getText().toString()+")");
        result.add(defPkm.get("spd2")+comm.getSpinnerText(spin_def_rank, true)+comm.getSpinnerText(spin_def_ab, true)+comm.getSpinnerText(spin_def_item, true)+comm.getCheckBoxText(cb_def_paralysis, true)+comm.getCheckBoxText(cb_def_tailwind, true));
        // The gap compares the two spd2 values from before the search, e.g. 151 against 140 gives
        // 11.
        result.add(String.valueOf(Math.abs(atkPkm.getInt("spd2")-defPkm.getInt("spd2"))));
        // Without an overtake the spd_overtake text is shown; otherwise the spd_currentev text
        // plus a sum, e.g. starting EV 100 overtaking at 164 reads (100) + 64 = 164.
        result.add((!overtakeFound ? Utils.getStr(getActivity(), R.string.spd_overtake) : Utils.getStr(getActivity(), R.string.spd_currentev)+"("+initEv+") + "+(slowerSet.getInt("ev")-initEv)+" = "+slowerSet.get("ev")));
        // Whichever side is faster shows its spd2; the other side shows raisedSpeed, followed by
        // the EV it reached and the spd_addev text when an overtake was found.
        result.add((fasterSet.getInt("position") == PKM_ATK ? fasterSet.get("spd2") : raisedSpeed+(!overtakeFound ? "" : "("+slowerSet.get("ev")+Utils.getStr(getActivity(), R.string.spd_addev)+")")));
        result.add((fasterSet.getInt("position") == PKM_DEF ? fasterSet.get("spd2") : raisedSpeed+(!overtakeFound ? "" : "("+slowerSet.get("ev")+Utils.getStr(getActivity(), R.string.spd_addev)+")")));

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spd_result, null);

        // Groups of 6, 6, 4 and 4 views: the first half of each array holds value views and the
        // second half their labels, tagged with the same name plus _p. The half sizes 3+3+2+2 use
        // up exactly the ten result rows through resultIdx.
        String[] idArr = {"lb_spd_ap", "lb_spd_dp", "lb_spd_etc", "lb_spd_fin"};
        List<TextView[]> viewArr = new ArrayList<>();
        viewArr.add(new TextView[6]);
        viewArr.add(new TextView[6]);
        viewArr.add(new TextView[4]);
        viewArr.add(new TextView[4]);

        for(int i=0, resultIdx=0; i<idArr.length; i++) {
            TextView[] tvs = viewArr.get(i);
            for(int j=0; j<tvs.length/2; j++, resultIdx++) {
                // Tags are the group prefix followed by Utils.plusZero(j+1, 2); the layout must
                // carry a view for each such tag, since findViewWithTag returns null otherwise.
                tvs[j] = (TextView)view.findViewWithTag(idArr[i]+Utils.plusZero(j+1, 2));
                tvs[tvs.length/2+j] = (TextView)view.findViewWithTag(idArr[i]+Utils.plusZero(j+1, 2)+"_p");
                tvs[j].setTextIsSelectable(true);
                tvs[j].setText(result.get(resultIdx));
                final int labelIdx = j;
                // Posted so it runs after layout: getLineCount reports the wrapped line count only
                // once the text view is laid out, and the label is then given that many lines so
                // value and label rows line up.
                tvs[j].post(new Runnable() {
                    @Override
                    public void run() {
                        tvs[labelIdx+tvs.length/2].setLines(tvs[labelIdx].getLineCount());
                    }
                });
            }
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setView(view);
        ad.setTitle(R.string.dmg_res);
        ad.setNeutralButton(R.string.close, null);
        // Each button opens the overtake list for one side's final speed at that side's level; a
        // level other than 100 or 50 reads the level-50 table inside spdOverTakeDialog.
        ad.setNegativeButton("공격측 추월범위", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spdOverTakeDialog(et_atk_level.getText().toString(), atkPkm.get("spd2"), dialog);
            }
        });
        ad.setPositiveButton("방어측 추월범위", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spdOverTakeDialog(et_def_level.getText().toString(), defPkm.get("spd2"), dialog);
            }
        });
        ad.show();
    }

    /**
     * Builds the stat with Comm.getStatOther and, for the rank and final modes, scales it with
     * Comm.getRankStat; the int cast at the end drops any fraction those helpers leave.
     */
    public int getFinalSpeed(DataSet set, int type) {
        double result = 0;
        switch(type) {
            case TYPE_RAW:
                result = Comm.getStatOther(set.getInt("base"), set.getInt("iv"), set.getInt("ev"), set.getDouble("level"), set.getDouble("nature"));
                break;
            case TYPE_RANK:
                result = Comm.getRankStat(Comm.getStatOther(set.getInt("base"), set.getInt("iv"), set.getInt("ev"), set.getDouble("level"), set.getDouble("nature")), set.getDouble("rank"));
                break;
            case TYPE_FINAL:
                result = Comm.getRankStat(Comm.getStatOther(set.getInt("base"), set.getInt("iv"), set.getInt("ev"), set.getDouble("level"), set.getDouble("nature")), set.getDouble("rank"));
                // TYPE_FINAL reads the live widgets of the side named by position for item,
                // ability, tailwind and paralysis, so the same DataSet can give different results
                // as the UI changes.
                String item = (set.getInt("position") == PKM_ATK ? spin_atk_item.getSelectedItem().toString() : spin_def_item.getSelectedItem().toString());
                String ability = (set.getInt("position") == PKM_ATK ? spin_atk_ab.getSelectedItem().toString() : spin_def_ab.getSelectedItem().toString());
                boolean chkWind = (set.getInt("position") == PKM_ATK ? cb_atk_tailwind.isChecked() : cb_def_tailwind.isChecked());
                boolean chkParz = (set.getInt("position") == PKM_ATK ? cb_atk_paralysis.isChecked() : cb_def_paralysis.isChecked());
                double[] factors = new double[4];
                // Item and ability labels other than the none string must end with four characters
                // that parse as a number, and that number becomes the multiplier; the none label
                // gives 1.
                factors[0] = (item.equals(Utils.getStr(getActivity(), R.string.none)) ? 1 : Double.parseDouble(item.substring(item.length() - 4, item.length())));
                factors[1] = (ability.equals(Utils.getStr(getActivity(), R.string.none)) ? 1 : Double.parseDouble(ability.substring(ability.length() - 4, ability.length())));
                factors[2] = (chkWind ? 2 : 1);
                factors[3] = (chkParz ? 0.5 : 1);
                // Item, ability and tailwind chain into one factor that is applied and floored once:
                // 101 with a 1.5 item and tailwind gives floor(101*3)=303. Paralysis then halves it.
                result = Math.floor(result * factors[0] * factors[1] * factors[2]);
                // Continuing the example above, 303 with paralysis becomes floor(303/2)=151.
                if(factors[3] < 1)
                    result = Math.floor(result / 2);
                break;
        }

        return (int)result;
    }

    /**
     * Three-tab dialog: the first tab looks up speed benchmarks for a base value or pokemon name,
     * the second lists speeds around a typed value, the third lists every distinct base speed of
     * the latest generation.
     */
    public void spdSubDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spd_tabhost, null);
        TabHost tabHost = (TabHost)v.findViewById(android.R.id.tabhost);

        tabHost.setup();
        for(int i=0; i<3; i++) {
            // Tab content ids tab1 to tab3 and indicator strings spd_tab0 to spd_tab2 are resolved
            // by name at run time; getIdentifier returns 0 when a name does not exist.
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
                    .setContent(getResources().getIdentifier("tab"+(i+1), "id", getActivity().getPackageName()))
                    .setIndicator(Utils.getStr(getActivity(), getResources().getIdentifier("spd_tab"+i, "string", getActivity().getPackageName())))
            );
            // Each tab header is forced to 40 dp right after it is added, so getChildAt(i) already
            // exists here.
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Utils.dp2px(40, getActivity());
        }

        final Spinner spin_tab1_level = (Spinner)v.findViewById(R.id.spin_tab01);
        final KrAutoCompleteTextView et_tab1 = (KrAutoCompleteTextView)v.findViewById(R.id.et_tab01);
        Choseong cho = new Choseong();
        // Attaches the Choseong watcher with the pkmlist names to the name field of the first tab.
        cho.addChoseongWatcher(getActivity(), et_tab1, Utils.getStrArr(getActivity(), R.array.pkmlist));

        final Spinner spin_tab2_level = (Spinner)v.findViewById(R.id.spin_tab02);
        final EditText et_tab2 = (EditText)v.findViewById(R.id.et_tab02);

        // One row per distinct S value of generation Comm.LASTEST_GEN_NO, fastest first; a row's
        // list index is the adapter position the click handler uses.
        String sql = "SELECT DISTINCT S FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " ORDER BY S DESC";
        final List<String> spdList = DBMng.selectStringQuerys(getActivity(), sql, null);

        RecyclerView lv_list = (RecyclerView)v.findViewById(R.id.spdlist);
        // A tapped row maps back to its speed through getChildLayoutPosition, then every pokemon
        // of that generation with that S is listed, ordered by SUM descending, one name per line.
        BasicAdapter adapter = new BasicAdapter(spdList, LayoutInflater.from(getActivity()), view -> {
                String querySql = "SELECT "+Utils.getNameCol(false)+" FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND S = ? ORDER BY SUM DESC";
                List<String> result = DBMng.selectStringQuerys(getActivity(), querySql, new String[]{spdList.get(lv_list.getChildLayoutPosition(view))});
                String msg = "";
                for(int i=0; i<result.size(); i++) {
                    msg += result.get(i);
                    if(i != result.size()-1)
                        msg += "\n";
                }
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setTitle(getActivity().getString(R.string.prm_spd_list_title, spdList.get(lv_list.getChildLayoutPosition(view))));
                ad.setMessage(msg);
                ad.setNegativeButton(R.string.close, null);
                ad.show();
        });
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());

        lv_list.setAdapter(adapter);
        lv_list.setLayoutManager(lm);
        Comm.setItemDecorator(lv_list, getActivity());

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setView(v);
        ad.setNegativeButton(R.string.close, null);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first two tabs act on OK; on the list tab the button just closes the
                // dialog.
                if(tabHost.getCurrentTab() == 0) {
                    String query = et_tab1.getText().toString().trim();

                    // The table name is SPD followed by the level spinner's text; WHERE 1 = 1 lets
                    // one AND clause follow in either branch.
                    String baseSql = "SELECT * FROM SPD"+spin_tab1_level.getSelectedItem().toString()+" WHERE 1 = 1";

                    // A numeric query is bound as the base speed directly; otherwise the subquery
                    // finds that name's S in the latest generation. Both branches bind the same
                    // single parameter.
                    if(Utils.isNumber(query))
                        baseSql += " AND BASE = ?";
                    else
                        baseSql += " AND BASE = (SELECT S FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND "+Utils.getNameCol(false)+" = ?)";

                    DataSet result = DBMng.selectQuery(getActivity(), baseSql, new String[]{query});

                    // A null result means no row matched, so a toast is shown and no result dialog
                    // is built.
                    if(result == null) {
                        Toast.makeText(getActivity(), R.string.err_no_result, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The body lists the SLOW, NONE, FAST, FASTER, FAST_SCARF and FASTER_SCARF
                    // columns for that base, the chosen level, and the POKE1 to POKE3 example
                    // names.
                    String body = getActivity().getString(R.string.prm_spd_st_base, result.get("BASE"))+"\n\n"
                            + getActivity().getString(R.string.prm_spd_st_0, result.get("SLOW"))+"\n"
                            + getActivity().getString(R.string.prm_spd_st_1, result.get("NONE"))+"\n"
                            + getActivity().getString(R.string.prm_spd_st_2, result.get("FAST"))+"\n"
                            + getActivity().getString(R.string.prm_spd_st_3, result.get("FASTER"))+"\n"
                            + getActivity().getString(R.string.prm_spd_st_4, result.get("FAST_SCARF"))+"\n"
                            + getActivity().getString(R.string.prm_spd_st_5, result.get("FASTER_SCARF"))+"\n\n"
                            + getActivity().getString(R.string.prm_spd_st_level, spin_tab1_level.getSelectedItem().toString())+"\n\n"
                            + getActivity().getString(R.string.prm_spd_st_example, result.get("BASE"))+"\n"
                            + result.get("POKE1")+", "+result.get("POKE2")+", "+result.get("POKE3");

                    // A name query is echoed ahead of the body; a numeric one is not.
                    String msg = (Utils.isNumber(query) ? "" : query+" ")+body;

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setTitle(R.string.spd_tab1_dialog_title);
                    ad.setMessage(msg);
                    ad.setNegativeButton(R.string.close, null);
                    ad.show();
                }else if(tabHost.getCurrentTab() == 1) {
                    spdOverTakeDialog(spin_tab2_level.getSelectedItem().toString(), et_tab2.getText().toString(), dialog);
                }
            }
        });
        ad.show();
    }

    /**
     * Lists, for one speed value, the nearest table speeds above and below it, then closes the
     * calling dialog. An empty or blank value only shows a toast and leaves that dialog open.
     */
    public void spdOverTakeDialog(String level, String value, DialogInterface dialog) {
        if(value == null || value.trim().equals("")) {
            Toast.makeText(getActivity(), R.string.err_no_result, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only 100 and 50 select their own table; any other level, e.g. 75, reads SPD50.
        level = "SPD"+(level.equals("100") || level.equals("50") ? level : "50");
        String[] spdColumns = {"NONE", "FAST", "FASTER", "FAST_SCARF", "FASTER_SCARF"};
        // Six SELECTs joined by UNION ALL: row 0 is the smallest SLOW value above the input, rows
        // 1 to 5 the largest NONE, FAST, FASTER, FAST_SCARF and FASTER_SCARF values below it. No
        // join text follows FASTER_SCARF, and the column order fixes each row's index.
        String query = "SELECT MIN(BASE) BASE, MIN(SLOW) AS SPD FROM "+level+" WHERE SLOW > ? UNION ALL ";
        for(String column : spdColumns) {
            query += "SELECT MAX(BASE) BASE, MAX("+column+") AS SPD FROM "+level+" WHERE "+column+" < ?";
            if(!column.equals("FASTER_SCARF"))
                query += " UNION ALL ";
        }

        // The query has six placeholders, so the same value is bound six times.
        List<DataSet> result = DBMng.selectQuerys(getActivity(), query, new String[]{value, value, value, value, value, value});

        if(result == null) {
            Toast.makeText(getActivity(), R.string.err_no_result, Toast.LENGTH_SHORT).show();
            return;
        }

        String body = "";
        for(int i=0; i<result.size(); i++) {
            Dlog.d(result.get(i).getString("BASE")+"//"+result.get(i).getString("SPD"));
            // Row i picks string spd_ot_i, or prm_spd_ot_i when BASE is non-empty; an aggregate
            // over no matching rows gives SQL NULL, which selects the plain string. Both receive
            // BASE and SPD as format arguments.
            String prmName = "spd_ot_"+i;
            if(result.get(i).get("BASE") != null && !result.get(i).getString("BASE").equals(""))
                prmName = "prm_"+prmName;
            body += getActivity().getString(getResources().getIdentifier(prmName, "string", getActivity().getPackageName()), result.get(i).getString("BASE"), result.get(i).getString("SPD"));
            if(i != result.size() - 1)
                body += "\n";
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(getActivity().getString(R.string.prm_spd_ot_title, value));
        ad.setMessage(body);
        ad.setNegativeButton(R.string.close, null);
        ad.show();

        // The calling dialog is dismissed only after the new list is shown.
        dialog.dismiss();
    }

    /**
     * Swaps the two stored pokemon and refreshes both labels and icons; a null side shows the
     * select text and the help icon. Levels, IV, EV, spinners and check boxes stay on their own
     * side.
     */
    public void sideChange() {
        DataSet tmp = comm.getPkmDef();
        comm.setPkmDef(comm.getPkmAtk());
        comm.setPkmAtk(tmp);

        tv_atk_pkm.setText(comm.getPkmAtk() == null ? Utils.getStr(getActivity(), R.string.select) : comm.getPkmAtk().get(Utils.getNameCol(false)));
        tv_def_pkm.setText(comm.getPkmDef() == null ? Utils.getStr(getActivity(), R.string.select) : comm.getPkmDef().get(Utils.getNameCol(false)));

        int resId = comm.getPkmAtk() != null ? Utils.getIcon(getActivity(), comm.getPkmAtk().get("NO"), false) : R.drawable.ic_help_outline_black_24dp;
        Glide.with(getActivity()).load(resId).into(btn_atk_srch);
        resId = comm.getPkmDef() != null ? Utils.getIcon(getActivity(), comm.getPkmDef().get("NO"), false) : R.drawable.ic_help_outline_black_24dp;
        Glide.with(getActivity()).load(resId).into(btn_def_srch);

        btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Menu ids 0 to 3 preset the attacker and 4 to 7 the defender, with the same four presets in
     * the same order: EV and IV zero with nature position 2; EV zero, IV v_iv, nature 0; EV v_ev,
     * IV v_iv, nature 0; EV v_ev, IV v_iv, nature 1. Other ids change nothing.
     */
    public void setEasyStat(int id) {
        switch(id) {
            case R.id.menu_speed_0:
                et_atk_ev.setText(R.string.v_zero);
                et_atk_iv.setText(R.string.v_zero);
                spin_atk_nature.setSelection(2);
                break;
            case R.id.menu_speed_1:
                et_atk_ev.setText(R.string.v_zero);
                et_atk_iv.setText(R.string.v_iv);
                spin_atk_nature.setSelection(0);
                break;
            case R.id.menu_speed_2:
                et_atk_ev.setText(R.string.v_ev);
                et_atk_iv.setText(R.string.v_iv);
                spin_atk_nature.setSelection(0);
                break;
            case R.id.menu_speed_3:
                et_atk_ev.setText(R.string.v_ev);
                et_atk_iv.setText(R.string.v_iv);
                spin_atk_nature.setSelection(1);
                break;
            case R.id.menu_speed_4:
                et_def_ev.setText(R.string.v_zero);
                et_def_iv.setText(R.string.v_zero);
                spin_def_nature.setSelection(2);
                break;
            case R.id.menu_speed_5:
                et_def_ev.setText(R.string.v_zero);
                et_def_iv.setText(R.string.v_iv);
                spin_def_nature.setSelection(0);
                break;
            case R.id.menu_speed_6:
                et_def_ev.setText(R.string.v_ev);
                et_def_iv.setText(R.string.v_iv);
                spin_def_nature.setSelection(0);
                break;
            case R.id.menu_speed_7:
                et_def_ev.setText(R.string.v_ev);
                et_def_iv.setText(R.string.v_iv);
                spin_def_nature.setSelection(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Search icon and name label open the same picker, with spd@a or spd@b telling it which
        // side; the load buttons pass spd_a and spd_b.
        switch(v.getId()) {
            case R.id.btn_atk_srch:
            case R.id.tv_atk_pkm:
                comm.pkmDialog(getActivity(), "spd@a");
                break;
            case R.id.btn_def_srch:
            case R.id.tv_def_pkm:
                comm.pkmDialog(getActivity(), "spd@b");
                break;
            case R.id.btn_atk_save:
                // Saving needs a chosen pokemon, so a null side stops here with a toast before any
                // dialog is built.
                if(comm.getPkmAtk() == null) {
                    Toast.makeText(getActivity(), "먼저 포켓몬을 검색해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                View atkSaveView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkm_save, null);
                final EditText et_atk_memo = (EditText)atkSaveView.findViewById(R.id.et_memo);

                AlertDialog.Builder ad1 = new AlertDialog.Builder(getActivity());
                ad1.setTitle("공격 포켓몬 저장");
                ad1.setView(atkSaveView);
                ad1.setNegativeButton(R.string.close, null);
                ad1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String attackLevel = et_atk_level.getText().toString();
                        String attackIV = et_atk_iv.getText().toString();
                        String attackEV = et_atk_ev.getText().toString();
                        // Clamps before storing: an empty level becomes 50 and one above 100
                        // becomes 100, e.g. 120 saves as 100; IV empty or above 31 becomes 31; EV
                        // empty or above 252 becomes 252. Values within range are kept as typed.
                        attackLevel = attackLevel.equals("") ? "50" : (Integer.parseInt(attackLevel) > 100 ? "100" : attackLevel);
                        attackIV = attackIV.equals("") || Integer.parseInt(attackIV) > 31 ? "31" : attackIV;
                        attackEV = attackEV.equals("") || Integer.parseInt(attackEV) > 252 ? "252" : attackEV;
                        // Twelve values matching the twelve placeholders: next NO from
                        // getSequence, memo with apostrophes turned into backticks, NAME_KOR,
                        // level, nature position, IV, EV, ability, item and rank positions, then
                        // tailwind and paralysis as 1 or 0. Spinners are saved by position, which
                        // the load methods hand back to setSelection.
                        String[] values = {
                                DBMng.getSequence(getActivity(), "SAVE_SPEED", "NO"),
                                et_atk_memo.getText().toString().replaceAll("'", "`"),
                                comm.getPkmAtk().get("NAME_KOR"),
                                attackLevel,
                                spin_atk_nature.getSelectedItemPosition()+"",
                                attackIV,
                                attackEV,
                                spin_atk_ab.getSelectedItemPosition()+"",
                                spin_atk_item.getSelectedItemPosition()+"",
                                spin_atk_rank.getSelectedItemPosition()+"",
                                (cb_atk_tailwind.isChecked() ? 1 : 0)+"",
                                (cb_atk_paralysis.isChecked() ? 1 : 0)+""
                        };
                        DBMng.executeQuery(getActivity(), "INSERT INTO SAVE_SPEED VALUES (?,?,?,?,?,?,?,?,?,?,?,?);", values);
                        Toast.makeText(getActivity(), R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
                    }
                });
                ad1.show();
                break;
            case R.id.btn_def_save:
                if(comm.getPkmDef() == null) {
                    Toast.makeText(getActivity(), "먼저 포켓몬을 검색해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final View defSaveView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkm_save, null);
                final EditText et_def_memo = (EditText)defSaveView.findViewById(R.id.et_memo);

                AlertDialog.Builder ad2 = new AlertDialog.Builder(getActivity());
                ad2.setTitle("방어 포켓몬 저장");
                ad2.setView(defSaveView);
                ad2.setNegativeButton(R.string.close, null);
                ad2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String defLevel = et_def_level.getText().toString();
                        String defIV = et_def_iv.getText().toString();
                        String defEV = et_def_ev.getText().toString();
                        // Same clamping and column order as the attacking side. The row goes to
                        // the same SAVE_SPEED table.
                        defLevel = defLevel.equals("") ? "50" : (Integer.parseInt(defLevel) > 100 ? "100" : defLevel);
                        defIV = defIV.equals("") || Integer.parseInt(defIV) > 31 ? "31" : defIV;
                        defEV = defEV.equals("") || Integer.parseInt(defEV) > 252 ? "252" : defEV;
                        String[] values = {
                                DBMng.getSequence(getActivity(), "SAVE_SPEED", "NO"),
                                et_def_memo.getText().toString().replaceAll("'", "`"),
                                comm.getPkmDef().get("NAME_KOR"),
                                defLevel,
                                spin_def_nature.getSelectedItemPosition()+"",
                                defIV,
                                defEV,
                                spin_def_ab.getSelectedItemPosition()+"",
                                spin_def_item.getSelectedItemPosition()+"",
                                spin_def_rank.getSelectedItemPosition()+"",
                                (cb_def_tailwind.isChecked() ? 1 : 0)+"",
                                (cb_def_paralysis.isChecked() ? 1 : 0)+""
                        };
                        DBMng.executeQuery(getActivity(), "INSERT INTO SAVE_SPEED VALUES (?,?,?,?,?,?,?,?,?,?,?,?);", values);
                        Toast.makeText(getActivity(), R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
                    }
                });
                ad2.show();
                break;
            case R.id.btn_calc:
                doCalc();
                break;
            case R.id.btn_atk_load:
                comm.pkmLoadDialog(getActivity(), "spd_a");
                break;
            case R.id.btn_def_load:
                comm.pkmLoadDialog(getActivity(), "spd_b");
                break;
        }
    }

    /**
     * Puts a pokemon and a saved row into the attacker widgets; the icon is the drawable named pkm
     * plus NO passed through Utils.plusZero to 3. With isLoad true, rank returns to position 6 and
     * both check boxes clear; otherwise they come from PKM_RANK, PKM_CHK_WIND and PKM_CHK_PARZ,
     * where 1 means checked.
     */
    public void loadAtkPkm(DataSet pkm, DataSet saveDataSet, boolean isLoad) {
        comm.setPkmAtk(pkm);
        tv_atk_pkm.setText(pkm.get("NAME_KOR"));
        String resName = "pkm"+Utils.plusZero(pkm.get("NO"), 3);
        int resId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
        Glide.with(getActivity()).load(resId).into(btn_atk_srch);
        btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        et_atk_level.setText(saveDataSet.get("PKM_LEVEL"));
        spin_atk_nature.setSelection(saveDataSet.getInt("PKM_NATURE"));
        et_atk_iv.setText(saveDataSet.get("PKM_IV"));
        et_atk_ev.setText(saveDataSet.get("PKM_EV"));
        spin_atk_ab.setSelection(saveDataSet.getInt("PKM_ABILITY"));
        spin_atk_item.setSelection(saveDataSet.getInt("PKM_ITEM"));
        if(!isLoad) {
            spin_atk_rank.setSelection(saveDataSet.getInt("PKM_RANK"));
            cb_atk_tailwind.setChecked(saveDataSet.getInt("PKM_CHK_WIND") == 1);
            cb_atk_paralysis.setChecked(saveDataSet.getInt("PKM_CHK_PARZ") == 1);
        }else {
            spin_atk_rank.setSelection(6);
            cb_atk_tailwind.setChecked(false);
            cb_atk_paralysis.setChecked(false);
        }
    }

    /**
     * Same steps as loadAtkPkm, applied to the defender widgets and comm's defending pokemon.
     */
    public void loadDefPkm(DataSet pkm, DataSet saveDataSet, boolean isLoad) {
        comm.setPkmDef(pkm);
        tv_def_pkm.setText(pkm.get("NAME_KOR"));
        String resName = "pkm"+Utils.plusZero(pkm.get("NO"), 3);
        int resId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
        Glide.with(getActivity()).load(resId).into(btn_def_srch);
        btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        et_def_level.setText(saveDataSet.get("PKM_LEVEL"));
        spin_def_nature.setSelection(saveDataSet.getInt("PKM_NATURE"));
        et_def_iv.setText(saveDataSet.get("PKM_IV"));
        et_def_ev.setText(saveDataSet.get("PKM_EV"));
        spin_def_ab.setSelection(saveDataSet.getInt("PKM_ABILITY"));
        spin_def_item.setSelection(saveDataSet.getInt("PKM_ITEM"));
        if(!isLoad) {
            spin_def_rank.setSelection(saveDataSet.getInt("PKM_RANK"));
            cb_def_tailwind.setChecked(saveDataSet.getInt("PKM_CHK_WIND") == 1);
            cb_def_paralysis.setChecked(saveDataSet.getInt("PKM_CHK_PARZ") == 1);
        }else {
            spin_def_rank.setSelection(6);
            cb_def_tailwind.setChecked(false);
            cb_def_paralysis.setChecked(false);
        }
    }

    /**
     * Re-applies the name and icon for each side that already has a pokemon in comm; a null side
     * keeps whatever label and icon it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(comm.getPkmAtk() != null) {
            tv_atk_pkm.setText(comm.getPkmAtk().get("NAME_KOR"));
            String resName = "pkm"+Utils.plusZero(comm.getPkmAtk().get("NO"), 3);
            int resId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Glide.with(getActivity()).load(resId).into(btn_atk_srch);
            btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if(comm.getPkmDef() != null) {
            tv_def_pkm.setText(comm.getPkmDef().get("NAME_KOR"));
            String resName = "pkm"+Utils.plusZero(comm.getPkmDef().get("NO"), 3);
            int resId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Glide.with(getActivity()).load(resId).into(btn_def_srch);
            btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * On API 11 and above, loads the nextAnim resource when the superclass supplies no animation,
     * and renders the view on a hardware layer only while it runs; onAnimationEnd switches the
     * layer off again.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }

            if (anim != null) {
                final View view = getView();
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
            }
        }
        return anim;
    }
}
