/*
 * Android fragment that works a selected entry's six-stat formula in four directions, chosen with
 * spin_iv: IVs that match a given stat and EV, EVs that match a given stat and IV, the stat from
 * IV and EV, and the EV steps where four more points raise a stat by two or more. onCreateView
 * binds the widgets, partly by ids built from names, and shows only the panel for the chosen mode.
 * The calc button runs doCalc, which reads base stats from comm.getPkmAtk(), multipliers from
 * getNatureValue and the level from et_level, then shows the result in an AlertDialog. getBestIV
 * fills stat fields with reference values, and onResume refreshes the label and image from comm's
 * current entry.
 */
package vt.ret.dp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import vt.ret.dp.R;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;
import vt.ret.dp.view.LCSpinner;

public class IV extends Fragment implements View.OnClickListener {

    private static IV instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * comm and every view reference live on that one fragment.
     */
    public static IV getInstance() {
        if (instance == null) instance = new IV();
        return instance;
    }

    /**
     * Holds the selected entry (getPkmAtk/setPkmAtk) and the dialog and spinner helpers; every
     * calculation here reads its base stats from this object.
     */
    Comm comm = new Comm();

    /**
     * One panel per spin_iv position, 0 to 3; they are looked up as ly_iv_0 to ly_iv_3 in
     * onCreateView.
     */
    LinearLayout ly_iv[] = new LinearLayout[4];

