/*
 * Shared helpers for a creature battle calculator. Static methods do stat, rank, rounding and
 * type-effectiveness math, read the text of spinners and checkboxes, and map type or colour names
 * to colours. Instance methods build search and load dialogs over the local database through
 * DBMng. The search dialogs take a mode string split on "@", whose first part decides where a
 * chosen move or creature goes: the Damage, Speed, IV, TeamBuilder or PokeDex2 fragment, or a
 * TeamDetailActivity context. Creature picks are stored in pkmAtk and pkmDef, which later dialog
 * headers and the move dialog's learnable filter read back. Each search runs a parameterized query
 * with an ORDER BY clause picked by a stored preference, and the "pref_search" preference decides
 * whether a detail dialog appears before a pick is applied.
 */
package vt.ret.dp.common;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.activity.TeamDetailActivity;
import vt.ret.dp.adapter.BasicAdapter;
import vt.ret.dp.adapter.DialogMoveAdapter;
import vt.ret.dp.adapter.LCSpinnerAdapter;
import vt.ret.dp.adapter.LoadAdapter;
import vt.ret.dp.adapter.LoadExpandableAdapter;
import pokemon.db.DBMng;
import vt.ret.dp.fragment.Damage;
import vt.ret.dp.fragment.IV;
import vt.ret.dp.fragment.PokeDex2;
import vt.ret.dp.fragment.Speed;
import vt.ret.dp.fragment.TeamBuilder;
import vt.ret.dp.view.KrAutoCompleteTextView;
import vt.ret.dp.view.LCSpinner;

public class Comm {

    /**
     * Generation number built into every POKEMON_NEW query in this class, so all name, ability,
     * type and move searches and every row lookup only see rows stored with GEN_NO 7; changing it
     * changes which rows every dialog can find.
     */
    public static final int LASTEST_GEN_NO = 7;
    /**
     * Type names in Korean, the same strings that getTypeColor and getTypeEffect switch on; a name
     * must match those case labels exactly, or getTypeColor falls back to the normal-type pair and
     * getTypeEffect treats it as neutral.
     */
    public static final String[] types = { "노말", "불꽃", "물", "풀", "전기", "얼음", "바위", "땅", "비행", "격투", "벌레", "독", "에스퍼", "고스트", "드래곤", "강철", "악", "페어리" };
    /**
     * Currently chosen attacker and defender rows. pkmDialog writes them on a pick (the iv mode
     * also writes pkmAtk), pkmDialog reads them for its header, and moveDialog's learnable filter
     * reads pkmAtk in calc mode; they stay null until a pick or a setter call.
     */
    DataSet pkmAtk, pkmDef;
    /**
     * Adapter for the second category spinner in moveDialog; a new one replaces it each time the
     * first category spinner changes.
     */
    ArrayAdapter<String> adap_ctrgy;
    /**
     * ORDER BY clauses for move results, indexed by the "pref_order_move" preference: 0 and 1 sort
     * by Korean name up or down, 2 and 3 by power up or down with name as tie-break. POW is cast
     * to DECIMAL so numeric strings compare as numbers, e.g. "90" before "120" when ascending.
     */
    String[] moveOrder = { " ORDER BY NAME_KOR ASC ", " ORDER BY NAME_KOR DESC ", " ORDER BY CAST(POW AS DECIMAL) ASC, NAME_KOR ASC ", " ORDER BY CAST(POW AS DECIMAL) DESC, NAME_KOR ASC " };
    /**
     * ORDER BY clauses for creature results, indexed by "pref_order_pkm": 0 and 1 sort by dex
     * number up or down, 2 and 3 by Korean name, 4 and 5 by SUM with name as tie-break. The casts
     * keep "25" before "150" instead of text order.
     */
    String[] pkmOrder = { " ORDER BY CAST(DEX_NO AS DECIMAL) ASC ", " ORDER BY CAST(DEX_NO AS DECIMAL) DESC ", " ORDER BY NAME_KOR ASC ", " ORDER BY NAME_KOR DESC ", " ORDER BY CAST(SUM AS DECIMAL) ASC, NAME_KOR ASC ", " ORDER BY CAST(SUM AS DECIMAL) DESC, NAME_KOR ASC " };
    List<DataSet> typeColors = null;

    /**
     * Rounds with halves going down: only a fractional part strictly above 0.5 rounds up, so 2.6
     * gives 3, 2.5 gives 2 and 2.4 gives 2. For positive input this differs from Math.round, which
     * would give 3 for 2.5.
     */
    public static int round(double num){return (int)(num % 1 > 0.5 ? Math.ceil(num) : Math.floor(num));}

    private static DividerItemDecoration itemDecorator;
    /**
     * Shares one divider decoration across every list set up in this class; it is built with the
     * first Context passed in and reused for all later lists.
     */
    public static void setItemDecorator(RecyclerView rv, Context ctx){
        if (itemDecorator == null) {
            itemDecorator = new DividerItemDecoration(ctx, LinearLayoutManager.VERTICAL);
        }
        // Removing before adding keeps a list that is set up twice from drawing two dividers per
        // row.
        rv.removeItemDecoration(itemDecorator);
        rv.addItemDecoration(itemDecorator);
    }

    /**
     * Returns "" when the add-power spinner is on item 2, or when any spinner other than rank,
     * nature or add-power is on item 0. Otherwise it returns the item text, cut down as below and
     * wrapped in [ ] when bracketed is true.
     */
    public static String getSpinnerText(Spinner spin, boolean bracketed){
        // Add-power position 2 always yields an empty string; this is checked before the general
        // position-0 rule.
        if (spin.getId() == R.id.spin_atk_addpow && spin.getSelectedItemPosition() == 2) {
            return "";
        } else if ((spin.getId() != R.id.spin_atk_rank && spin.getId() != R.id.spin_def_rank && spin.getId() != R.id.spin_atk_nature && spin.getId() != R.id.spin_def_nature && spin.getId() != R.id.spin_atk_addpow) && spin.getSelectedItemPosition() == 0) {
            // Position 0 of ordinary spinners yields nothing; rank, nature and add-power spinners
            // are excluded from this rule, so their position 0 still yields text.
            return "";
        } else {
            // Items with a multiplier are cut before "x ": the substring ends one character before
            // the "x", dropping the separating space, e.g. "Band x 1.5" has "x " at index 5,
            // giving "Band" or "[Band]".
            if (spin.getSelectedItem().toString().contains("x ")){
                if (bracketed) return "[" + spin.getSelectedItem().toString().substring(0, spin.getSelectedItem().toString().indexOf("x ") - 1) + "]";
                else return spin.getSelectedItem().toString().substring(0, spin.getSelectedItem().toString().indexOf("x ") - 1);
            } else{
                String ret = spin.getSelectedItem().toString();
                // Add-power positions 0 and 1 drop everything from the first "(", e.g.
                // "Boost(1.3)" gives "Boost"; such items must contain "(", or indexOf returns -1
                // and substring throws.
                if (spin.getId() == R.id.spin_atk_addpow && spin.getSelectedItemPosition() < 2) ret = ret.substring(0, ret.indexOf("("));
                if (bracketed) return "[" + ret + "]";
                else return ret;
            }
        }
    }

    /**
     * Returns the checkbox label with its last six characters removed, bracketed on request, or ""
     * when unchecked; a checked label shorter than six characters would make substring throw, so
     * every label passed here must carry that tail.
     */
    public static String getCheckBoxText(CheckBox cb, boolean bracketed){
        if (cb.isChecked()){
            if (bracketed) return "[" + cb.getText().toString().substring(0, (cb.getText().toString().length() - 6)) + "]";
            else return cb.getText().toString().substring(0, (cb.getText().toString().length() - 6));
        } else {
            return "";
        }
    }

    /**
     * Applies a rank stage as (2 + rank) / 2 for boosts and 2 / (2 - rank) for drops, flooring the
     * result. With stat 100: rank +1 gives 150, +2 gives 200, -1 gives floor(200 / 3) = 66, -2
     * gives 50. Rank 0 returns the stat unchanged.
     */
    public static double getRankStat(double stat, double rank){
        if (rank > 0){
            stat = Math.floor(stat * (rank + 2) / 2);
        } else if (rank < 0){
            stat = Math.floor((stat * 2) / (2 - rank));
        }
        return  stat;
    }

    /**
     * HP from base, individual value, effort value and level. Example: base 80, iv 31, ev 252,
     * level 50 gives 160 + 31 + 63 = 254, times 50 / 100 floored = 127, plus 50 plus 10 = 187.
     */
    public static double getStatHp(int basic, int iv, int ev, double level){
        // A base of 1 short-circuits to an HP of exactly 1 at every level.
        if (basic == 1) return 1;
        // ev / 4 is integer division, so both 252 and 255 add 63; the level term is a double, so
        // only the outer floor truncates.
        return Math.floor(((basic * 2) + iv + (ev / 4)) * level / 100) + level + 10;
    }

    /**
     * Non-HP stat: the same inner term as getStatHp plus 5, times the nature multiplier, floored
     * again. Example: base 100, iv 31, ev 252, level 50, nature 1.1 gives 294 × 50 / 100 = 147,
     * plus 5 = 152, × 1.1 = 167.2, floored to 167.
     */
    public static double getStatOther(int basic, int iv, int ev, double level, double nature){
        return Math.floor((Math.floor(((basic * 2) + iv + (ev / 4)) * level / 100) + 5) * nature);
    }