    public TextView tv_pkm;
    public ImageView btn_srch;
    EditText et_level;
    LCSpinner spin_nature, spin_iv;
    /**
     * Each six-element array uses the same index order as pkmStatBase and getNatureValue (H, A, B,
     * C, D, S), and index 0 is handled as HP. The prefix names the mode panel (iv, ev, stat, mg)
     * and the suffix names the input field.
     */
    EditText et_iv_stat[] = new EditText[6];
    EditText et_iv_ev[] = new EditText[6];
    EditText et_ev_stat[] = new EditText[6];
    EditText et_ev_iv[] = new EditText[6];
    EditText et_stat_iv[] = new EditText[6];
    EditText et_stat_ev[] = new EditText[6];
    EditText et_mg_iv[] = new EditText[6];
    Button btn_calc, btn_iv_auto;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_iv, container, false);

        tv_pkm = (TextView) view.findViewById(R.id.tv_pkm);
        et_level = (EditText) view.findViewById(R.id.et_level);
        spin_nature = (LCSpinner) view.findViewById(R.id.spin_nature);
        btn_srch = (ImageView) view.findViewById(R.id.btn_srch);

        btn_srch.setOnClickListener(this);
        tv_pkm.setOnClickListener(this);

        comm.setSpinnerLongClickListener(getActivity(), spin_nature, R.array.naturelist, "spin_iv");

        // Ids are resolved by name at runtime, so the layout must define one id for each index
        // below the array length.
        for (int i = 0; i < ly_iv.length; i++) {
            ly_iv[i] = (LinearLayout) view.findViewById(getResources().getIdentifier("ly_iv_" + i, "id", getActivity().getPackageName()));
        }

        spin_iv = (LCSpinner) view.findViewById(R.id.spin_iv);
        comm.setSpinnerLongClickListener(getActivity(), spin_iv, R.array.iv_cond, "spin_iv");
        // Selecting a mode shows only the matching panel. The auto button stays visible only for
        // positions 0 and 1, the same two modes that getBestIV accepts.
        spin_iv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < ly_iv.length; i++) {
                    if (i == position) ly_iv[i].setVisibility(View.VISIBLE);
                    else ly_iv[i].setVisibility(View.GONE);
                }

                if (position > 1) {
                    btn_iv_auto.setVisibility(View.GONE);
                } else {
                    btn_iv_auto.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // All seven arrays share index i, so each panel needs six fields whose names end in _0 to
        // _5.
        for (int i = 0; i < et_iv_stat.length; i++) {
            et_iv_stat[i] = (EditText) view.findViewById(getResources().getIdentifier("et_iv_stat_" + i, "id", getActivity().getPackageName()));
            et_iv_ev[i] = (EditText) view.findViewById(getResources().getIdentifier("et_iv_ev_" + i, "id", getActivity().getPackageName()));
            et_ev_stat[i] = (EditText) view.findViewById(getResources().getIdentifier("et_ev_stat_" + i, "id", getActivity().getPackageName()));
            et_ev_iv[i] = (EditText) view.findViewById(getResources().getIdentifier("et_ev_iv_" + i, "id", getActivity().getPackageName()));
            et_stat_iv[i] = (EditText) view.findViewById(getResources().getIdentifier("et_stat_iv_" + i, "id", getActivity().getPackageName()));
            et_stat_ev[i] = (EditText) view.findViewById(getResources().getIdentifier("et_stat_ev_" + i, "id", getActivity().getPackageName()));
            et_mg_iv[i] = (EditText) view.findViewById(getResources().getIdentifier("et_mg_iv_" + i, "id", getActivity().getPackageName()));
        }

        btn_calc = (Button) view.findViewById(R.id.btn_calc);
        btn_calc.setOnClickListener(this);
        btn_iv_auto = (Button) view.findViewById(R.id.btn_iv_auto);
        btn_iv_auto.setOnClickListener(this);

        // The level starts from the saved pref_level value, the same preference that doCalc passes
        // when it defaults this field.
        et_level.setText(Pref.getString(getActivity(), "pref_level"));

        return view;
    }

    /**
     * Runs the calculation for the current spin_iv mode and shows one dialog. Modes 0 to 2 append
     * one line per stat to sb, a label followed by the result, and share the dialog at the end.
     * Mode 3 builds and shows its own dialog and returns early. Each field goes through
     * Utils.setEditTextDefaultValue before it is parsed, and Integer.parseInt throws
     * NumberFormatException if the text it gets is not a whole number.
     */
    public void doCalc() {

        // If nothing has been picked yet, the entry from comm.getMew is used, and the label and
        // image are updated to match.
        if (comm.getPkmAtk() == null) {
            comm.setPkmAtk(comm.getMew(getActivity()));
            tv_pkm.setText(R.string.sp_mew);
            Glide.with(getActivity()).load(R.drawable.pkm166).into(btn_srch);
            btn_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        Utils.setEditTextDefaultValue(getActivity(), et_level, Pref.getString(getActivity(), "pref_level"), R.string.v_lv100);

        // Each multiplier is 1.0, 1.1 or 0.9 per stat index. Position 0, or any position without a
        // case, gives all 1.0.
        double[] natureValue = getNatureValue(spin_nature);
        int[] pkmStatBase = new int[6];
        pkmStatBase[0] = comm.getPkmAtk().getInt("H");
        pkmStatBase[1] = comm.getPkmAtk().getInt("A");
        pkmStatBase[2] = comm.getPkmAtk().getInt("B");
        pkmStatBase[3] = comm.getPkmAtk().getInt("C");
        pkmStatBase[4] = comm.getPkmAtk().getInt("D");
        pkmStatBase[5] = comm.getPkmAtk().getInt("S");

        // The labels line up by index with pkmStatBase; the extra spaces pad the HP label.
        String stat_name[] = {Utils.getStr(getActivity(), R.string.col_h) + "   : ",
                Utils.getStr(getActivity(), R.string.col_a) + " : ",
                Utils.getStr(getActivity(), R.string.col_b) + " : ",
                Utils.getStr(getActivity(), R.string.col_c) + " : ",
                Utils.getStr(getActivity(), R.string.col_d) + " : ",
                Utils.getStr(getActivity(), R.string.col_s) + " : "};

        String title = "";

        StringBuffer sb = new StringBuffer();
        switch (spin_iv.getSelectedItemPosition()) {
            case 0:
                // Mode 0 lists every IV from 0 to 31 that reproduces the entered stat, so a line
                // may hold several values or none.
                title = getActivity().getString(R.string.prm_iv_0, comm.getPkmAtk().get(Utils.getNameCol(false)));
                for (int i = 0; i < 6; i++) {
                    Utils.setEditTextDefaultValue(getActivity(), et_iv_ev[i], R.string.v_zero, R.string.v_ev);
                    Utils.setEditTextDefaultValue(getActivity(), et_iv_stat[i], R.string.v_zero, 0);
                    sb.append(stat_name[i]);
                    getIV(pkmStatBase[i], Integer.parseInt(et_iv_ev[i].getText().toString()), Integer.parseInt(et_level.getText().toString())
                            , natureValue[i], Integer.parseInt(et_iv_stat[i].getText().toString()), sb, i);
                    sb.append("\n");
                }
                // Below level 50 the msg_iv string is appended after a blank line. In getIV's
                // formula a lower level lets more IVs round to the same stat, so the lists grow.
                if (Integer.parseInt(et_level.getText().toString()) < 50) sb.append("\n\n" + Utils.getStr(getActivity(), R.string.msg_iv));
                break;
            case 1:
                // Mode 1: getEV tries every EV from 0 to 252 one by one, so each EV that reaches
                // the entered stat is listed.
                title = getActivity().getString(R.string.prm_iv_1, comm.getPkmAtk().get(Utils.getNameCol(false)));
                for (int i = 0; i < 6; i++) {
                    Utils.setEditTextDefaultValue(getActivity(), et_ev_stat[i], R.string.v_zero, 0);
                    Utils.setEditTextDefaultValue(getActivity(), et_ev_iv[i], R.string.v_iv, R.string.v_iv);
                    sb.append(stat_name[i]);
                    getEV(pkmStatBase[i], Integer.parseInt(et_ev_iv[i].getText().toString()), Integer.parseInt(et_level.getText().toString())
                            , natureValue[i], Integer.parseInt(et_ev_stat[i].getText().toString()), sb, i);
                    sb.append("\n");
                }
                if (Integer.parseInt(et_level.getText().toString()) < 50) sb.append("\n\n" + Utils.getStr(getActivity(), R.string.msg_iv));
                break;
            case 2:
                // Mode 2 computes each stat directly, with no search and no low-level note.
                title = getActivity().getString(R.string.prm_iv_2, comm.getPkmAtk().get(Utils.getNameCol(false)));
                for (int i = 0; i < 6; i++) {
                    Utils.setEditTextDefaultValue(getActivity(), et_stat_ev[i], R.string.v_zero, R.string.v_ev);
                    Utils.setEditTextDefaultValue(getActivity(), et_stat_iv[i], R.string.v_iv, R.string.v_iv);
                    sb.append(stat_name[i]);
                    getStat(pkmStatBase[i], Integer.parseInt(et_stat_iv[i].getText().toString()), Integer.parseInt(et_stat_ev[i].getText().toString()),
                            Integer.parseInt(et_level.getText().toString()), natureValue[i], sb, i);
                    sb.append("\n");
                }
                break;
            case 3:
                // Mode 3 finds the "magic number" EV steps for each stat and reports them in a
                // separate dialog.
                for (int i = 0; i < 6; i++) {
                    Utils.setEditTextDefaultValue(getActivity(), et_mg_iv[i], R.string.v_iv, R.string.v_iv);
                }

                if (spin_iv.getSelectedItemPosition() != 3) return;

                DataSet pkm = comm.getPkmAtk();
                if (pkm == null) return;

                // The base stats are read again into pkmStat. statName holds fixed labels in the
                // same index order, which are inserted into the prm_mg text.
                int pkmStat[] = {pkm.getInt("H"), pkm.getInt("A"), pkm.getInt("B"), pkm.getInt("C"), pkm.getInt("D"), pkm.getInt("S")};
                String statName[] = {"HP", "공격", "방어", "특공", "특방", "스핏"};
                // pre carries the stat from the previous EV step and is not reset between stats.
                // The ev != 0 guard keeps the first step of each stat from being compared with the
                // last value of the stat before it.
                double pre = 0;
                String res_msg = "";
                for (int i = 0; i < pkmStat.length; i++) {
                    // ev runs 0, 4, ..., 252 in steps of 4. Each step is compared with the one
                    // before it.
                    for (int ev = 0; ev <= 252; ev += 4) {
                        double res = 0;
                        if (i == 0)
                            res = Comm.getStatHp(pkmStat[i], Integer.parseInt(et_mg_iv[i].getText().toString()), ev, Double.parseDouble(et_level.getText().toString()));
                        else
                            res = Comm.getStatOther(pkmStat[i], Integer.parseInt(et_mg_iv[i].getText().toString()), ev, Double.parseDouble(et_level.getText().toString()), getNatureValue(spin_nature)[i]);
                        // A step counts when 4 more EVs raise the computed stat by 2 or more. The
                        // line shows ev-4 with the old stat, ev with the new stat, and the gain,
                        // each cut to int. Example: 100.0 at ev 8 and 102.0 at ev 12 give an entry
                        // from 8 to 12 with a gain of 2.
                        if (ev != 0 && res - pre >= 2) {
                            res_msg += getString(R.string.prm_mg, statName[i], String.valueOf(ev - 4), String.valueOf((int) pre), String.valueOf(ev), String.valueOf((int) res), String.valueOf((int) (res - pre))) + "\n";
                        }
                        pre = res;
                    }
                }

                // An empty result is replaced by a fixed message so the dialog always has text.
                if (res_msg.equals("")) res_msg = "매직넘버가 없습니다.";

                AlertDialog.Builder alertDialog_mg = new AlertDialog.Builder(getActivity());
                alertDialog_mg.setTitle("매직넘버 계산");
                alertDialog_mg.setMessage(res_msg + "\n\n※ 표기 : 노력치(실수치)\n" +
                        "※ 매직넘버 : 노력치 4를 투자하였을 때 실능치가 2 이상 상승하는 경우");
                alertDialog_mg.setNegativeButton(R.string.cancel, null);
                alertDialog_mg.show();
                return;
        }

        // A spinner position outside 0 to 3 also reaches this point, with an empty title and an
        // empty message.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(sb.toString());
        alertDialog.setNegativeButton(R.string.close, null);
        alertDialog.show();
    }

    /**
     * HP (statIndex == 0) uses floor((2*base + iv + ev/4 + 100) * level / 100 + 10). Other stats use
     * floor(floor((2*base + iv + ev/4) * level / 100 + 5) * nature). Example: base 100, ev 252,
     * level 50, iv 31 gives HP 394*50/100 + 10 = 207, and with nature 1.1 the other stat is
     * floor((147 + 5) * 1.1) = 167.
     */
    public StringBuffer getIV(int statBase, int ev, int level, double nature, int stat, StringBuffer sb, int statIndex) {
        // Tries every IV from 0 to 31. Each one whose formula matches the stat exactly is appended
        // with a trailing space, so sb may gain several numbers or none. ev / 4 is integer
        // division before Math.floor, so ev 255 counts as 63.
        if (statIndex == 0) {
            for (int i = 0; i <= 31; i++) {
                if (Math.floor((statBase * 2 + i + Math.floor(ev / 4) + 100) * level / (double) 100 + 10) == stat) {
                    sb.append(i);
                    sb.append(" ");
                }
            }
        } else {
            for (int i = 0; i <= 31; i++) {
                // The nature multiplier is applied after the inner floor and the +5, and the
                // product is floored again.
                if (Math.floor(Math.floor((statBase * 2 + i + Math.floor(ev / 4)) * level / (double) 100 + 5) * nature) == stat) {
                    sb.append(i);
                    sb.append(" ");
                }
            }
        }
        return sb;
    }

    /**
     * Asks for confirmation, then overwrites the stat fields with reference values. In mode 0 each
     * field gets the stat the entry would have at IV 31 with the entered EVs; in mode 1 it gets
     * the stat at EV 252 with the entered IVs. The results of Comm.getStatHp and Comm.getStatOther
     * are cut to int before they are written.
     */
    public void getBestIV() {
        // Modes 2 and 3 have no unknown to fill; the menu item reaches this in every mode.
        if (spin_iv.getSelectedItemPosition() > 1) return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.iv_auto);
        // Position 0 gets the iv_auto_detail text and position 1 gets iv_auto_detail2, matching
        // what each mode fills in.
        alertDialog.setMessage(spin_iv.getSelectedItemPosition() == 0 ? R.string.iv_auto_detail : R.string.iv_auto_detail2);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Falls back to comm.getMew as doCalc does, but only the label is changed here,
                // not the image.
                if (comm.getPkmAtk() == null) {
                    comm.setPkmAtk(comm.getMew(getActivity()));
                    tv_pkm.setText(R.string.sp_mew);
                }

                // Here the level field defaults to v_lv100 for both arguments, whereas doCalc
                // falls back to pref_level.
                Utils.setEditTextDefaultValue(getActivity(), et_level, R.string.v_lv100, R.string.v_lv100);
                int level = Integer.parseInt(et_level.getText().toString());

                double[] natureValue = getNatureValue(spin_nature);
                int[] pkmStatBase = new int[6];
                pkmStatBase[0] = comm.getPkmAtk().getInt("H");
                pkmStatBase[1] = comm.getPkmAtk().getInt("A");
                pkmStatBase[2] = comm.getPkmAtk().getInt("B");
                pkmStatBase[3] = comm.getPkmAtk().getInt("C");
                pkmStatBase[4] = comm.getPkmAtk().getInt("D");
                pkmStatBase[5] = comm.getPkmAtk().getInt("S");

                for (int i = 0; i < 6; i++) {
                    // Mode 0 fills the stat fields of the IV panel, and mode 1 fills those of the
                    // EV panel. The other inputs of each panel get their defaults first, so
                    // parseInt has a value to read.
                    if (spin_iv.getSelectedItemPosition() == 0) {
                        Utils.setEditTextDefaultValue(getActivity(), et_iv_ev[i], R.string.v_zero, R.string.v_ev);
                        if (i == 0)
                            et_iv_stat[i].setText(String.valueOf((int) Comm.getStatHp(pkmStatBase[i], 31, Integer.parseInt(et_iv_ev[i].getText().toString()), level)));
                        else
                            et_iv_stat[i].setText(String.valueOf((int) (Comm.getStatOther(pkmStatBase[i], 31, Integer.parseInt(et_iv_ev[i].getText().toString()), level, natureValue[i]))));
                    } else {
                        Utils.setEditTextDefaultValue(getActivity(), et_ev_iv[i], R.string.v_iv, R.string.v_iv);
                        if (i == 0)
                            et_ev_stat[i].setText(String.valueOf((int) Comm.getStatHp(pkmStatBase[i], Integer.parseInt(et_ev_iv[i].getText().toString()), 252, level)));
                        else
                            et_ev_stat[i].setText(String.valueOf((int) (Comm.getStatOther(pkmStatBase[i], Integer.parseInt(et_ev_iv[i].getText().toString()), 252, level, natureValue[i]))));
                    }
                }
            }
        });
        alertDialog.setNegativeButton(R.string.close, null);
        alertDialog.show();
    }

    /**
     * Lists every EV from 0 to 252 whose stat equals stat. The stat comes from Comm.getStatHp for
     * index 0 and Comm.getStatOther otherwise, cut to int. The step is 1, so all EVs that share a
     * stat appear; with no match the line keeps only its label. Returns the same sb it was given.
     */
    public StringBuffer getEV(int statBase, int iv, int level, double nature, int stat, StringBuffer sb, int statIndex) {
        if (statIndex == 0) {
            for (int i = 0; i <= 252; i++) {
                if ((int) Comm.getStatHp(statBase, iv, i, level) == stat) {
                    sb.append(i);
                    sb.append(" ");
                }
            }
        } else {
            for (int i = 0; i <= 252; i++) {
                if ((int) Comm.getStatOther(statBase, iv, i, level, nature) == stat) {
                    sb.append(i);
                    sb.append(" ");
                }
            }
        }
        return sb;
    }

    /**
     * Computes one stat and appends it with a trailing space. Everything inside Math.floor is int
     * arithmetic, so ev / 4 and the division by 100 truncate first. Example: base 100, IV 31, EV
     * 252, level 100 gives 200 + 31 + 63 = 294 and 294 * 100 / 100 = 294. HP is then 294 + 100 +
     * 10 = 404, and another stat with nature 1.1 is floor(299 * 1.1) = 328.
     */
    public StringBuffer getStat(int statBase, int iv, int ev, int level, double nature, StringBuffer sb, int statIndex) {
        if (statIndex == 0) {
            sb.append((int) Math.floor((statBase * 2 + iv + ev / 4) * level / 100) + level + 10);
            sb.append(" ");
        } else {
            sb.append((int) Math.floor((Math.floor((statBase * 2 + iv + ev / 4) * level / 100) + 5) * nature));
            sb.append(" ");
        }
        return sb;
    }

    /**
     * Maps the nature spinner position to six multipliers in H, A, B, C, D, S order. Each of
     * positions 1 to 20 raises one of indexes 1 to 5 to 1.1 and lowers a different one to 0.9,
     * while index 0 (HP) stays 1. Position 0, -1 or any value above 20 falls to the default of all
     * 1.0. Example: position 9 gives A 0.9 and C 1.1.
     */
    private double[] getNatureValue(Spinner spin_nature) {
        double[] ret = new double[6];
        switch (spin_nature.getSelectedItemPosition()) {
            case 1:
                ret[0] = 1;
                ret[1] = 1.1;
                ret[2] = 1;
                ret[3] = 0.9;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 2:
                ret[0] = 1;
                ret[1] = 1.1;
                ret[2] = 0.9;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 3:
                ret[0] = 1;
                ret[1] = 1.1;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 0.9;
                ret[5] = 1;
                break;
            case 4:
                ret[0] = 1;
                ret[1] = 1.1;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 0.9;
                break;
            case 5:
                ret[0] = 1;
                ret[1] = 0.9;
                ret[2] = 1.1;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 6:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1.1;
                ret[3] = 0.9;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 7:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1.1;
                ret[3] = 1;
                ret[4] = 0.9;
                ret[5] = 1;
                break;
            case 8:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1.1;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 0.9;
                break;
            case 9:
                ret[0] = 1;
                ret[1] = 0.9;
                ret[2] = 1;
                ret[3] = 1.1;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 10:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 0.9;
                ret[3] = 1.1;
                ret[4] = 1;
                ret[5] = 1;
                break;
            case 11:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 1.1;
                ret[4] = 0.9;
                ret[5] = 1;
                break;
            case 12:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 1.1;
                ret[4] = 1;
                ret[5] = 0.9;
                break;
            case 13:
                ret[0] = 1;
                ret[1] = 0.9;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 1.1;
                ret[5] = 1;
                break;
            case 14:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 0.9;
                ret[3] = 1;
                ret[4] = 1.1;
                ret[5] = 1;
                break;
            case 15:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 0.9;
                ret[4] = 1.1;
                ret[5] = 1;
                break;
            case 16:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 1.1;
                ret[5] = 0.9;
                break;
            case 17:
                ret[0] = 1;
                ret[1] = 0.9;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 1.1;
                break;
            case 18:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 0.9;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 1.1;
                break;
            case 19:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 0.9;
                ret[4] = 1;
                ret[5] = 1.1;
                break;
            case 20:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 0.9;
                ret[5] = 1.1;
                break;
            default:
                ret[0] = 1;
                ret[1] = 1;
                ret[2] = 1;
                ret[3] = 1;
                ret[4] = 1;
                ret[5] = 1;
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // The image and the label both open the selection dialog with the "iv@0" tag. The calc and
        // auto buttons run the two computations.
        switch (v.getId()) {
            case R.id.btn_srch:
            case R.id.tv_pkm:
                comm.pkmDialog(getActivity(), "iv@0");
                break;
            case R.id.btn_calc:
                doCalc();
                break;
            case R.id.btn_iv_auto:
                getBestIV();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (comm.getPkmAtk() != null) {
            tv_pkm.setText(comm.getPkmAtk().get("NAME_KOR"));
            Glide.with(getActivity()).load(getResources().getIdentifier("pkm" + Utils.plusZero(comm.getPkmAtk().get("NO"), 3), "drawable", getActivity().getPackageName())).into(btn_srch);
            btn_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The net effect is that the auto button is hidden in modes 2 and 3 when the fragment
        // resumes, the same rule the spinner listener applies.
        if (spin_iv.getSelectedItemPosition() > 1) {
            btn_iv_auto.setVisibility(View.VISIBLE);
            btn_iv_auto.setVisibility(View.GONE);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A nextAnim of 0 means there is no animation resource, so nothing is loaded and null
            // may be returned.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                // hardware layer during the transition, released when it ends
                final View view = getView();
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }

        return anim;
    }
}