    /**
     * Fetches one fixed row of the current generation (NO = 166) with the column list held in the
     * pokemon_col string resource, returning whatever DBMng.selectQuery gives back.
     */
    public DataSet getMew(Context ctx){
        return DBMng.selectQuery(ctx,
                "SELECT " + Utils.getStr(ctx, R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " AND NO = 166", null);
    }

    /**
     * Only installs an LCSpinnerAdapter over the string array resource nameArr; the adapter is
     * handed the spinner itself and the key, so any long-click behaviour lives in that adapter.
     */
    public void setSpinnerLongClickListener(Context ctx, LCSpinner spin_search, int nameArr, String key){
        spin_search.setAdapter(new LCSpinnerAdapter(ctx, android.R.layout.simple_dropdown_item_1line, Utils.getStrArr(ctx, nameArr), spin_search, key));
    }

    /**
     * Opens the move search dialog. prm[0] is the mode: "calc" writes the chosen name into the
     * Damage move field, and "team" calls TeamDetailActivity.updateMove with prm[1] as the slot,
     * which needs ctx to be that activity. A third part, when present, is the creature NO used by
     * the learnable filter. The query runs only when the positive button is pressed.
     */
    public void moveDialog(final Context ctx, final String param) {
        final String[] prm = param.split("@");
        // Choseong wires initial-consonant autocomplete onto the name field; here it gets the full
        // move list.
        final Choseong cs = new Choseong();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(Utils.getStr(ctx, R.string.dl_move_title));
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_move, null);
        builder.setView(view);

        final Spinner spin_srch = (Spinner) view.findViewById(R.id.spin_dialog_move_srchtype);
        final KrAutoCompleteTextView et_move = (KrAutoCompleteTextView) view.findViewById(R.id.et_dialog_move);
        cs.addChoseongWatcher(ctx, et_move, Utils.getStrArr(ctx, R.array.movelist_all));

        final LinearLayoutCompat ly_type = (LinearLayoutCompat) view.findViewById(R.id.ly_dialog_mtype);
        final Spinner spin_type = (Spinner) view.findViewById(R.id.spin_dialog_mtype);

        final LinearLayoutCompat ly_ctgry = (LinearLayoutCompat) view.findViewById(R.id.ly_dialog_ctgry);
        final Spinner spin_ctgry1 = (Spinner) view.findViewById(R.id.spin_dialog_ctgry1);
        final Spinner spin_ctgry2 = (Spinner) view.findViewById(R.id.spin_dialog_ctgry2);

        final CheckBox cb_learn = (CheckBox) view.findViewById(R.id.cb_dialog_learn);
        // The learnable-only checkbox is saved under "pref_learn" on every change, so its last
        // state comes back when the dialog opens again.
        cb_learn.setChecked(Pref.getBoolean(ctx, "pref_learn"));
        cb_learn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.setBoolean(ctx, "pref_learn", isChecked);
            }
        });

        // Switches the visible input for the chosen search kind: position 0 shows the name field,
        // 1 the type spinner, 2 the two category spinners. The visibility checks only skip
        // redundant setVisibility calls.
        spin_srch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // by name
                        if (et_move.getVisibility() != View.VISIBLE) et_move.setVisibility(View.VISIBLE);
                        if (ly_type.getVisibility() != View.GONE) ly_type.setVisibility(View.GONE);
                        if (ly_ctgry.getVisibility() != View.GONE) ly_ctgry.setVisibility(View.GONE);
                        break;
                    case 1: // by type
                        if (et_move.getVisibility() != View.GONE) et_move.setVisibility(View.GONE);
                        if (ly_type.getVisibility() != View.VISIBLE) ly_type.setVisibility(View.VISIBLE);
                        if (ly_ctgry.getVisibility() != View.GONE) ly_ctgry.setVisibility(View.GONE);
                        break;
                    case 2: // by category
                        if (et_move.getVisibility() != View.GONE) et_move.setVisibility(View.GONE);
                        if (ly_type.getVisibility() != View.GONE) ly_type.setVisibility(View.GONE);
                        if (ly_ctgry.getVisibility() != View.VISIBLE) ly_ctgry.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        spin_ctgry1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = 0;
                // Position 8 of the main category spinner loads the same sub-category array as
                // position 0; every other position p loads "move_category_small_p".
                if (position != 8) idx = position;
                // The array is looked up by name at runtime, so each position other than 8 needs a
                // matching move_category_small_N array resource.
                adap_ctrgy = new ArrayAdapter<String>(ctx, android.R.layout.simple_dropdown_item_1line, Utils.getStrArr(ctx, ctx.getResources().getIdentifier("move_category_small_" + idx, "array", ctx.getPackageName())));
                // Setting a new adapter replaces the sub-category list and puts its selection back
                // at position 0, which the search treats as no sub-category.
                spin_ctgry2.setAdapter(adap_ctrgy);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyboard(et_move);
                // Every query first excludes the move numbers in the old_move string resource,
                // which is pasted into the SQL text and so must be a comma-separated list of
                // numbers.
                String sql = "SELECT * FROM MOVE WHERE MNO NOT IN (" + Utils.getStr(ctx, R.string.old_move) + ") ";
                String[] arr = null;
                switch (spin_srch.getSelectedItemPosition()) {
                    case 0: // by name
                        sql += " AND (NAME_KOR LIKE ? OR NAME_ENG LIKE ?) ";
                        // User text is bound as arguments, not spliced into the SQL, and wrapped
                        // in % so it matches anywhere in either name, e.g. "fire" becomes
                        // "%fire%"; empty text matches every remaining move.
                        arr = new String[]{"%" + et_move.getText().toString() + "%", "%" + et_move.getText().toString() + "%"};
                        break;
                    case 1: // by type
                        // Type position 0 means any type: LIKE '%%' keeps every row whose TYPE is
                        // non-null while still filling the single placeholder.
                        if (spin_type.getSelectedItemPosition() == 0) {
                            sql += " AND TYPE LIKE ?" ;
                            arr = new String[] {  "%%" } ;
                        }
                        else {
                            sql += " AND TYPE = ?" ;
                            arr = new String[] {  spin_type.getSelectedItem().toString() } ;
                        }

                        break;
                    case 2: // by category
                        // Category position 0 likewise matches all moves through the TYPE column;
                        // a sub-category other than position 0 narrows by both CATEGORY_DETAIL and
                        // CATEGORY_DETAILMORE, otherwise only the main category is compared.
                        if (spin_ctgry1.getSelectedItemPosition() == 0) {
                            sql += " AND TYPE LIKE ?" ;
                            arr = new String[] {  "%%" } ;
                        }
                        else {
                            if(spin_ctgry2.getSelectedItemPosition() != 0) {
                                sql += " AND CATEGORY_DETAIL = ? AND CATEGORY_DETAILMORE = ?";
                                arr = new String[]{spin_ctgry1.getSelectedItem().toString(), spin_ctgry2.getSelectedItem().toString()};
                            }
                            else {
                                sql += " AND CATEGORY_DETAIL = ?" ;
                                arr = new String[] {  spin_ctgry1.getSelectedItem().toString() } ;
                            }
                        }
                        break;
                }
                // Learnable filter: in calc mode the stored attacker's NO is used when one is
                // stored, otherwise the third "@" part; with neither, no filter is added.
                if (cb_learn.isChecked()) {
                    String pkmNo = null;
                    if (param.split("@")[0].equals("calc") && pkmAtk != null) pkmNo = pkmAtk.get("NO");
                    else if (param.split("@").length > 2) pkmNo = param.split("@")[2];
                    if (pkmNo != null) {
                        DataSet pkmMove = DBMng.selectQuery(ctx, "SELECT * FROM MOVE_POKEMON WHERE PNO = ?", new String[]{pkmNo});
                        // The MNO column of the creature's MOVE_POKEMON row is pasted into IN
                        // (...), so it must be a comma-separated list of move numbers; with no
                        // such row the filter is dropped and all matching moves are listed.
                        if (pkmMove != null) sql += " AND MNO IN (" + pkmMove.get("MNO") + ") ";
                    }
                }
                // The stored preference must parse to 0–3 to index moveOrder; a missing or
                // non-numeric value makes parseInt throw.
                String order = moveOrder[Integer.parseInt(Pref.getString(ctx, "pref_order_move"))];
                final List<DataSet> result = DBMng.selectQuerys(ctx, sql + order, arr);
                // Null and empty results end the same way, with a no-result toast. The positive
                // button has already dismissed the search dialog, so nothing stays open.
                if (result == null) {
                    Toast.makeText(ctx, R.string.err_no_result, Toast.LENGTH_LONG).show();
                    return;
                } else if (result.size() == 0) {
                    Toast.makeText(ctx, R.string.err_no_result, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.srch_result);
                    builder.setNegativeButton(R.string.close, null);
                    View view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lv_list, null);
                    builder.setView(view);
                    // The result dialog is created rather than shown, so row clicks can dismiss it
                    // later; it is shown only after the list is wired.
                    final AlertDialog resDialog = builder.create();

                    List<String> list = new ArrayList<>();
                    // Display names come from the column chosen by Utils.getNameCol(false); list
                    // positions match result positions one to one, which the click handler relies
                    // on.
                    for (int i = 0; i < result.size(); i++) list.add(result.get(i).get(Utils.getNameCol(false)));
                    final RecyclerView lv_list = (RecyclerView) view.findViewById(R.id.lv_list);
                    BasicAdapter adapter = new BasicAdapter(list, LayoutInflater.from(ctx), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // getChildLayoutPosition maps the tapped row back to its index in
                            // result.
                            final DataSet move = result.get(lv_list.getChildLayoutPosition(v));
                            // With "pref_search" set the pick is applied at once; otherwise a
                            // detail dialog asks first. The apply code here is repeated in that
                            // dialog's Yes button, so both copies must change together.
                            if (Pref.getBoolean(ctx, "pref_search")) {
                                resDialog.dismiss();
                                if (prm[0].equals("calc")) {
                                    // Moves whose POW is "-" cannot go into the damage calculator;
                                    // the result list is still dismissed and only a toast is
                                    // shown.
                                    if (move.get("POW").equals("-")) {
                                        Toast.makeText(ctx, R.string.err_cannot_calc_move, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Damage.getInstance().et_move.setText(move.get(Utils.getNameCol(false)));
                                    }
                                } else if (prm[0].equals("team")) {
                                    ((TeamDetailActivity)ctx).updateMove(prm[1], move.get("MNO"), move.get("NAME_KOR"), move.get("TYPE"));
                                }
                            } else {
                                // Detail text is built as HTML with <br/> breaks and rendered
                                // through Utils.fromHtml; column values are inserted as they are
                                // stored.
                                String content = "";
                                content += Utils.getStr(ctx, R.string.col_name_eng) + " : " + move.get("NAME_ENG") + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_type) + " : " + move.get("TYPE") + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_ctgry1) + " : " + move.get("CATEGORY") + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_ctgry2) + " : " + move.get("CATEGORY_DETAIL") + " / " + move.get("CATEGORY_DETAILMORE") + "<br/>";

                                String contact = "";
                                // The third category line joins a contact label with the
                                // CATEGORY_ETC tags, with " / " between them only when both are
                                // present.
                                if (move.get("ISCONTACT").equals("Y")) contact = "접촉 계열";
                                String extra = move.get("CATEGORY_ETC");
                                if (extra != null && extra.length() > 0) {
                                    if (move.get("ISCONTACT").equals("Y")) contact += " / ";
                                    // Tags are stored in English and separated by "@"; each "@"
                                    // becomes " / " and each known tag becomes its Korean label,
                                    // e.g. "punch@second" gives "펀치 계열 / 부가효과 계열". Unknown tags
                                    // stay as written.
                                    contact += extra.replaceAll("@", " / ").replace("recoil", "반동데미지 계열").replace("punch", "펀치 계열").replace("second", "부가효과 계열").replace("bite", "물기 계열").replace("bullet", "총탄 계열").replace("sound", "소리 계열").replace("pulse", "파동 계열");
                                }
                                content += Utils.getStr(ctx, R.string.col_ctgry3) + " : " + contact + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_pow) + " : " + move.get("POW") + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_acc) + " : " + move.get("ACC") + "%" + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_pp) + " : " + move.get("PP") + " (" + move.get("PPMAX") + ")" + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_priority) + " : " + move.get("PRIORITY") + "<br/><br/>";
                                content += Utils.getStr(ctx, R.string.col_zname) + " : " + move.get("BASE_Z") + "<br/>";
                                content += Utils.getStr(ctx, R.string.col_zpow) + " : " + move.get("POW_Z") + "<br/><br/>";
                                content += Utils.getStr(ctx, R.string.col_content) + " : " + "<br/>" + move.get("CONTENT") + "<br/><br/>";
                                content += Utils.getStr(ctx, R.string.dialog_move_ok);

                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle(move.get(Utils.getNameCol(false)));
                                builder.setMessage(Utils.fromHtml(content));
                                // Skip-detail turns on "pref_search" for later picks but does not
                                // apply this one; the result list stays open for another tap.
                                builder.setNeutralButton(R.string.skip_detail, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        Pref.setBoolean(ctx, "pref_search", true);
                                        Toast.makeText(ctx, R.string.msg_skip_detail, Toast.LENGTH_LONG).show();
                                    }
                                });
                                builder.setNegativeButton(R.string.no, null);
                                // Yes closes the result list and applies the pick exactly as the
                                // direct path above does.
                                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        resDialog.dismiss();
                                        if (prm[0].equals("calc")) {
                                            if (move.get("POW").equals("-")) {
                                                Toast.makeText(ctx, R.string.err_cannot_calc_move, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Damage.getInstance().et_move.setText(move.get(Utils.getNameCol(false)));
                                            }
                                        } else if (prm[0].equals("team")) {
                                            ((TeamDetailActivity)ctx).updateMove(prm[1], move.get("MNO"), move.get("NAME_KOR"), move.get("TYPE"));
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                    lv_list.setAdapter(adapter);
                    lv_list.setLayoutManager(new LinearLayoutManager(ctx));
                    Comm.setItemDecorator(lv_list, ctx);
                    resDialog.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the creature search dialog. param is a mode alone or "mode@slot": calc and spd use
     * slot "a" for attacker or "b" for defender, team passes a detail number as its slot, and iv,
     * teamdetail and dex need none. There are four search kinds: by name, by ability, by type pair
     * and by a list of learnable moves.
     */
    public void pkmDialog(final Context ctx, final String param) {
        // prm is captured by the result click handlers, which read prm[1] in calc, spd and team
        // modes, so those modes need the slot part.
        final String[] prm = param.split("@");
        final Choseong cs = new Choseong();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(Utils.getStr(ctx, R.string.dl_pkm_title));
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_pkm, null);
        builder.setView(view);

        final Spinner spin_srch = (Spinner) view.findViewById(R.id.spin_dialog_pkm_srchtype); // 검색조건 선택
        final RelativeLayout ly_dialog_srch = (RelativeLayout) view.findViewById(R.id.ly_dialog_srch); // 일반 검색조건;
        final LinearLayoutCompat ly_type = (LinearLayoutCompat) view.findViewById(R.id.ly_dialog_type); // 타입 검색조건;
        final Spinner spin_type1 = (Spinner) view.findViewById(R.id.spin_dialog_type1);
        final Spinner spin_type2 = (Spinner) view.findViewById(R.id.spin_dialog_type2);
        final KrAutoCompleteTextView et_name = (KrAutoCompleteTextView) view.findViewById(R.id.et_dialog_name);
        // The name field starts with creature-name autocomplete; the search-kind spinner swaps the
        // word list later.
        cs.addChoseongWatcher(ctx, et_name, Utils.getStrArr(ctx, R.array.pkmlist));
        final TextView tvSelected = (TextView) view.findViewById(R.id.tv_selected);
        // The header is only considered for two-part params. It names the stored pick with the
        // stats that matter for the mode: attack and special attack for calc@a; HP, defense and
        // special defense for calc@b; speed for either spd side.
        if (prm.length == 2) {
            // If prm[1] is "a" or "b" with a stored pick but the mode is neither calc nor spd, the
            // header is made visible with its text left unchanged.
            if (pkmAtk != null && prm[1].equals("a")) {
                tvSelected.setVisibility(View.VISIBLE);
                if (param.equals("calc@a")) {
                    tvSelected.setText(ctx.getString(R.string.prm_selected_calc_a, pkmAtk.get("NAME_KOR"), pkmAtk.get("TYPE1"), pkmAtk.get("TYPE2"), pkmAtk.get("A"), pkmAtk.get("C")));
                } else if (param.equals("spd@a")) {
                    tvSelected.setText(ctx.getString(R.string.prm_selected_spd, pkmAtk.get("NAME_KOR"), pkmAtk.get("TYPE1"), pkmAtk.get("TYPE2"), pkmAtk.get("S")));
                }
            } else if (pkmDef != null && prm[1].equals("b")) {
                tvSelected.setVisibility(View.VISIBLE);
                if (param.equals("calc@b")) {
                    tvSelected.setText(ctx.getString(R.string.prm_selected_calc_b, pkmDef.get("NAME_KOR"), pkmDef.get("TYPE1"), pkmDef.get("TYPE2"), pkmDef.get("H"), pkmDef.get("B"), pkmDef.get("D")));
                } else if (param.equals("spd@b")) {
                    tvSelected.setText(ctx.getString(R.string.prm_selected_spd, pkmDef.get("NAME_KOR"), pkmDef.get("TYPE1"), pkmDef.get("TYPE2"), pkmDef.get("S")));
                }
            } else {
                // With no stored pick for the requested side, or a slot other than a or b, the
                // header is hidden.
                tvSelected.setVisibility(View.GONE);
            }
        }

        // Move list used only by the learnable-move search; it keeps the names added with the add
        // button for as long as this dialog lives.
        final RecyclerView lv_move = (RecyclerView) view.findViewById(R.id.lv_dialog_move);
        final List<String> list_move = new ArrayList<>();
        final DialogMoveAdapter adap_move = new DialogMoveAdapter(list_move, LayoutInflater.from(ctx));
        lv_move.setAdapter(adap_move);
        lv_move.setLayoutManager(new LinearLayoutManager(ctx));
        Comm.setItemDecorator(lv_move, ctx);

        final ImageButton btn_move = (ImageButton) view.findViewById(R.id.btn_dialog_move);
        btn_move.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A name is added only when non-blank and not listed yet; blank and repeated input
                // both show the duplicate toast. The field is cleared either way, ready for the
                // next name.
                if (!list_move.contains(et_name.getText().toString()) && et_name.getText().toString().trim().length() > 0) {
                    list_move.add(et_name.getText().toString());
                    adap_move.notifyDataSetChanged();
                } else {
                    Toast.makeText(ctx, R.string.err_move_duplicate, Toast.LENGTH_SHORT).show();
                }
                et_name.setText("");
            }
        });

        // Each search kind reattaches autocomplete with its own word list and hint: creature
        // names, ability names or all moves. The type search removes the watcher and shows the two
        // type spinners instead. The move add button and move list appear only for the
        // learnable-move kind.
        spin_srch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // by name
                        cs.addChoseongWatcher(ctx, et_name, Utils.getStrArr(ctx, R.array.pkmlist));
                        et_name.setHint(R.string.hint_pkm_name);
                        if (ly_dialog_srch.getVisibility() != View.VISIBLE) ly_dialog_srch.setVisibility(View.VISIBLE);
                        if (et_name.getVisibility() != View.VISIBLE) et_name.setVisibility(View.VISIBLE);
                        if (ly_type.getVisibility() != View.GONE) ly_type.setVisibility(View.GONE);
                        if (btn_move.getVisibility() != View.GONE) btn_move.setVisibility(View.GONE);
                        if (lv_move.getVisibility() != View.GONE) lv_move.setVisibility(View.GONE);
                        break;
                    case 1: // by ability
                        cs.addChoseongWatcher(ctx, et_name, Utils.getStrArr(ctx, R.array.ablist));
                        et_name.setHint(R.string.hint_pkm_ab);
                        if (ly_dialog_srch.getVisibility() != View.VISIBLE) ly_dialog_srch.setVisibility(View.VISIBLE);
                        if (et_name.getVisibility() != View.VISIBLE) et_name.setVisibility(View.VISIBLE);
                        if (ly_type.getVisibility() != View.GONE) ly_type.setVisibility(View.GONE);
                        if (btn_move.getVisibility() != View.GONE) btn_move.setVisibility(View.GONE);
                        if (lv_move.getVisibility() != View.GONE) lv_move.setVisibility(View.GONE);
                        break;
                    case 2: // by type
                        cs.removeChoseongWatcher(et_name);
                        if (ly_dialog_srch.getVisibility() != View.GONE) ly_dialog_srch.setVisibility(View.GONE);
                        if (et_name.getVisibility() != View.GONE) et_name.setVisibility(View.GONE);
                        if (ly_type.getVisibility() != View.VISIBLE) ly_type.setVisibility(View.VISIBLE);
                        if (btn_move.getVisibility() != View.GONE) btn_move.setVisibility(View.GONE);
                        if (lv_move.getVisibility() != View.GONE) lv_move.setVisibility(View.GONE);
                        break;
                    case 3: // by learnable moves
                        cs.addChoseongWatcher(ctx, et_name, Utils.getStrArr(ctx, R.array.movelist_all));
                        et_name.setHint(R.string.hint_pkm_move);
                        if (ly_dialog_srch.getVisibility() != View.VISIBLE) ly_dialog_srch.setVisibility(View.VISIBLE);
                        if (et_name.getVisibility() != View.VISIBLE) et_name.setVisibility(View.VISIBLE);
                        if (ly_type.getVisibility() != View.GONE) ly_type.setVisibility(View.GONE);
                        if (btn_move.getVisibility() != View.VISIBLE) btn_move.setVisibility(View.VISIBLE);
                        if (lv_move.getVisibility() != View.VISIBLE) lv_move.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyboard(et_name);
                // input is read once here; the learnable-move branch reads the field again
                // directly.
                String sql, input = et_name.getText().toString();
                String[] arr = null;
                switch (spin_srch.getSelectedItemPosition()) {
                    case 0: // by name
                        // Blank input keeps the unfiltered query with no arguments, so every
                        // creature of the current generation is listed.
                        sql = "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " ";
                        if (!input.trim().equals("")) {
                            // Non-blank input matches anywhere in the Korean or English name,
                            // bound as two arguments.
                            sql = "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " " + " AND (NAME_KOR LIKE ? OR NAME_ENG LIKE ?)";
                            arr = new String[]{"%" + input + "%", "%" + input + "%"};
                        }
                        break;
                    case 1: // by ability
                        // Ability search accepts a Korean or English ability name: each subquery
                        // turns it into the Korean name stored in ABILITY1 to ABILITY3. UNION ALL
                        // gathers NOs from all three slots, and DISTINCT on the joined names lists
                        // a creature once even when two of its slots match.
                        sql = "SELECT DISTINCT B.NAME_KOR " +
                                "FROM (" +
                                "SELECT NO FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " AND ABILITY1 = (SELECT NAME_KOR FROM ABILITY WHERE NAME_KOR = ? OR NAME_ENG = ?) " +
                                "UNION ALL " +
                                "SELECT NO FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " AND ABILITY2 = (SELECT NAME_KOR FROM ABILITY WHERE NAME_KOR = ? OR NAME_ENG = ?) " +
                                "UNION ALL " +
                                "SELECT NO FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " AND ABILITY3 = (SELECT NAME_KOR FROM ABILITY WHERE NAME_KOR = ? OR NAME_ENG = ?) " +
                                ") A, POKEMON_NEW B WHERE B.GEN_NO = " + LASTEST_GEN_NO + " AND A.NO = B.NO";
                        // Six copies because each of the three subqueries binds the name twice,
                        // once per language column.
                        arr = new String[]{input, input, input, input, input, input};
                        break;
                    case 2: // by type
                        int pos1 = spin_type1.getSelectedItemPosition();
                        int pos2 = spin_type2.getSelectedItemPosition();
                        // Both types chosen, or both at position 0, share the first query; only
                        // the first case adds a filter, so two positions of 0 list every creature.
                        if (pos1 != 0 && pos2 != 0 || pos1 == 0 && pos2 == 0) {
                            sql = "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO;
                            if (pos1 != 0 && pos2 != 0) {
                                // A pair matches in either order, e.g. type1 A with type2 B finds
                                // rows with TYPE1 = A and TYPE2 = B, or TYPE1 = B and TYPE2 = A.
                                sql += " AND ((TYPE1 = ? AND TYPE2 = ?) OR (TYPE1 = ? AND TYPE2 = ?))";
                                arr = new String[]{spin_type1.getSelectedItem().toString(), spin_type2.getSelectedItem().toString(), spin_type2.getSelectedItem().toString(), spin_type1.getSelectedItem().toString()};
                            }
                        } else {
                            // Exactly one type chosen: whichever spinner is non-zero supplies it,
                            // and a creature matches if it has that type in either column.
                            String type = pos1 == 0 ? spin_type2.getSelectedItem().toString() : spin_type1.getSelectedItem().toString();
                            sql = "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO + " AND (TYPE1 = ? OR TYPE2 = ?)";
                            arr = new String[]{type, type};
                        }
                        break;
                    case 3: // by learnable moves
                        // Text typed without pressing the add button becomes the only entry when
                        // the list is empty; it is added to list_move, so it stays listed for
                        // later searches in the same dialog.
                        if(et_name.getText().toString().length() > 0 && list_move.size() == 0) list_move.add(et_name.getText().toString());
                        // First step turns move names into MNO values: one placeholder per listed
                        // move in each IN list, e.g. two moves give IN (?,?) twice, with old moves
                        // excluded.
                        sql = "SELECT MNO " +
                                " FROM MOVE WHERE 1 = 1 " +
                                " AND (NAME_KOR IN (" + TextUtils.join(",", Collections.nCopies(list_move.size(), "?")) + ") OR NAME_ENG IN (" + TextUtils.join(",", Collections.nCopies(list_move.size(), "?")) + "))" +
                                " AND MNO NOT IN (" + Utils.getStr(ctx, R.string.old_move) + ")";

                        // Arguments are the move list written out twice in order, first for the
                        // Korean IN list, then for the English one.
                        List<String> inputArgs = new ArrayList<>(list_move.size()*2);
                        Collections.addAll(inputArgs, list_move.toArray(new String[0]));
                        Collections.addAll(inputArgs, list_move.toArray(new String[0]));
                        arr = inputArgs.toArray(new String[list_move.size()*2]);

                        // Second step keeps creatures whose MOVE_POKEMON MNO text contains every
                        // resolved number: each is zero-padded to three digits and ANDed as a LIKE
                        // pattern, e.g. MNO 7 becomes "%007%". A creature must match all listed
                        // moves, not just one.
                        List<DataSet> target = DBMng.selectQuerys(ctx, sql, arr);
                        if(target != null) {
                            arr = new String[target.size()];
                            sql = "SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + LASTEST_GEN_NO +
                                    " AND NO IN (" +
                                    "SELECT PNO FROM MOVE_POKEMON WHERE 1 = 1 ";
                            for (int i = 0; i < target.size(); i++) {
                                arr[i] = "%" + Utils.plusZero(target.get(i).get("MNO"), 3) + "%";
                                sql = sql + " AND MNO LIKE ?";
                            }
                            sql = sql + ")";
                        }
                        break;
                    default:
                        sql = null;
                }

                // pref_order_pkm must parse to 0–5 to index pkmOrder; other values make parseInt
                // throw or the index go out of range.
                String order = pkmOrder[Integer.parseInt(Pref.getString(ctx, "pref_order_pkm"))];
                final List<DataSet> result = DBMng.selectQuerys(ctx, sql + order, arr);
                if (result == null) {
                    Toast.makeText(ctx, R.string.err_no_result, Toast.LENGTH_LONG).show();
                    return;
                } else if (result.size() == 0) {
                    Toast.makeText(ctx, R.string.err_no_result, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.srch_result);
                    builder.setNegativeButton(R.string.close, null);
                    View view = LayoutInflater.from(ctx).inflate(R.layout.lv_list, null);
                    builder.setView(view);
                    final AlertDialog resDialog = builder.create();

                    final List<String> list = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) list.add(result.get(i).get(Utils.getNameCol(false)));
                    final RecyclerView rv_list = (RecyclerView) view.findViewById(R.id.lv_list);
                    BasicAdapter adapter = new BasicAdapter(list, LayoutInflater.from(ctx), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Results only carry NAME_KOR, so the full row is fetched again by
                            // name with the pokemon_col column list before anything is applied; a
                            // failed lookup shows a toast and leaves the list open.
                            String name = result.get(rv_list.getChildLayoutPosition(v)).get("NAME_KOR");
                            final DataSet pkm = DBMng.selectQuery(ctx, "SELECT " + Utils.getStr(ctx, R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = ? AND NAME_KOR = ?", new String[]{String.valueOf(LASTEST_GEN_NO), name});
                            if (pkm == null) {
                                Toast.makeText(ctx, R.string.err_no_result, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Same direct-or-detail choice as in moveDialog; the dispatch below is
                            // repeated in the detail dialog's Yes button, and both copies must
                            // stay the same.
                            if (Pref.getBoolean(ctx, "pref_search")) {
                                resDialog.dismiss();
                                // calc and spd store the pick in pkmAtk or pkmDef by slot, so
                                // later headers and the move dialog's learnable filter see it,
                                // then set the fragment's name label and sprite; any slot other
                                // than "a" goes to the defender side.
                                if (prm[0].equals("calc")) {
                                    if (prm[1].equals("a")) {
                                        pkmAtk = pkm;
                                        Damage.getInstance().tv_atk_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                        // Sprite drawables are found by the name "pkm" plus the
                                        // number padded to three digits through Utils.plusZero;
                                        // Glide loads that resource id into the search button,
                                        // which is then set to fit-centre.
                                        Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Damage.getInstance().btn_atk_srch);
                                        Damage.getInstance().btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    } else {
                                        pkmDef = pkm;
                                        Damage.getInstance().tv_def_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                        Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Damage.getInstance().btn_def_srch);
                                        Damage.getInstance().btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                } else if (prm[0].equals("spd")) {
                                    if (prm[1].equals("a")) {
                                        pkmAtk = pkm;
                                        Speed.getInstance().tv_atk_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                        Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Speed.getInstance().btn_atk_srch);
                                        Speed.getInstance().btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    } else {
                                        pkmDef = pkm;
                                        Speed.getInstance().tv_def_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                        Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Speed.getInstance().btn_def_srch);
                                        Speed.getInstance().btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                } else if (prm[0].equals("iv")) {
                                    // The iv mode shares pkmAtk with the attacker slots, so a pick
                                    // here also replaces the stored attacker.
                                    pkmAtk = pkm;
                                    IV.getInstance().tv_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                    Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(IV.getInstance().btn_srch);
                                    IV.getInstance().btn_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else if (prm[0].equals("team")) {
                                    // The team mode tags the row with the slot from the param
                                    // under DETAIL_NO before handing it to TeamBuilder.
                                    pkm.put("DETAIL_NO", prm[1]);
                                    TeamBuilder.getInstance().addNewPkm(pkm);
                                }  else if (prm[0].equals("teamdetail")) {
                                    ((TeamDetailActivity) ctx).changePkm(pkm);
                                } else if (prm[0].equals("dex")) {
                                    PokeDex2.getInstance().setSearchedPkm(pkm);
                                }
                            } else {
                                // Details here are plain text with \n breaks, unlike the HTML of
                                // the move dialog, because setMessage gets the string directly.
                                String content = "";
                                content += Utils.getStr(ctx, R.string.col_name_eng) + " : " + pkm.get("NAME_ENG") + "\n";
                                content += Utils.getStr(ctx, R.string.col_dno) + " : " + pkm.get("DEX_NO") + "\n";
                                content += Utils.getStr(ctx, R.string.col_type) + " : " + pkm.get("TYPE1") + " / " + pkm.get("TYPE2") + "\n";
                                content += Utils.getStr(ctx, R.string.col_weight) + " : " + pkm.get("WEIGHT") + "\n\n";
                                content += Utils.getStr(ctx, R.string.col_ab1) + " : " + pkm.get("ABILITY1") + "\n";
                                content += Utils.getStr(ctx, R.string.col_ab2) + " : " + pkm.get("ABILITY2") + "\n";
                                content += Utils.getStr(ctx, R.string.col_ab3) + " : " + pkm.get("ABILITY3") + "\n\n";
                                content += Utils.getStr(ctx, R.string.col_h) + " : " + pkm.get("H") + "\n";
                                content += Utils.getStr(ctx, R.string.col_a) + " : " + pkm.get("A") + "\n";
                                content += Utils.getStr(ctx, R.string.col_b) + " : " + pkm.get("B") + "\n";
                                content += Utils.getStr(ctx, R.string.col_c) + " : " + pkm.get("C") + "\n";
                                content += Utils.getStr(ctx, R.string.col_d) + " : " + pkm.get("D") + "\n";
                                content += Utils.getStr(ctx, R.string.col_s) + " : " + pkm.get("S") + "\n";
                                content += Utils.getStr(ctx, R.string.col_sum) + " : " + pkm.get("SUM") + "\n\n";
                                content += Utils.getStr(ctx, R.string.dialog_pkm_ok);

                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle(pkm.get(Utils.getNameCol(false)));
                                builder.setMessage(content);
                                // As in the move dialog, skip-detail only sets "pref_search" for
                                // later picks and leaves the result list open.
                                builder.setNeutralButton(R.string.skip_detail, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        Pref.setBoolean(ctx, "pref_search", true);
                                        Toast.makeText(ctx, R.string.msg_skip_detail, Toast.LENGTH_LONG).show();
                                    }
                                });
                                builder.setNegativeButton(R.string.no, null);
                                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        resDialog.dismiss();
                                        if (prm[0].equals("calc")) {
                                            if (prm[1].equals("a")) {
                                                pkmAtk = pkm;
                                                Damage.getInstance().tv_atk_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                                Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Damage.getInstance().btn_atk_srch);
                                                Damage.getInstance().btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            } else {
                                                pkmDef = pkm;
                                                Damage.getInstance().tv_def_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                                Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Damage.getInstance().btn_def_srch);
                                                Damage.getInstance().btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            }
                                        } else if (prm[0].equals("spd")) {
                                            if (prm[1].equals("a")) {
                                                pkmAtk = pkm;
                                                Speed.getInstance().tv_atk_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                                Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Speed.getInstance().btn_atk_srch);
                                                Speed.getInstance().btn_atk_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            } else {
                                                pkmDef = pkm;
                                                Speed.getInstance().tv_def_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                                Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(Speed.getInstance().btn_def_srch);
                                                Speed.getInstance().btn_def_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            }
                                        } else if (prm[0].equals("iv")) {
                                            pkmAtk = pkm;
                                            IV.getInstance().tv_pkm.setText(pkm.get(Utils.getNameCol(false)));
                                            Glide.with(ctx).load(ctx.getResources().getIdentifier("pkm" + Utils.plusZero(pkm.get("NO"), 3), "drawable", ctx.getPackageName())).into(IV.getInstance().btn_srch);
                                            IV.getInstance().btn_srch.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        } else if (prm[0].equals("team")) {
                                            pkm.put("DETAIL_NO", prm[1]);
                                            TeamBuilder.getInstance().addNewPkm(pkm);
                                        } else if (prm[0].equals("teamdetail")) {
                                            ((TeamDetailActivity) ctx).changePkm(pkm);
                                        } else if (prm[0].equals("dex")) {
                                            PokeDex2.getInstance().setSearchedPkm(pkm);
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                    rv_list.setLayoutManager(new LinearLayoutManager(ctx));
                    Comm.setItemDecorator(rv_list, ctx);
                    rv_list.setAdapter(adapter);
                    resDialog.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a computed damage result. al is a flat list read in order: six attacker rows, five
     * defender rows, three extra rows and three result rows (17 values), then two title parts.
     * When dontSave is false a save button writes all of al into HISTORY, so al must hold exactly
     * 19 strings to fill the 19 placeholders.
     */
    public void dmgDialog(final Context ctx, boolean dontSave, final ArrayList<String> al){
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_dmg_result, null);
        // Section prefixes pair with alArr below: in each array the first half holds value views
        // and the second half the matching "_p" views, so sizes 12, 10, 6 and 6 give 6, 5, 3 and 3
        // rows.
        final String[] tagPrefixes = { "lb_dmg_ap", "lb_dmg_dp", "lb_dmg_etc", "lb_dmg_result" };
        ArrayList<TextView[]> alArr = new ArrayList<>();
        alArr.add(new TextView[12]);
        alArr.add(new TextView[10]);
        alArr.add(new TextView[6]);
        alArr.add(new TextView[6]);
        // cnt walks through al across all sections, so the section order here must match the order
        // in which al was filled.
        int cnt = 0;
        for (int i = 0; i < tagPrefixes.length; i++){
            final TextView []arr = alArr.get(i);
            for (int j = 0; j < arr.length / 2; j++) {
                // Tags are the section prefix plus a two-digit row number, for example "lb_dmg_ap01"
                // and "lb_dmg_ap01_p". Every tag must exist in the layout, or setTextIsSelectable
                // hits a null.
                arr[j] = (TextView) view.findViewWithTag(tagPrefixes[i] + Utils.plusZero(j + 1, 2));
                arr[j + (arr.length / 2)] = (TextView) view.findViewWithTag(tagPrefixes[i] + Utils.plusZero(j + 1, 2) + "_p");
                arr[j].setTextIsSelectable(true);
                arr[j].setText(al.get(cnt));
                final int finalJ = j;
                // Line count is only known after layout, so a posted runnable sets it on the
                // matching "_p" view, keeping both columns the same height.
                arr[j].post(new Runnable() {
                    @Override public void run() {
                        arr[finalJ + (arr.length / 2)].setLines(arr[finalJ].getLineCount());
                    }
                });
                cnt++;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        // The title joins the last two entries of al with an arrow.
        builder.setTitle(Utils.getStr(ctx, R.string.dmg_res) + " : " + al.get(al.size() - 2) + " ▶ " + al.get(al.size() - 1));
        builder.setNegativeButton(R.string.close, null);
        if(dontSave == false) {
            builder.setPositiveButton(R.string.dmg_dialog_save, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    String sql = "INSERT INTO HISTORY (AP01, AP02, AP03, AP04, AP05, AP06, DP01, DP02, DP03, DP04, DP05, ETC01, ETC02, ETC03, RES01, RES02, RES03, TITLE01, TITLE02) VALUES (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
                    // The whole list is bound in order: entries 0–5 fill AP01–AP06, 6–10 fill
                    // DP01–DP05, 11–13 fill ETC01–ETC03, 14–16 fill RES01–RES03, and the last two
                    // fill TITLE01 and TITLE02.
                    DBMng.executeQuery(ctx, sql, al.toArray(new String[al.size()]));
                    Toast.makeText(ctx, R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setNeutralButton(R.string.dmg_dialog_copy, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Copies the three result rows, entries 14 to 16, each after its label, as plain
                // clipboard text.
                String txt = Utils.getStr(ctx, R.string.dmg_res_01) + al.get(14) + "\n" + Utils.getStr(ctx, R.string.dmg_res_02) + al.get(15) + "\n" + Utils.getStr(ctx, R.string.dmg_res_03) + al.get(16);
                ((ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("DiSPoke_Res", txt));
                Toast.makeText(ctx, R.string.msg_copy_complete, Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    /**
     * Opens the load dialog for one calculator side. dist is "dmg_a", "dmg_b", "spd_a" or "spd_b":
     * it picks the saved-set table for the first tab and how team members are converted on the
     * second. Both tabs end by calling the matching Damage or Speed loader and closing the dialog.
     */
    public void pkmLoadDialog(final Context ctx, final String dist) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_pkm_load, null);
        final TextView tab1_entry = (TextView) view.findViewById(R.id.tv_tab1_entry);
        final TextView tab2_entry = (TextView) view.findViewById(R.id.tv_tab2_entry);
        final TextView tab1_memo = (TextView) view.findViewById(R.id.tv_tab1_memo);
        final LinearLayout tab2_apply = (LinearLayout) view.findViewById(R.id.ly_tab2);
        final View tab1_line = view.findViewById(R.id.v_tab1_line);
        final View tab2_line = view.findViewById(R.id.v_tab2_line);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("불러오기");
        builder.setView(view);
        builder.setPositiveButton(R.string.close, null);
        // Built but not shown until both tabs are filled, so the click handlers can dismiss it.
        final AlertDialog loadDialog = builder.create();

        TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added, since this TabHost comes from an inflated layout
        // rather than a TabActivity.
        tabHost.setup();

        for (int i = 0; i < 2; i++) {
            TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(i));
            // Tab i shows the view with id "tab(i+1)" and the string "load_tab_i", both looked up
            // by name, so those resources must exist for i = 0 and 1.
            tabHost.addTab(ts.setContent(ctx.getResources().getIdentifier("tab" + (i + 1), "id", ctx.getPackageName())).setIndicator(ctx.getString(ctx.getResources().getIdentifier("load_tab_" + i, "string", ctx.getPackageName()))));
            View v = tabHost.getTabWidget().getChildTabViewAt(i);
            // getChildTabViewAt may return null, in which case header styling is skipped for that
            // tab.
            if (v != null) {
                // Each tab header is fixed at 40 dp, and its title may wrap onto several centred
                // lines.
                v.getLayoutParams().height = Utils.dp2px(40, ctx);
                TextView tv = (TextView) v.findViewById(android.R.id.title);
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                }
            }
        }

        String table = "";
        // Saved sets for the attacker and defender damage sides have their own tables; both speed
        // sides share one. Rows are listed newest first by NO.
        if (dist.equals("dmg_a")) table = "SAVE_DAMAGE_ATK";
        else if (dist.equals("dmg_b")) table = "SAVE_DAMAGE_DEF";
        else if (dist.contains("spd")) table = "SAVE_SPEED";

        final List<DataSet> savedList = DBMng.selectQuerys(ctx, "SELECT * FROM " + table + " ORDER BY NO DESC", null);
        final RecyclerView rv_saved_list = (RecyclerView) view.findViewById(R.id.lv_list);
        // With no saved rows, the first tab shows only its empty message.
        if (savedList == null) {
            rv_saved_list.setVisibility(View.GONE);
            tab1_entry.setVisibility(View.VISIBLE);
            tab1_memo.setVisibility(View.GONE);
            tab1_line.setVisibility(View.GONE);
        } else {
            rv_saved_list.setVisibility(View.VISIBLE);
            tab1_entry.setVisibility(View.GONE);
            tab1_memo.setVisibility(View.VISIBLE);
            tab1_line.setVisibility(View.VISIBLE);

            LoadAdapter adap_saved_load = new LoadAdapter(ctx, savedList, dist, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A saved row stores the creature's Korean name; the full row is looked up in
                    // the current generation and the set is loaded with false as the last loader
                    // argument, while team members below pass true. If the name no longer
                    // resolves, nothing is loaded and the dialog stays open.
                    DataSet d = savedList.get(rv_saved_list.getChildLayoutPosition(v));
                    DataSet pkm = DBMng.selectQuery(ctx, "SELECT " + ctx.getString(R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = ? AND NAME_KOR = ?", new String[]{String.valueOf(LASTEST_GEN_NO), d.get("PKM_NAME")});
                    if (pkm != null) {
                        if (dist.equals("dmg_a")) Damage.getInstance().loadAtkPkm(pkm, d, false);
                        else if (dist.equals("dmg_b")) Damage.getInstance().loadDefPkm(pkm, d, false);
                        else if (dist.equals("spd_a")) Speed.getInstance().loadAtkPkm(pkm, d, false);
                        else if (dist.equals("spd_b")) Speed.getInstance().loadDefPkm(pkm, d, false);
                        loadDialog.dismiss();
                    }
                }
            }, new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // Long press shows the saved memo, or a fixed no-memo message when it is null
                    // or empty.
                    String memo = savedList.get(rv_saved_list.getChildLayoutPosition(v)).get("PKM_MEMO");
                    if (memo == null || memo.equals("")) memo = "메모가 없습니다.";
                    Toast.makeText(ctx, "메모 내용 : \n" + memo, Toast.LENGTH_LONG).show();
                    // Returning true consumes the long press, so the row's click does not load the set.
                    return true;
                }
            });
            rv_saved_list.setLayoutManager(new LinearLayoutManager(ctx));
            Comm.setItemDecorator(rv_saved_list, ctx);
            rv_saved_list.setAdapter(adap_saved_load);
        }
        // Team names come back as "[LIST_TYPE] LIST_NAME", newest team first; the bracket prefix
        // is stripped again below to query the members.
        final List<String> teamLists = DBMng.selectStringQuerys(ctx, "SELECT '[' || LIST_TYPE || '] ' || LIST_NAME FROM TB_TEAMLIST ORDER BY LIST_ID DESC;", null);
        final RadioGroup rg_ps = (RadioGroup) view.findViewById(R.id.rg_ps);
        // The radio choice is saved as 1 or 2 under "pref_load_rb"; any stored value below 2
        // selects rb_p.
        if(Pref.getInt(ctx, "pref_load_rb") < 2) rg_ps.check(R.id.rb_p);
        else    rg_ps.check(R.id.rb_s);

        rg_ps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_p) Pref.setInt(ctx, "pref_load_rb", 1);
                else if(checkedId == R.id.rb_s) Pref.setInt(ctx, "pref_load_rb", 2);
            }
        });

        ExpandableListView expand_list = (ExpandableListView) view.findViewById(R.id.lv_expand);
        if (teamLists == null || teamLists.size() == 0) {
            tab2_entry.setVisibility(View.VISIBLE);
            tab2_apply.setVisibility(View.GONE);
            expand_list.setVisibility(View.GONE);
            tab2_line.setVisibility(View.GONE);
        } else {
            tab2_entry.setVisibility(View.GONE);
            expand_list.setVisibility(View.VISIBLE);

            // Speed loads do not read the rb_p/rb_s choice, so its row and divider are hidden for
            // spd sides.
            if(dist.contains("spd")){ tab2_apply.setVisibility(View.GONE); tab2_line.setVisibility(View.GONE); }
            else {
                tab2_line.setVisibility(View.VISIBLE);
                tab2_apply.setVisibility(View.VISIBLE);
            }

            ArrayList<List<DataSet>> childList = new ArrayList<List<DataSet>>();
            for(int x = 0; x < teamLists.size(); x++){
                String tName = "";
                // Strips the bracket prefix, e.g. "[A] Rain" gives "Rain"; any exception leaves
                // tName as "".
                try{ tName = teamLists.get(x).substring(teamLists.get(x).indexOf("] ") + 2, teamLists.get(x).length()); } catch (Exception ex){ ex.printStackTrace(); }
                // One query per team in teamLists order, so index i of childList holds the members
                // of group i.
                List<DataSet> datasetList = DBMng.selectQuerys(ctx,
                        "SELECT PKM_LISTNAME " +
                                "         , PKM_NAME " +
                                "         , PKM_LEVEL " +
                                "         , PKM_NATURE " +
                                "         , PKM_ABILITY_TEXT " +
                                "         , PKM_ITEM_TEXT " +
                                "         , PKM_MEMO " +
                                "         , PKM_IV_HP " +
                                "         , PKM_IV_ATK " +
                                "         , PKM_IV_DEF " +
                                "         , PKM_IV_SATK " +
                                "         , PKM_IV_SDEF " +
                                "         , PKM_IV_SPD " +
                                "         , PKM_EV_HP " +
                                "         , PKM_EV_ATK " +
                                "         , PKM_EV_DEF " +
                                "         , PKM_EV_SATK " +
                                "         , PKM_EV_SDEF " +
                                "         , PKM_EV_SPD " +
                                "      FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ?", new String[]{tName});
                // A team with no members gets a single placeholder row keyed EMPTY, so the group
                // still expands to show a message.
                if(datasetList == null){
                    datasetList = new ArrayList<>();
                    datasetList.add(new DataSet().put("EMPTY", "빈 파티입니다."));
                }
                childList.add(datasetList);
            }
            expand_list.setAdapter(new LoadExpandableAdapter(ctx, teamLists, childList));
            expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    DataSet childData = (DataSet) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                    // Only the placeholder row has a non-empty EMPTY value; clicking it returns
                    // false before any lookup.
                    if(!childData.get("EMPTY").equals("")) return false;
                    DataSet pkm = DBMng.selectQuery(ctx, "SELECT " + ctx.getString(R.string.pokemon_col) + " FROM POKEMON_NEW WHERE GEN_NO = ? AND NAME_KOR = ?", new String[]{String.valueOf(LASTEST_GEN_NO), childData.get("PKM_NAME")});
                    if (pkm != null) {
                        DataSet lData = new DataSet();
                        // nature: spinner index for the stored nature code (0 when nothing matches)
                        int ab = 0, item = 0, nature = 0;

                        // On the attacker side, ability and item become indexes into the
                        // atk_ab_load and atk_item_load arrays, with 0 when the stored text is not
                        // listed.
                        if (dist.equals("dmg_a")) {
                            ArrayList<String> abNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.atk_ab_load)));
                            ArrayList<String> itemNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.atk_item_load)));

                            ab = abNames.indexOf(childData.get("PKM_ABILITY_TEXT"));
                            if(ab == -1) ab = 0;
                            item = itemNames.indexOf(childData.get("PKM_ITEM_TEXT"));
                            if(item == -1) item = 0;

                            // Item texts containing "메모리", "주얼" or "플레이트" override the looked-up
                            // index with the fixed indexes 7, 14 and 15, checked in that order.
                            if(childData.get("PKM_ITEM_TEXT").contains("메모리")) item = 7;
                            else if(childData.get("PKM_ITEM_TEXT").contains("주얼")) item = 14;
                            else if(childData.get("PKM_ITEM_TEXT").contains("플레이트")) item = 15;

                            // rb_p reads the attack EV and IV, rb_s the special attack ones. The
                            // stored nature code becomes a spinner index: each branch lists four
                            // codes for index 2 and four for index 1, and every other code gives
                            // 0.
                            if(rg_ps.getCheckedRadioButtonId() == R.id.rb_p){
                                switch(childData.getInt("PKM_NATURE")){
                                    case 5: case 9: case 13: case 17: nature = 2; break;
                                    case 1: case 2: case 3: case 4: nature = 1; break;
                                }
                                lData.put("PKM_EV", childData.getInt("PKM_EV_ATK"));
                                lData.put("PKM_IV", childData.getInt("PKM_IV_ATK"));
                            } else{
                                // Same conversion with the code sets of the special side, e.g.
                                // code 1 gives 2 here but 1 under rb_p.
                                switch(childData.getInt("PKM_NATURE")){
                                    case 1: case 6: case 15: case 19: nature = 2; break;
                                    case 9: case 10: case 11: case 12: nature = 1; break;
                                }
                                lData.put("PKM_EV", childData.getInt("PKM_EV_SATK"));
                                lData.put("PKM_IV", childData.getInt("PKM_IV_SATK"));
                            }
                        } else if (dist.equals("dmg_b")) {
                            ArrayList<String> abNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.def_ab_load)));
                            ArrayList<String> itemNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.def_item_load)));

                            ab = abNames.indexOf(childData.get("PKM_ABILITY_TEXT"));
                            if(ab == -1) ab = 0;
                            item = itemNames.indexOf(childData.get("PKM_ITEM_TEXT"));
                            if(item == -1) item = 0;

                            // A berry listed in def_berry sets the item index to 2 whatever its
                            // own index was; other berries keep their looked-up index.
                            if(childData.get("PKM_ITEM_TEXT").contains("열매")){
                                ArrayList<String> arrBerry = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.def_berry)));
                                if(arrBerry.contains(childData.get("PKM_ITEM_TEXT"))) item = 2;
                            }

                            // HP EV and IV are always loaded on the defender side, under their own
                            // keys next to PKM_DEF_EV and PKM_DEF_IV.
                            lData.put("PKM_HP_EV", childData.getInt("PKM_EV_HP"));
                            lData.put("PKM_HP_IV", childData.getInt("PKM_IV_HP"));

                            // rb_p uses defense and rb_s special defense, each with its own nature
                            // code sets, e.g. code 14 gives 2 under rb_p and 1 under rb_s.
                            if(rg_ps.getCheckedRadioButtonId() == R.id.rb_p){
                                switch(childData.getInt("PKM_NATURE")){
                                    case 2: case 10: case 14: case 18: nature = 2; break;
                                    case 5: case 6: case 7: case 8: nature = 1; break;
                                }
                                lData.put("PKM_DEF_EV", childData.getInt("PKM_EV_DEF"));
                                lData.put("PKM_DEF_IV", childData.getInt("PKM_IV_DEF"));
                            } else{
                                switch(childData.getInt("PKM_NATURE")){
                                    case 3: case 7: case 11: case 20: nature = 2; break;
                                    case 13: case 14: case 15: case 16: nature = 1; break;
                                }
                                lData.put("PKM_DEF_EV", childData.getInt("PKM_EV_SDEF"));
                                lData.put("PKM_DEF_IV", childData.getInt("PKM_IV_SDEF"));
                            }
                        } else if (dist.contains("spd")) {
                            ArrayList<String> abNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.spd_ab_load)));
                            ArrayList<String> itemNames = new ArrayList<String>(Arrays.asList(Utils.getStrArr(ctx, R.array.spd_item_load)));

                            ab = abNames.indexOf(childData.get("PKM_ABILITY_TEXT"));
                            if(ab == -1) ab = 0;
                            item = itemNames.indexOf(childData.get("PKM_ITEM_TEXT"));
                            if(item == -1) item = 0;

                            switch(childData.getInt("PKM_NATURE")){
                                case 4: case 8: case 12: case 16: nature = 2; break;
                                case 17: case 18: case 19: case 20: nature = 1; break;
                            }

                            lData.put("PKM_EV", childData.getInt("PKM_EV_SPD"));
                            lData.put("PKM_IV", childData.getInt("PKM_IV_SPD"));
                        }

                        // Keys shared by every side: nature, item and ability as spinner indexes,
                        // and the level as stored text.
                        lData.put("PKM_NATURE", nature);
                        lData.put("PKM_ITEM", item);
                        lData.put("PKM_ABILITY", ab);
                        lData.put("PKM_LEVEL", childData.get("PKM_LEVEL"));
                        // Team data goes to the loaders with true and saved rows with false; here
                        // the loaders get lData with the keys built above, not a raw table row.
                        if (dist.equals("dmg_a")) Damage.getInstance().loadAtkPkm(pkm, lData, true);
                        else if (dist.equals("dmg_b")) Damage.getInstance().loadDefPkm(pkm, lData, true);
                        else if (dist.equals("spd_a")) Speed.getInstance().loadAtkPkm(pkm, lData, true);
                        else if (dist.equals("spd_b")) Speed.getInstance().loadDefPkm(pkm, lData, true);
                        loadDialog.dismiss();
                    }
                    // The handler returns false even after a load, so the list's default
                    // child-click handling still runs.
                    return false;
                }
            });
        }
        loadDialog.show();
    }

    /**
     * Returns {background, text} colour ints for a type name: white text on most types, black on
     * electric, ice, flying, ground and bug. "???" has its own background; any other string, empty
     * included, falls back to the normal-type pair.
     */
    public static int[] getTypeColor(Context ctx, String type){
        switch (type){
            case "노말": return new int[] { Utils.getColor(ctx, R.color.type_normal), Utils.getColor(ctx, R.color.btn_white) };
            case "불꽃": return new int[] { Utils.getColor(ctx, R.color.type_fire), Utils.getColor(ctx, R.color.btn_white) };
            case "물": return new int[] { Utils.getColor(ctx, R.color.type_water), Utils.getColor(ctx, R.color.btn_white) };
            case "풀": return new int[] { Utils.getColor(ctx, R.color.type_grass), Utils.getColor(ctx, R.color.btn_white) };
            case "전기": return new int[] { Utils.getColor(ctx, R.color.type_electric), Utils.getColor(ctx, R.color.btn_black) };
            case "얼음": return new int[] { Utils.getColor(ctx, R.color.type_ice), Utils.getColor(ctx, R.color.btn_black) };
            case "격투": return new int[] { Utils.getColor(ctx, R.color.type_fighting), Utils.getColor(ctx, R.color.btn_white) };
            case "독": return new int[] { Utils.getColor(ctx, R.color.type_poison), Utils.getColor(ctx, R.color.btn_white) };
            case "비행": return new int[] { Utils.getColor(ctx, R.color.type_flying), Utils.getColor(ctx, R.color.btn_black) };
            case "땅": return new int[] { Utils.getColor(ctx, R.color.type_ground), Utils.getColor(ctx, R.color.btn_black) };
            case "바위": return new int[] { Utils.getColor(ctx, R.color.type_rock), Utils.getColor(ctx, R.color.btn_white) };
            case "벌레": return new int[] { Utils.getColor(ctx, R.color.type_bug), Utils.getColor(ctx, R.color.btn_black) };
            case "고스트": return new int[] { Utils.getColor(ctx, R.color.type_ghost), Utils.getColor(ctx, R.color.btn_white) };
            case "드래곤": return new int[] { Utils.getColor(ctx, R.color.type_dragon), Utils.getColor(ctx, R.color.btn_white) };
            case "강철": return new int[] { Utils.getColor(ctx, R.color.type_steel), Utils.getColor(ctx, R.color.btn_white) };
            case "악": return new int[] { Utils.getColor(ctx, R.color.type_dark), Utils.getColor(ctx, R.color.btn_white) };
            case "에스퍼": return new int[] { Utils.getColor(ctx, R.color.type_psychic), Utils.getColor(ctx, R.color.btn_white) };
            case "페어리": return new int[] { Utils.getColor(ctx, R.color.type_fairy), Utils.getColor(ctx, R.color.btn_white) };
            case "???": return new int[] { Utils.getColor(ctx, R.color.type_unknown), Utils.getColor(ctx, R.color.btn_white) };
        }
        return new int[] { Utils.getColor(ctx, R.color.type_normal), Utils.getColor(ctx, R.color.btn_white) };
    }

    /**
     * Multiplies one factor per defending type: 2 for a weakness, 0.5 for a resistance, 1
     * otherwise. Example: electric against water and flying gives 2 × 2 = 4, and grass against
     * fire and flying gives 0.25. A move type that matches no case, or an empty types array, gives
     * 1.0.
     */
    public static double getTypeEffect(String moveType, String types[]){
        double eff = 1.0;
        boolean immune = true;

        // a second "@" part in the move type turns on type immunities
        if(moveType.split("@").length == 2){
            moveType = moveType.split("@")[0]; immune = true;
        } else{
            immune = false;
        }

        for(String intype : types) {
            switch (moveType) {
                case "노말":
                    switch (intype) {
                        case "바위": case "강철": eff *= 0.5; break;
                        // With immunities off, an immune pair breaks without multiplying, so it
                        // counts as neutral rather than resisted.
                        case "고스트": if(immune) eff *= 0; break;
                        default: eff *= 1.0; break;
                    } break;
                case "불꽃":
                    switch (intype) {
                        case "풀": case "얼음": case "벌레": case "강철": eff *= 2; break;
                        case "불꽃": case "물": case "바위": case "드래곤": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "물":
                    switch (intype){
                        case "불꽃": case "땅": case "바위": eff *= 2; break;
                        case "물": case "풀": case "드래곤": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "전기":
                    switch (intype){
                        case "물": case "비행": eff *= 2; break;
                        case "전기": case "풀": case "드래곤": eff *= 0.5; break;
                        case "땅": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "풀":
                    switch (intype) {
                        case "물": case "땅": case "바위": eff *= 2; break;
                        case "불꽃": case "풀": case "독": case "비행": case "벌레": case "드래곤": case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "얼음":
                    switch(intype){
                        case "풀": case "땅": case "비행": case "드래곤": eff *= 2; break;
                        case "불꽃": case "물": case "얼음": case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "격투":
                    switch (intype) {
                        case "노말": case "얼음": case "바위": case "악": case "강철": eff *= 2; break;
                        case "독": case "비행": case "에스퍼": case "벌레": case "페어리": eff *= 0.5; break;
                        case "고스트": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "독":
                    switch (intype){
                        case "풀": case "페어리": eff *= 2; break;
                        case "독": case "땅": case "바위": case "고스트": eff *= 0.5; break;
                        case "강철": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "땅":
                    switch (intype){
                        case "불꽃": case "전기": case "독": case "바위": case "강철": eff *= 2; break;
                        case "벌레": case "풀": eff *= 0.5; break;
                        case "비행": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "비행":
                    switch (intype){
                        case "격투": case "벌레": case "풀": eff *= 2; break;
                        case "전기": case "바위": case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "에스퍼":
                    switch (intype){
                        case "격투": case "독": eff *= 2; break;
                        case "강철": case "에스퍼": eff *= 0.5; break;
                        case "악": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "벌레":
                    switch (intype){
                        case "에스퍼": case "악": case "풀": eff *= 2; break;
                        case "격투": case "독": case "비행": case "고스트": case "강철": case "페어리": eff *= 0.5; break;
                        // Kept on its own line but has the same 0.5 effect as the line above.
                        case "불꽃": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "바위":
                    switch (intype){
                        case "불꽃": case "얼음": case "비행": case "벌레": eff *= 2; break;
                        case "격투": case "땅": case "강철":  eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "고스트":
                    switch (intype){
                        case "고스트": case "에스퍼": eff *= 2; break;
                        case "악": eff *= 0.5; break;
                        case "노말": if(immune) eff *= 0; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "드래곤":
                    switch (intype){
                        case "드래곤": eff *= 2; break;
                        case "페어리": if(immune) eff *= 0; break;
                        case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "악":
                    switch (intype){
                        case "고스트": case "에스퍼": eff *= 2; break;
                        case "격투": case "페어리": case "악": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "강철":
                    switch (intype){
                        case "바위": case "얼음": case "페어리": eff *= 2; break;
                        case "불꽃": case "물": case "전기": case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
                case "페어리":
                    switch (intype){
                        case "격투": case "드래곤": case "악": eff *= 2; break;
                        case "불꽃": case "독": case "강철": eff *= 0.5; break;
                        default: eff *= 1.0;  break;
                    } break;
            }
        }
        return eff;
    }

    /**
     * Returns a colour resource id, not a resolved colour, so callers still resolve it through a
     * Context. Names not listed fall back to col_black.
     */
    public static int getPkmColor(String colorName){
        switch (colorName){
            case "빨강": return R.color.col_red;
            case "파랑": return R.color.col_blue;
            case "노랑": return R.color.col_yellow;
            case "초록": return R.color.col_green;
            case "보라": return R.color.col_purple;
            case "갈색": return R.color.col_brown;
            case "회색": return R.color.col_gray;
            case "검정": return R.color.col_black;
            case "흰색": return R.color.col_black;
            case "담홍": return R.color.col_pink;
            default: return R.color.col_black;
        }
    }

    /**
     * Plain accessors for the shared attacker and defender rows; setting them changes later dialog
     * headers and moveDialog's learnable filter just as a pick does.
     */
    public DataSet getPkmAtk() {
        return pkmAtk;
    }

    public void setPkmAtk(DataSet pkmAtk) {
        this.pkmAtk = pkmAtk;
    }

    public DataSet getPkmDef() {
        return pkmDef;
    }

    public void setPkmDef(DataSet pkmDef) {
        this.pkmDef = pkmDef;
    }
}
