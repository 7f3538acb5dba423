/*
 * Shows a detail page for one database row at a time, chosen from a spinner that lists the rows of
 * one generation of POKEMON_NEW, optionally narrowed by a filter condition. setDexPkmList runs the
 * list query and calls setDexIndex to rebuild the position/NO maps. A spinner selection runs
 * onItemSelected, which records curPkmNo and calls setPkmMetaData to fetch the full row (cached in
 * metaList) and rebuild the first tab's sections. Move sections on the second tab are built by
 * setPkmMoveData only when expanded while empty, and setPkmMetaData empties them for each new row.
 * setGen, setSearchedPkm, clickEvolutionLayout and the filter dialog reach a new row by reloading
 * the list, moving the spinner selection, or both, and all of them need the views that
 * onCreateView binds.
 */
package vt.ret.dp.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.adapter.DexFormAdapter;
import vt.ret.dp.adapter.DexListAdapter;
import vt.ret.dp.adapter.DexMoveAdapter;
import vt.ret.dp.adapter.DialogMoveAdapter;
import vt.ret.dp.common.Choseong;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;
import vt.ret.dp.view.ExpandableHeightGridView;
import vt.ret.dp.view.KrAutoCompleteTextView;
import vt.ret.dp.view.PredicateLayout;
import vt.ret.dp.vo.FormVO;

/**
 * Acts as the click listener for the navigation buttons and every section title, and as the
 * item-selected listener for the main spinner; onClick and onItemSelected tell their sources apart
 * by view id, while the filter dialog, ability slots, evolution rows and move rows use their own
 * anonymous listeners.
 */
@SuppressLint("InflateParams")
public class PokeDex2 extends Fragment implements OnClickListener, OnItemSelectedListener {
    /**
     * Back and next step the spinner one position; the list button expands or collapses every
     * section of whichever tab is showing.
     */
    LinearLayout btn_back, btn_next, btn_list;
    Spinner spin_dex_main;
    /**
     * Holds two tabs tagged "0" and "1"; tab 0 carries the detail sections and tab 1 the move
     * sections, which is how the list button decides which group to toggle.
     */
    TabHost tabHost;
    NestedScrollView sv_main;
    /**
     * Shared instance handed out by getInstance; once created it stays set in this static field,
     * so later callers get the same object with its fields as last left.
     */
    private static PokeDex2 pokeDex;

    /**
     * Collapsible bodies of the first tab's sections; each title click flips one of them, and the
     * list button flips all of them together.
     */
    LinearLayoutCompat ly_cap;
    LinearLayoutCompat ly_breed;
    LinearLayoutCompat ly_base;
    LinearLayoutCompat ly_comm;
    LinearLayoutCompat ly_loc;
    LinearLayoutCompat ly_evo;
    LinearLayoutCompat ly_abi;
    ExpandableHeightGridView ly_form;
    LinearLayoutCompat ly_type;
    LinearLayout ly_info;
    /**
     * Move containers on the second tab; a child count of zero is the signal that setPkmMoveData
     * still has to build that section for the current row.
     */
    LinearLayoutCompat ly_mLevel, ly_mTm, ly_mEgg, ly_mBeforeEvo, ly_mTransfer, ly_mEvent, ly_mNpc;
    /**
     * Outer cards that hide a whole section when the current row has no data for it, separately
     * from whether the inner body is expanded or collapsed.
     */
    CardView ly_cover_evo, ly_cover_form, ly_cover_mLevel, ly_cover_ability, ly_cover_mTm, ly_cover_mEgg, ly_cover_mBeforeEvo, ly_cover_mNpc, ly_cover_mTransfer, ly_cover_mEvent;
    /**
     * Replaced by a new adapter on every successful list load in setDexPkmList.
     */
    DexListAdapter adap_dex_main;
    ImageButton img_list;
    /**
     * Rows of the latest successful list query, in spinner order; a query that returns null leaves
     * the previous list here.
     */
    List<DataSet> currentList;

    /**
     * Creates the instance on the first call and returns that same object afterwards; if
     * construction throws, the error is logged and whatever the field holds, possibly null, is
     * returned.
     */
    public static PokeDex2 getInstance() {
        try {
            if(pokeDex == null) {
                pokeDex = new PokeDex2();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PokeDex_getInstance()", "Initialize Fail!");
        }
        return pokeDex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("도감");
        // Inflated without a parent, which is what the class-level InflateParams suppression
        // covers; the root's layout parameters from the XML are not applied at this point.
        View view = inflater.inflate(R.layout.fragment_pokedex2, null);
        sv_main = (NestedScrollView) view.findViewById(R.id.scrollView);

        // A TabHost found through findViewById must have setup called before any tab is added, or
        // addTab fails.
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        TabSpec ts;
        // Tab i takes its content view from the id named "tab" + (i + 1) and its label from the
        // string named "dex_tab" + i, so a third tab would need both resources and a higher loop
        // bound.
        for (int i = 0; i < 2; i++) {
            ts = tabHost.newTabSpec(String.valueOf(i)).setContent(getResources().getIdentifier("tab" + (i + 1), "id", getActivity().getPackageName())).setIndicator(Utils.getStr(getActivity(), getResources().getIdentifier("dex_tab" + (i), "string", getActivity().getPackageName())));
            tabHost.addTab(ts);
            // Tab indicators are made non-focusable, and their height is set through Utils.dp2px
            // with 40.
            tabHost.getTabWidget().getChildAt(i).setFocusable(false);
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Utils.dp2px(40, getActivity());
        }

        // The listener attached here is detached and reattached by setDexPkmList around every
        // adapter swap.
        spin_dex_main = (Spinner) view.findViewById(R.id.spin_dex_main);
        spin_dex_main.setOnItemSelectedListener(this);
        btn_back = (LinearLayout) view.findViewById(R.id.btn_back);
        btn_next = (LinearLayout) view.findViewById(R.id.btn_next);
        btn_list = (LinearLayout) view.findViewById(R.id.btn_list);
        img_list = (ImageButton) view.findViewById(R.id.img_list);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_list.setOnClickListener(this);

        // Fills the spinner for curGenNo, 7 at start. The detail views are bound further down in
        // this method, so setPkmMetaData is reached only through the spinner's selection callback
        // and not called directly here.
        setDexPkmList(String.valueOf(curGenNo), null);

        // ---------------------------------------------------- Detail
        img_nor = (ImageView) view.findViewById(R.id.img_dex_detail_nor);
        img_shiny = (ImageView) view.findViewById(R.id.img_dex_detail_shiny);
        tv_no = (TextView) view.findViewById(R.id.tv_dex_detail_no);
        tv_kor = (TextView) view.findViewById(R.id.tv_dex_detail_kor);
        tv_eng = (TextView) view.findViewById(R.id.tv_dex_detail_eng);
        tv_jap = (TextView) view.findViewById(R.id.tv_dex_detail_jap);
        tv_claname = (TextView) view.findViewById(R.id.tv_dex_detail_claname);
        tv_height = (TextView) view.findViewById(R.id.tv_dex_detail_height);
        tv_weight = (TextView) view.findViewById(R.id.tv_dex_detail_weight);
        tv_color = (TextView) view.findViewById(R.id.tv_dex_detail_color);
        tv_effpoint = (TextView) view.findViewById(R.id.tv_dex_detail_effpoint);
        tv_capper = (TextView) view.findViewById(R.id.tv_dex_detail_capper);
        tv_basefav = (TextView) view.findViewById(R.id.tv_dex_detail_basefav);
        tv_exp100 = (TextView) view.findViewById(R.id.tv_dex_detail_exp100);
        tv_sex = (TextView) view.findViewById(R.id.tv_dex_detail_sex);
        tv_egggroup = (TextView) view.findViewById(R.id.tv_dex_detail_egggroup);
        tv_hatchstep = (TextView) view.findViewById(R.id.tv_dex_detail_hatchstep);

        // Indices 0 to 5 of pb_base and tv_base follow the H, A, B, C, D, S order of the baseStats
        // array built in setPkmMetaData, so the two must stay aligned.
        pb_base[0] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base1);
        pb_base[1] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base2);
        pb_base[2] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base3);
        pb_base[3] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base4);
        pb_base[4] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base5);
        pb_base[5] = (ProgressBar) view.findViewById(R.id.pb_dex_detail_base6);

        tv_base[0] = (TextView) view.findViewById(R.id.tv_dex_detail_base1);
        tv_base[1] = (TextView) view.findViewById(R.id.tv_dex_detail_base2);
        tv_base[2] = (TextView) view.findViewById(R.id.tv_dex_detail_base3);
        tv_base[3] = (TextView) view.findViewById(R.id.tv_dex_detail_base4);
        tv_base[4] = (TextView) view.findViewById(R.id.tv_dex_detail_base5);
        tv_base[5] = (TextView) view.findViewById(R.id.tv_dex_detail_base6);

        // With a maximum of 150, any stat of 150 or more shows a full bar; scaleY stretches each
        // bar vertically tenfold.
        for (int j = 0; j < 6; j++) {
            pb_base[j].setMax(150);
            pb_base[j].setScaleY(10f);
        }

        ly_base = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_base);
        tv_base_sum = (TextView) view.findViewById(R.id.tv_dex_detail_base_sum);

        ly_cap = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_capture);
        ly_breed = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_breed);
        ly_info = (LinearLayout) view.findViewById(R.id.ly_dex_detail_info);

        ly_evo = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_evolution);
        ly_comm = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_comment);

        ly_loc = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_location);
        ly_form = (ExpandableHeightGridView) view.findViewById(R.id.ly_dex_detail_form);
        ly_form.setExpanded(true);

        // Slot j shows column ABILITY(j + 1) of the current row.
        ly_ab[0] = (LinearLayout) view.findViewById(R.id.ly_dex_detail_ability1);
        ly_ab[1] = (LinearLayout) view.findViewById(R.id.ly_dex_detail_ability2);
        ly_ab[2] = (LinearLayout) view.findViewById(R.id.ly_dex_detail_ability3);
        ly_abi = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_ability);

        // Type buckets by damage multiplier, as filled in setPkmMetaData: ss for 4, s for 2, n for
        // 0.5, nn for 0.25 and x for 0.
        ly_type_ss = (PredicateLayout) view.findViewById(R.id.ly_dex_detail_typess);
        ly_type_s = (PredicateLayout) view.findViewById(R.id.ly_dex_detail_types);
        ly_type_n = (PredicateLayout) view.findViewById(R.id.ly_dex_detail_typen);
        ly_type_nn = (PredicateLayout) view.findViewById(R.id.ly_dex_detail_typenn);
        ly_type_x = (PredicateLayout) view.findViewById(R.id.ly_dex_detail_typex);
        ly_type = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_type);
        ly_mLevel = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_movelevel);
        ly_mTm = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_movetm);
        ly_mEgg = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_moveegg);
        ly_mBeforeEvo = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_movebeforeevo);
        ly_mTransfer = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_movetransfer);
        ly_mNpc = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_movenpc);
        ly_mEvent = (LinearLayoutCompat) view.findViewById(R.id.ly_dex_detail_moveevent);

        tv_title_info = (TextView) view.findViewById(R.id.tv_dex_detail_info_title);
        tv_title_comm = (TextView) view.findViewById(R.id.tv_dex_detail_comment_title);
        tv_title_ab = (TextView) view.findViewById(R.id.tv_dex_detail_ability_title);
        tv_title_base = (TextView) view.findViewById(R.id.tv_dex_detail_base_title);
        tv_title_type = (TextView) view.findViewById(R.id.tv_dex_detail_type_title);
        tv_title_evo = (TextView) view.findViewById(R.id.tv_dex_detail_evolution_title);
        tv_title_form = (TextView) view.findViewById(R.id.tv_dex_detail_form_title);
        tv_title_cap = (TextView) view.findViewById(R.id.tv_dex_detail_capture_title);
        tv_title_loc = (TextView) view.findViewById(R.id.tv_dex_detail_location_title);
        tv_title_breed = (TextView) view.findViewById(R.id.tv_dex_detail_breed_title);
        tv_title_mLevel = (TextView) view.findViewById(R.id.tv_dex_detail_movelevel_title);
        tv_title_mTm = (TextView) view.findViewById(R.id.tv_dex_detail_movetm_title);
        tv_title_mEgg = (TextView) view.findViewById(R.id.tv_dex_detail_moveegg_title);
        tv_title_mBeforeEvo = (TextView) view.findViewById(R.id.tv_dex_detail_movebeforeevo_title);
        tv_title_mTransfer = (TextView) view.findViewById(R.id.tv_dex_detail_movetransfer_title);
        tv_title_mNpc = (TextView) view.findViewById(R.id.tv_dex_detail_movenpc_title);
        tv_title_mEvent = (TextView) view.findViewById(R.id.tv_dex_detail_moveevent_title);

        // Every title click lands in onClick, which toggles the matching body by view id.
        tv_title_info.setOnClickListener(this);
        tv_title_comm.setOnClickListener(this);
        tv_title_ab.setOnClickListener(this);
        tv_title_base.setOnClickListener(this);
        tv_title_type.setOnClickListener(this);
        tv_title_evo.setOnClickListener(this);
        tv_title_form.setOnClickListener(this);
        tv_title_cap.setOnClickListener(this);
        tv_title_loc.setOnClickListener(this);
        tv_title_breed.setOnClickListener(this);
        tv_title_mLevel.setOnClickListener(this);
        tv_title_mTm.setOnClickListener(this);
        tv_title_mEgg.setOnClickListener(this);
        tv_title_mBeforeEvo.setOnClickListener(this);
        tv_title_mNpc.setOnClickListener(this);
        tv_title_mTransfer.setOnClickListener(this);
        tv_title_mEvent.setOnClickListener(this);

        ly_cover_evo = (CardView) view.findViewById(R.id.ly_dex_detail_evolution_cover);
        ly_cover_form = (CardView) view.findViewById(R.id.ly_dex_detail_form_cover);
        ly_cover_ability = (CardView) view.findViewById(R.id.ly_dex_detail_ability_cover);
        ly_cover_mLevel = (CardView) view.findViewById(R.id.ly_dex_detail_movelevel_cover);
        ly_cover_mTm = (CardView) view.findViewById(R.id.ly_dex_detail_movetm_cover);
        ly_cover_mEgg = (CardView) view.findViewById(R.id.ly_dex_detail_moveegg_cover);
        ly_cover_mBeforeEvo = (CardView) view.findViewById(R.id.ly_dex_detail_movebeforeevo_cover);
        ly_cover_mTransfer = (CardView) view.findViewById(R.id.ly_dex_detail_movetransfer_cover);
        ly_cover_mNpc = (CardView) view.findViewById(R.id.ly_dex_detail_movenpc_cover);
        ly_cover_mEvent = (CardView) view.findViewById(R.id.ly_dex_detail_moveevent_cover);

        return view;
    }

    @Override
    public void onResume() {
        // Each resume returns the detail page to its top.
        sv_main.fullScroll(ScrollView.FOCUS_UP);
        sv_main.scrollTo(0, 0);
        super.onResume();
    }

    /**
     * Switches the spinner to generation g while keeping the current NO where the new list holds
     * it, then redraws the detail page for curPkmNo from a freshly queried row.
     */
    public void setGen(int g) {
        setDexPkmList(String.valueOf(g), null);

        // curGenNo still holds the old generation here. Moving to an equal or later generation
        // reuses the current NO's position in the new list. Moving to an earlier one first checks
        // that the new list holds curPkmNo and falls back to row 0 when it doesn't.
        if (g >= curGenNo) {
            spin_dex_main.setSelection(dexNoToPos.getInt(curPkmNo), true);
        } else {
            if(!dexNoToPos.containsKey(curPkmNo))
                spin_dex_main.setSelection(0, true);
            else
                spin_dex_main.setSelection(dexNoToPos.getInt(curPkmNo), true);
        }

        curGenNo = g;
        // metaList is keyed by NO alone but each cached row depends on GEN_NO, so rows cached for
        // the old generation must be dropped before loading under the new one.
        metaList = new HashMap<>();
        // Runs after curGenNo is updated because setPkmMetaData binds curGenNo into its query;
        // with the cache just cleared, the row is read fresh for generation g.
        setPkmMetaData(curPkmNo);
    }

    /**
     * Replaces the spinner's list with the rows of one generation, optionally narrowed by the SQL
     * fragment whereCond, and rebuilds the position/NO maps.
     */
    public void setDexPkmList(String gen, String whereCond) {
        // A null or empty generation falls back to 7, the same generation curGenNo starts with.
        if (gen == null || gen.equals("")) {
            gen = String.valueOf(7);
        }

        // While one load holds the lock, a further call shows a toast and returns, leaving
        // currentList, both maps and the adapter unchanged.
        if (loadingLock) {
            Toast.makeText(getActivity(), "아직 로딩중입니다...", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingLock = true;

        // The six columns are what the list rows and setDexIndex read; gen is placed into the SQL
        // text exactly as given.
        String SQL = "SELECT A.NO          , A.DEX_NO           , A.NAME_KOR           , A.NAME_ENG          , A.TYPE1           , A.TYPE2"
                + "        FROM POKEMON_NEW A"
                + "       WHERE A.GEN_NO = " + gen;

        if(whereCond != null)
        {
            // The base query always contains WHERE, so whereCond is always joined with AND.
            // whereCond is appended verbatim and must refer to POKEMON_NEW through the alias A, as
            // the filter dialog's conditions do.
            if(!SQL.contains("WHERE"))
            {
                SQL += " WHERE ";
            }else{
                SQL += " AND ";
            }

            SQL += whereCond;
        }

        // The casts sort numerically, so DEX_NO 10 comes after 9 rather than before it as text
        // order would put it, and rows sharing a DEX_NO appear in ascending NO order.
        SQL += " ORDER BY CAST(A.DEX_NO AS UNSIGNED) ASC, CAST(A.NO AS UNSIGNED) ASC ";

        // On null only the lock is released; the previous list, maps and adapter stay in place.
        List<DataSet> ds = DBMng.selectQuerys(getActivity(), SQL, null);

        if(ds == null)
        {
            Toast.makeText(getActivity(), R.string.err_no_result, Toast.LENGTH_SHORT).show();
            loadingLock = false;
            return;
        }

        // setDexIndex reads currentList, so the assignment has to come first.
        currentList = ds;
        setDexIndex();

        adap_dex_main = new DexListAdapter(getActivity(), R.layout.item_dexlist, currentList);
        adap_dex_main.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        adap_dex_main.notifyDataSetChanged();

        // The fragment's listener is off while the new adapter is installed and is put back before
        // the lock is released.
        spin_dex_main.setOnItemSelectedListener(null);
        spin_dex_main.setAdapter(adap_dex_main);
        spin_dex_main.setOnItemSelectedListener(this);
        loadingLock = false;
    }

    /**
     * Lookup tables between spinner position and NO, rebuilt together by setDexIndex and read by
     * onItemSelected, setGen, setSearchedPkm and clickEvolutionLayout.
     */
    DataSet dexPosToNo, dexNoToPos;
    /**
     * Rebuilds both lookups from currentList. dexPosToNo maps spinner position to the row's NO,
     * and dexNoToPos maps NO back to position. Rows with NO 25 and 26 at positions 0 and
     * 1 give {0:25, 1:26} and {25:0, 26:1}. A NO that appears twice keeps its later position in
     * the reverse map.
     */
    public void setDexIndex() {
        dexPosToNo = new DataSet();
        dexNoToPos = new DataSet();

        if(currentList == null)
        {
            Toast.makeText(getActivity(), "검색 결과가 없어 필터를 초기화 합니다.", Toast.LENGTH_SHORT).show();
            setDexPkmList(String.valueOf(curGenNo), null);
            isFilter = false;
            return;
        }

        // dexPosToNo stores the NO as read from the row, while dexNoToPos is keyed by the NO read
        // as an int, so lookups into it need an int key.
        for (int i = 0; i < currentList.size(); i++) {
            dexPosToNo.put(i, currentList.get(i).get("NO"));
            dexNoToPos.put(currentList.get(i).getInt("NO"), i);
        }
    }

    /**
     * Full POKEMON_NEW rows keyed by NO as text; setPkmMetaData fills it, setPkmMoveData reads
     * from it, and setGen replaces it with an empty map.
     */
    HashMap<String, DataSet> metaList = new HashMap<String, DataSet>();
    /**
     * curPkmNo holds the selected row's NO. The pair starts at NO 1 in generation 7.
     */
    int curPkmNo = 1, curGenNo = 7;
    boolean isFirst = true;
    /**
     * True when the spinner list was built with a non-empty filter condition; setSearchedPkm and
     * clickEvolutionLayout use it to drop the filter when the target row is not in the list.
     */
    boolean isFilter = false;
    /**
     * Row last written to the detail views by setPkmMetaData.
     */
    DataSet curPkm = null;
    ImageView img_nor, img_shiny;
    TextView tv_no, tv_kor, tv_eng, tv_jap, tv_claname, tv_height, tv_weight, tv_color, tv_effpoint, tv_capper, tv_basefav, tv_exp100, tv_sex, tv_egggroup, tv_hatchstep;
    ProgressBar[] pb_base = new ProgressBar[6];
    TextView[] tv_base = new TextView[6];
    TextView tv_base_sum;
    TextView tv_title_info, tv_title_comm, tv_title_ab, tv_title_base, tv_title_type, tv_title_evo, tv_title_form, tv_title_cap, tv_title_loc, tv_title_breed;
    TextView tv_title_mLevel, tv_title_mTm, tv_title_mEgg, tv_title_mBeforeEvo, tv_title_mNpc, tv_title_mTransfer, tv_title_mEvent;
    LinearLayout[] ly_ab = new LinearLayout[3];
    PredicateLayout ly_type_ss, ly_type_s, ly_type_n, ly_type_nn, ly_type_x;
    /**
     * Adapter of the form grid; kept so the next row can clear it before deciding whether it has
     * forms.
     */
    DexFormAdapter dexFormAdapter = null;

    /**
     * Held for the span of one setDexPkmList call and released on both its success and null paths.
     */
    boolean loadingLock = false;

    /**
     * Loads the row for NO no in curGenNo, from metaList when cached, and rewrites the first tab's
     * views from it; it also collapses and empties the move sections so they are rebuilt for this
     * row when opened.
     */
    public void setPkmMetaData(final int no) {
        DataSet origin;

        if (metaList.containsKey(String.valueOf(no))) {
            origin = metaList.get(String.valueOf(no));
            Dlog.d("이미 검색됨");
        } else {
            Dlog.d("신규 검색");
            String SQL = "SELECT *"
                    + "      FROM POKEMON_NEW"
                    + "     WHERE GEN_NO = ? AND NO = ?";
            // Both parameters are bound as text, and the generation comes from curGenNo, not from
            // the row list.
            String[] prm = { curGenNo + "", no + "" };

            origin = DBMng.selectQuery(getActivity(), SQL, prm);

            // With no row for this generation, the list is reloaded and every view keeps showing
            // the previous row.
            if (origin == null) {
                setDexPkmList(String.valueOf(curGenNo), null);
                return;
            }

            // The cache is dropped whole once it holds more than 100 rows: at 100 entries the next
            // row makes 101, and the call after that clears before adding, so it never holds more
            // than 101.
            if (metaList.size() > 100) {
                metaList.clear();
            }

            metaList.put(no + "", origin);
        }

        curPkm = origin;

        // Icons are looked up by NO; false selects the image for img_nor and true the one for
        // img_shiny, and Glide loads both asynchronously.
        Glide.with(getActivity()).load(Utils.getIcon(getActivity(), origin.get("NO"), false)).into(img_nor);
        Glide.with(getActivity()).load(Utils.getIcon(getActivity(), origin.get("NO"), true)).into(img_shiny);
        tv_no.setText("#" + Utils.plusZero(origin.get("DEX_NO"), 3));
        tv_kor.setText(origin.get("NAME_KOR"));
        tv_eng.setText(origin.get("NAME_ENG"));
        tv_jap.setText(origin.get("NAME_JAP"));
        tv_claname.setText(origin.get("CLASSIFICATION"));
        tv_height.setText(origin.get("HEIGHT") + " m");
        tv_weight.setText(origin.get("WEIGHT") + " kg");
        tv_capper.setText(origin.get("CAPTURE_RATE"));
        tv_basefav.setText(origin.get("HAPPINESS"));
        tv_exp100.setText(Utils.plusComma(origin.get("LEVEL_100")));
        // Both ratios empty gives the genderless label; otherwise MALE 50 and FEMALE 50 render as
        // "♀ : 50% / ♂ : 50%", female first.
        tv_sex.setText((origin.get("MALE").equals("") && origin.get("FEMALE").equals("")) ? "무성" : ("♀ : " + origin.get("FEMALE") + "% / ♂ : " + origin.get("MALE") + "%"));
        // An empty EGG_GROUP1 shows a fixed label. Otherwise groups X and Y render as "X / Y",
        // while an empty EGG_GROUP2, or EGG_GROUP1 equal to "없음", shows EGG_GROUP1 alone.
        tv_egggroup.setText(origin.get("EGG_GROUP1").equals("") ? "알미발견" : (origin.get("EGG_GROUP1") + (origin.get("EGG_GROUP2").equals("") || origin.get("EGG_GROUP1").equals("없음") ? "" : (" / " + origin.get("EGG_GROUP2")))));
        tv_hatchstep.setText(Utils.plusComma(origin.getInt("HATCH_STEP")));
        String pkmColor = origin.get("COLOR");
        tv_color.setText(pkmColor);

        // The colour resource chosen from COLOR tints the number, Korean name and colour texts;
        // API 23 and above use the getColor overload that takes a theme.
        int pkmColorId = Comm.getPkmColor(pkmColor);

        if (Build.VERSION.SDK_INT > 22) {
            setTitleColor(getResources().getColor(pkmColorId, null));
        } else {
            setTitleColor(getResources().getColor(pkmColorId));
        }

        // Example: "A2,S1" becomes "A2 / S1" and then "공격2 / 스핏1". Letters are replaced in
        // sequence and the Korean labels contain no Latin letters, so a later replacement never
        // rewrites an earlier label; "HP" is left alone only because "P" is never replaced
        // afterwards.
        tv_effpoint.setText(origin.get("EFFORT_POINT").replaceAll("@", "").replaceAll(",", " / ").replace("H", "HP").replace("A", "공격").replace("B", "방어").replace("C", "특공").replace("D", "특방").replace("S", "스핏"));

        // Below generation 3 the ability card is hidden and the slots keep whatever they last
        // held.
        if (curGenNo < 3) {
            ly_cover_ability.setVisibility(View.GONE);
        }else{
            ly_cover_ability.setVisibility(View.VISIBLE);
            String[] abilities = {origin.get("ABILITY1"), origin.get("ABILITY2"), origin.get("ABILITY3")};

            // Each slot is emptied and its handler removed first, so a slot that is empty for this
            // row keeps neither text nor click handler from the previous row.
            for (int j = 0; j < 3; j++) {
                ly_ab[j].removeAllViews();
                ly_ab[j].setGravity(Gravity.CENTER);
                ly_ab[j].setOnClickListener(null);

                if (!abilities[j].equals("")) {
                    final String ability = abilities[j];
                    TextView t = new TextView(getActivity());
                    t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    t.setText(Utils.fromHtml("<u><b>" + ability + "</b></u>"));
                    ly_ab[j].addView(t);

                    ly_ab[j].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks the ability up by its Korean name and shows its CONTENT as
                            // HTML in a dialog; nothing appears when no row matches.
                            String SQL = "SELECT * FROM ABILITY WHERE NAME_KOR = '" + ability + "'";
                            DataSet ds = DBMng.selectQuery(getActivity(), SQL, null);

                            if (ds != null) {
                                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                ad.setTitle(ds.get("NAME_KOR"));
                                ad.setMessage(Utils.fromHtml(ds.get("CONTENT")));
                                ad.setNegativeButton("닫기", null);
                                ad.show();
                            }
                        }
                    });
                }
            }
        }

        // All five buckets are emptied before the loop refills them for this row.
        ly_type_ss.removeAllViews();
        ly_type_s.removeAllViews();
        ly_type_n.removeAllViews();
        ly_type_nn.removeAllViews();
        ly_type_x.removeAllViews();

        // For each attacking type in Comm.types, getTypeEffect gives the multiplier against this
        // row's TYPE1 and TYPE2.
        for (int i = 0; i < Comm.types.length; i++) {
            double typeCheck = Comm.getTypeEffect(Comm.types[i], new String[] { origin.get("TYPE1"), origin.get("TYPE2") });

            // For generations 5 and below, a row with 강철 among its types takes half of the
            // computed multiplier from 악 and 고스트 attacks, so a neutral 1 lands in the 0.5 bucket.
            if (!(curGenNo > 5)) {
                if(origin.get("TYPE1").equals("강철") || origin.get("TYPE2").equals("강철")) {
                    if(Comm.types[i].equals("악") || Comm.types[i].equals("고스트"))
                        typeCheck *= 0.5;
                }
            }

            // These overrides refer to attacking types by fixed positions in Comm.types (0, 9, 4,
            // 7, 11, 12, 13, 14) and force the multiplier to 0 when the row has the paired type;
            // they run after the generation adjustment so they win over it, and reordering
            // Comm.types changes what they do.
            if((i == 0 || i == 9) && (origin.get("TYPE1").equals("고스트") || origin.get("TYPE2").equals("고스트"))) {
                typeCheck = 0;
            }
            if(i == 4 && (origin.get("TYPE1").equals("땅") || origin.get("TYPE2").equals("땅"))) {
                typeCheck = 0;
            }
            if(i == 7 && (origin.get("TYPE1").equals("비행") || origin.get("TYPE2").equals("비행"))) {
                typeCheck = 0;
            }
            if(i == 11 && (origin.get("TYPE1").equals("강철") || origin.get("TYPE2").equals("강철"))) {
                typeCheck = 0;
            }
            if(i == 12 && (origin.get("TYPE1").equals("악") || origin.get("TYPE2").equals("악"))) {
                typeCheck = 0;
            }
            if(i == 13 && (origin.get("TYPE1").equals("노말") || origin.get("TYPE2").equals("노말"))) {
                typeCheck = 0;
            }
            if(i == 14 && (origin.get("TYPE1").equals("페어리") || origin.get("TYPE2").equals("페어리"))) {
                typeCheck = 0;
            }

            // Neutral multipliers are not listed, and 페어리 is never listed for generations 5 and
            // below.
            if (typeCheck == 1 || (Comm.types[i].equals("페어리") && curGenNo <= 5)) {
                continue;
            }

            TextView t = new TextView(getActivity());
            t.setText(Comm.types[i]);
            t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            t.setGravity(Gravity.CENTER);
            t.setPadding(10, 0, 10, 0);
            // Index 0 of the returned colours is the background and index 1 the text colour.
            int[] colors = Comm.getTypeColor(getActivity(), Comm.types[i]);
            t.setBackgroundColor(colors[0]);
            t.setTextColor(colors[1]);

            // Multipliers are matched by exact equality against 4, 2, 0.5, 0.25 and 0, all of
            // which are exact binary fractions.
            if (typeCheck == 4) {
                ly_type_ss.addView(t);
            } else if (typeCheck == 2) {
                ly_type_s.addView(t);
            } else if (typeCheck == 0.5) {
                ly_type_n.addView(t);
            } else if (typeCheck == 0.25) {
                ly_type_nn.addView(t);
            } else if (typeCheck == 0) {
                ly_type_x.addView(t);
            }
        }
        
        // Order H, A, B, C, D, S matches the pb_base and tv_base indices set up in onCreateView.
        int[] baseStats = {origin.getInt("H"), origin.getInt("A"), origin.getInt("B"), origin.getInt("C"), origin.getInt("D"), origin.getInt("S")};
        
        for (int k = 0; k < baseStats.length; k++) {
        	// Colour bands: 120 and above cyan (the 150 branch gives the same colour), 90 to 119
        	// green, 60 to 89 yellow, 30 to 59 orange and below 30 red; a stat of 95 is green, one
        	// of 45 orange.
        	int color = (baseStats[k] >= 150) ? Color.CYAN : (baseStats[k] >= 120 && baseStats[k] < 150) ? Color.CYAN : (baseStats[k] >= 90 && baseStats[k] < 120) ? Color.GREEN : (baseStats[k] >= 60 && baseStats[k] < 90)
                    ? Color.YELLOW : (baseStats[k] >= 30 && baseStats[k] < 60) ? Color.rgb(255, 166, 72) : Color.RED;
            pb_base[k].setProgress(baseStats[k]);
            pb_base[k].getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            tv_base[k].setText(baseStats[k] + "");
        }

        tv_base_sum.setText("▶ 총합 : " + origin.get("SUM"));
        // The form card is shown and the old adapter emptied up front, so a row flagged for forms
        // but with no matching icons shows an empty card rather than the previous row's forms.
        ly_cover_form.setVisibility(View.VISIBLE);

        if(dexFormAdapter != null) {
            dexFormAdapter.clear();
        }

        // FORM_AT "Y" builds the form grid; any other value hides the form card.
        if(origin.get("FORM_AT").equals("Y")) {
            ArrayList<FormVO> formVOList = new ArrayList<>();

            // The icon prefix defaults to the zero-padded NO; when the row's Korean name contains
            // one of the listed names a fixed prefix is used instead. The checks use contains and
            // run in order, so the first listed name found decides.
            int count = 1;
            String formIconPrefix = Utils.plusZero(origin.get("NO"), 3), pkmName = origin.get("NAME_KOR");
            if(pkmName.contains("피카츄")) {
                formIconPrefix = "031";
            }else if(pkmName.contains("테오키스")) {
                formIconPrefix = "429";
            }else if(pkmName.contains("도롱마담")) {
                formIconPrefix = "459";
            }else if(pkmName.contains("로토무")) {
                formIconPrefix = "537";
            }else if(pkmName.contains("기라티나")) {
                formIconPrefix = "545";
            }else if(pkmName.contains("쉐이미")) {
                formIconPrefix = "551";
            }else if(pkmName.contains("아르세우스")) {
                formIconPrefix = "553";
            }else if(pkmName.contains("불비달마")) {
                formIconPrefix = "633";
            }else if(pkmName.contains("토네로스")) {
                formIconPrefix = "720";
            }else if(pkmName.contains("볼트로스")) {
                formIconPrefix = "722";
            }else if(pkmName.contains("랜드로스")) {
                formIconPrefix = "726";
            }else if(pkmName.contains("큐레무")) {
                formIconPrefix = "728";
            }else if(pkmName.contains("메로엣타")) {
                formIconPrefix = "732";
            }else if(pkmName.contains("킬가르도")) {
                formIconPrefix = "767";
            }else if(pkmName.contains("호바귀")) {
                formIconPrefix = "797";
            }else if(pkmName.contains("펌킨인")) {
                formIconPrefix = "801";
            }else if(pkmName.contains("후파")) {
                formIconPrefix = "814";
            }else if(pkmName.contains("춤추새")) {
                formIconPrefix = "836";
            }else if(pkmName.contains("약어리")) {
                formIconPrefix = "845";
            }else if(pkmName.contains("실버디")) {
                formIconPrefix = "873";
            }else if(pkmName.contains("메테노")) {
                formIconPrefix = "891";
            }else if(pkmName.contains("지가르데")) {
                formIconPrefix = "811";
            }else if(pkmName.contains("개굴닌자")) {
                formIconPrefix = "743";
            }else if(pkmName.contains("루가루암")) {
                formIconPrefix = "843";
            }else if(pkmName.contains("네크로즈마")) {
                formIconPrefix = "918";
            }

            // Probes resource names "pkm" + formIconPrefix + "_" + count, with count padded by
            // Utils.plusZero and starting at 1. The first name with no icon ends the scan, so form
            // icons must be numbered without gaps or later ones are never shown.
            while (Utils.getIcon(getActivity(), "pkm" + formIconPrefix + "_" + Utils.plusZero(count + "", 3)) != 0) {
                // The same resource name is looked up again for the icon itself; the loop
                // condition already proved it exists.
                FormVO formVO = new FormVO();
                formVO.setIcon(Utils.getIcon(getActivity(), "pkm" + formIconPrefix + "_" + Utils.plusZero(count + "", 3)));

                Dlog.d("pkm" + formIconPrefix + "_" + Utils.plusZero(count + "", 3));

                // The form's caption comes from a string resource with the same name as its icon;
                // if that string is missing, getIdentifier returns 0 and getString throws, so
                // every form icon needs a matching string.
                formVO.setComment(getResources().getString(getResources().getIdentifier("pkm" + formIconPrefix + "_" + Utils.plusZero(count + "", 3), "string", getActivity().getPackageName())));
                formVOList.add(formVO);

                count++;
            }

            // The grid's adapter is replaced only when at least one form was found.
            if(formVOList.size() > 0) {
                dexFormAdapter = new DexFormAdapter(getActivity(), R.layout.item_dex_form, formVOList);
                ly_form.setAdapter(dexFormAdapter);
            }
        }else {
            ly_cover_form.setVisibility(View.GONE);
        }

        ly_evo.removeAllViews();
        // EVOLUTION_LIST holds '|'-separated entries of four '@'-separated fields: NO, DEX_NO,
        // name and condition text. An empty column produces no rows.
        String[] evoList = origin.get("EVOLUTION_LIST").equals("") ? null : origin.get("EVOLUTION_LIST").split("\\|");

        if (evoList != null) {
            for (int i = 0; i < evoList.length; i++) {
                int evoLayoutPaddingPx = Utils.dp2px(3, getActivity());
                final LinearLayout evoLayout = new LinearLayout(getActivity());
                evoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                evoLayout.setOrientation(LinearLayout.HORIZONTAL);
                evoLayout.setPadding(evoLayoutPaddingPx, evoLayoutPaddingPx, evoLayoutPaddingPx, evoLayoutPaddingPx);

                // The handler is attached before the existence check below, but a skipped entry's
                // layout is never added, so only displayed rows are clickable.
                final String evo[] = evoList[i].split("@");
                evoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickEvolutionLayout(evo[0]);
                    }
                });

                // Keeps only evolution targets that have a row in the current generation, so
                // clickEvolutionLayout only receives NOs that exist in curGenNo.
                String SQL = "SELECT GEN_NO"
                        + "       FROM POKEMON_NEW"
                        + "      WHERE GEN_NO = ? AND NO = ?";

                String[] prm = {"" + curGenNo, evo[0]};

                DataSet rs = DBMng.selectQuery(getActivity(), SQL, prm);

                if(rs == null) continue;

                ImageView imageView = new ImageView(getActivity());
                // Weights 1 here and 3 on the text column split each row, the icon taking a
                // quarter of the width and the text three quarters.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                Glide.with(getActivity()).load(Utils.getIcon(getActivity(), evo[0], false)).into(imageView);
                evoLayout.addView(imageView);

                TextView tvTitle = new TextView(getActivity());
                tvTitle.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                tvTitle.setTypeface(null, Typeface.BOLD);
                // The title is "#", the padded DEX_NO field, a space and the name field; the
                // fourth field becomes the detail line beneath it.
                tvTitle.setText("#" + Utils.plusZero(evo[1], 3) + " " + evo[2]);

                TextView tvDetail = new TextView(getActivity());
                tvDetail.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                tvDetail.setText(evo[3]);

                LinearLayout lyEvoDetail = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lylp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                lylp.gravity = Gravity.CENTER;
                lyEvoDetail.setLayoutParams(lylp);
                lyEvoDetail.setOrientation(LinearLayout.VERTICAL);
                lyEvoDetail.addView(tvTitle);
                lyEvoDetail.addView(tvDetail);

                evoLayout.addView(lyEvoDetail);
                ly_evo.addView(evoLayout);
            }
        }

        // The card is hidden when no evolution row survived the generation check.
        if (ly_evo.getChildCount() <= 0) {
            ly_cover_evo.setVisibility(View.GONE);
        }else{
            ly_cover_evo.setVisibility(View.VISIBLE);
            ly_evo.getChildAt(ly_evo.getChildCount()-1).setBackgroundResource(0);
        }

        // COMMENT_LIST entries are "body@titles", with commas in the titles turned into line
        // breaks: "text@A,B" shows "A" over "B" on the left and "text" on the right. Each entry
        // needs an '@' or comm[1] throws.
        String[] commList = origin.get("COMMENT_LIST").equals("") ? null : origin.get("COMMENT_LIST").split("\\|");

        ly_comm.removeAllViews();

        if (commList != null) {
            List<String> commDs = Arrays.asList(commList);

            for (int i = 0; i < commDs.size(); i++) {
                int linearLayoutPx = Utils.dp2px(3, getActivity());
                LinearLayout commLayout = new LinearLayout(getActivity());
                commLayout.setOrientation(LinearLayout.HORIZONTAL);
                commLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                commLayout.setGravity(Gravity.CENTER);
                commLayout.setPadding(linearLayoutPx, linearLayoutPx, linearLayoutPx, linearLayoutPx);

                String comm[] = commDs.get(i).split("@");

                TextView tvTitle = new TextView(getActivity());
                tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                tvTitle.setTypeface(null, Typeface.BOLD);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setText(comm[1].replaceAll(",", "\n"));
                commLayout.addView(tvTitle);

                TextView tvDetail = new TextView(getActivity());
                tvDetail.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
                tvDetail.setText(comm[0]);
                commLayout.addView(tvDetail);

                ly_comm.addView(commLayout);
            }
        }

        // An empty LOCATION_LIST is shown as one placeholder row, so this section always has at
        // least one row; entries use the same body@titles shape as comments, with the body
        // rendered as HTML.
        String[] locList = origin.get("LOCATION_LIST").equals("") ? null : origin.get("LOCATION_LIST").split("\\|");
        List<String> locDs = new ArrayList<>();

        if (locList == null) {
            locDs.add("정보없음@정보없음");
        } else {
            locDs = Arrays.asList(locList);
        }

        ly_loc.removeAllViews();

        for (int i = 0; i < locDs.size(); i++) {
            int linearLayoutPx = Utils.dp2px(3, getActivity());
            LinearLayout locLayout = new LinearLayout(getActivity());
            locLayout.setOrientation(LinearLayout.HORIZONTAL);
            locLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            locLayout.setGravity(Gravity.CENTER);
            locLayout.setPadding(linearLayoutPx, linearLayoutPx, linearLayoutPx, linearLayoutPx);

            // Every row except the last gets the border drawable as its background.
            if(i != locDs.size()-1)
                locLayout.setBackgroundResource(R.drawable.border);

            // Each location entry must contain an "@", or loc[1] throws.
            String loc[] = locDs.get(i).split("@");

            TextView tvTitle = new TextView(getActivity());
            tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tvTitle.setTypeface(null, Typeface.BOLD);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(loc[1].replaceAll(",", "\n"));
            locLayout.addView(tvTitle);

            TextView tvDetail = new TextView(getActivity());
            tvDetail.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            tvDetail.setText(Utils.fromHtml(loc[0]));
            locLayout.addView(tvDetail);

            ly_loc.addView(locLayout);
        }
        // Each move section is collapsed, emptied and its arrow reset whenever a new row is shown.
        // Since setPkmMoveData is only called for empty sections, clearing here is what makes them
        // rebuild for this row.
        if(ly_mLevel.getChildCount() > 0 || ly_mLevel.getVisibility() == View.VISIBLE){
            ly_mLevel.removeAllViews();
            ly_mLevel.setVisibility(View.GONE);
            tv_title_mLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mTm.getChildCount() > 0 || ly_mTm.getVisibility() == View.VISIBLE){
            ly_mTm.removeAllViews();
            ly_mTm.setVisibility(View.GONE);
            tv_title_mTm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mEgg.getChildCount() > 0 || ly_mEgg.getVisibility() == View.VISIBLE){
            ly_mEgg.removeAllViews();
            ly_mEgg.setVisibility(View.GONE);
            tv_title_mEgg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mBeforeEvo.getChildCount() > 0 || ly_mBeforeEvo.getVisibility() == View.VISIBLE){
            ly_mBeforeEvo.removeAllViews();
            ly_mBeforeEvo.setVisibility(View.GONE);
            tv_title_mBeforeEvo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mNpc.getChildCount() > 0 || ly_mNpc.getVisibility() == View.VISIBLE) {
            ly_mNpc.removeAllViews();
            ly_mNpc.setVisibility(View.GONE);
            tv_title_mNpc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mTransfer.getChildCount() > 0 || ly_mTransfer.getVisibility() == View.VISIBLE) {
            ly_mTransfer.removeAllViews();
            ly_mTransfer.setVisibility(View.GONE);
            tv_title_mTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }
        if(ly_mEvent.getChildCount() > 0 || ly_mEvent.getVisibility() == View.VISIBLE) {
            ly_mEvent.removeAllViews();
            ly_mEvent.setVisibility(View.GONE);
            tv_title_mEvent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
        }

        // A move card is visible only when its MOVE_ column is non-empty; the suffixes LEVEL, TM,
        // EGG, EVOLUTION, NPC, PAST and EVENT are the categories setPkmMoveData is called with.
        if(origin.get("MOVE_LEVEL").equals(""))
            ly_cover_mLevel.setVisibility(View.GONE);
        else
            ly_cover_mLevel.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_TM").equals(""))
            ly_cover_mTm.setVisibility(View.GONE);
        else
            ly_cover_mTm.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_EGG").equals(""))
            ly_cover_mEgg.setVisibility(View.GONE);
        else
            ly_cover_mEgg.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_EVOLUTION").equals(""))
            ly_cover_mBeforeEvo.setVisibility(View.GONE);
        else
            ly_cover_mBeforeEvo.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_NPC").equals(""))
            ly_cover_mNpc.setVisibility(View.GONE);
        else
            ly_cover_mNpc.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_PAST").equals(""))
            ly_cover_mTransfer.setVisibility(View.GONE);
        else
            ly_cover_mTransfer.setVisibility(View.VISIBLE);

        if(origin.get("MOVE_EVENT").equals(""))
            ly_cover_mEvent.setVisibility(View.GONE);
        else
            ly_cover_mEvent.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the row's colour to the colour label, the number and the Korean name.
     */
    public void setTitleColor(int c) {
        tv_color.setTextColor(c);
        tv_no.setTextColor(c);
        tv_kor.setTextColor(c);
    }

    /**
     * Maps the selected spinner position to a NO and shows that row; fired by user picks as well
     * as by setSelection calls elsewhere in this class.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spin_dex_main) {
            // curPkmNo is updated before loading so that move sections opened later read this row.
            int no = dexPosToNo.getInt(position);

            curPkmNo = no;

            Log.i("spinner no check", no+"");
            Log.i("curGenNo", curGenNo+"");

            setPkmMetaData(no);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds the move table for category into its container; the category also picks the label for
     * the table's seventh column. The row for no must already be in metaList, which setPkmMetaData
     * arranges for curPkmNo.
     */
    public void setPkmMoveData(int no, String category) {
        LinearLayoutCompat ly = null;
        String desc = "";

        if(category.equals("LEVEL")){
            ly = ly_mLevel;
            desc = "습득레벨";
        }else if(category.equals("TM")){
            ly = ly_mTm;
            desc = "기술머신";
        }else if(category.equals("EGG")){
            ly = ly_mEgg;
            desc = "교배목록";
        }else if(category.equals("EVOLUTION")){
            ly = ly_mBeforeEvo;
            desc = "진화전";
        }else if(category.equals("NPC")) {
            ly = ly_mNpc;
            desc = "세대";
        }else if(category.equals("PAST")) {
            ly = ly_mTransfer;
            desc = "이전세대";
        }else if(category.equals("EVENT")) {
            ly = ly_mEvent;
            desc = "이벤트명";
        }

        // MOVE_<category> holds '|'-separated "name@detail" entries, where detail fills the column
        // labelled by desc.
        String[] moveList = metaList.get(no + "").get("MOVE_" + category).equals("") ? null : metaList.get(no + "").get("MOVE_" + category).split("\\|");

        if (moveList == null) {
            return;
        } else {
            // Builds a quoted name list for the IN clause: entries "a@1" and "b@5" give "'a','b'".
            String inList = "";
            for (int i = 0; i < moveList.length; i++) {
                inList += "'" + moveList[i].split("@")[0] + "'";

                if (i != moveList.length - 1)
                    inList += ",";
            }

            // Move stats come from MOVE_PAST for the current generation, so the same move can show
            // different numbers per generation.
            String SQL = "SELECT NAME_KOR, TYPE, CATEGORY, POW, ACC, PP FROM MOVE_PAST WHERE NAME_KOR IN (" + inList + ") AND GEN_NO = " + curGenNo;
            List<DataSet> ds = DBMng.selectQuerys(getActivity(), SQL, null);
            List<String> moveRows = new ArrayList<>();

            if (ds != null) {
                // moveStats maps each move name to "TYPE@CATEGORY@POW@ACC@PP".
                DataSet moveStats = new DataSet();

                for (int i = 0; i < ds.size(); i++) {
                    moveStats.put(ds.get(i).get("NAME_KOR"), ds.get(i).get("TYPE") + "@" + ds.get(i).get("CATEGORY") + "@" + ds.get(i).get("POW") + "@" + ds.get(i).get("ACC") + "@" + ds.get(i).get("PP"));
                }

                for (int i = 0; i < moveList.length; i++) {
                    String arr[] = moveList[i].split("@");
                    // Each row becomes the name, five stats and the entry's detail, seven
                    // '@'-separated fields kept in list order; an entry without '@' throws on
                    // arr[1].
                    moveRows.add(arr[0] + "@" + moveStats.get(arr[0]) + "@" + arr[1]);
                }
            }

            // The section is emptied before any rows are added. If the query found nothing,
            // moveRows stays empty and the section remains blank.
            if(ly != null)
                ly.removeAllViews();

            if (moveRows.size() > 0) {
                // Header row at index 0, its last column labelled with desc; EGG and EVENT also
                // get a trailing row carrying a label.
                moveRows.add(0, "기술명@타입@분류@위력@명중률@PP@" + desc);
                if(category.equals("EGG"))
                    moveRows.add("교배목록");
                else if(category.equals("EVENT"))
                    moveRows.add("이벤트");

                // The adapter only manufactures row views here; each one is measured unconstrained
                // and added straight to the container, so the whole table is laid out inside the
                // scroll view at once.
                DexMoveAdapter adap = new DexMoveAdapter(getActivity(), R.layout.item_dex_move, moveRows);
                View v;

                if(ly != null){
                    for (int i = 0; i < moveRows.size(); i++) {
                        v = adap.getView(i, null, ly);
                        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ly.addView(v);

                        // Row 0 is the header and gets no handler. Other rows open a detail dialog
                        // that reads the move name from the row's second child, so the item layout
                        // must keep that TextView at index 1.
                        if(i != 0) {
                            v.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looks the move up in MOVE by its Korean name as shown in the
                                    // row; no match shows a toast instead of a dialog.
                                    String SQL = "SELECT *"
                                            + "       FROM MOVE"
                                            + "       WHERE NAME_KOR = '"
                                            + ((TextView)(((LinearLayout) v).getChildAt(1))).getText().toString()
                                            + "' ";

                                    DataSet ds = DBMng.selectQuery(getActivity(), SQL, null);

                                    if (ds == null) {
                                        Toast.makeText(getActivity(), "기술명이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    StringBuilder result = new StringBuilder();
                                    result.append("영문명 : " + ds.get("NAME_ENG") + "<br/>");
                                    result.append("타입 : " + ds.get("TYPE") + "<br/>");
                                    result.append("1차분류 : " + ds.get("CATEGORY") + "<br/>");
                                    result.append("2차분류 : " + ds.get("CATEGORY_DETAIL") + " / " + ds.get("CATEGORY_DETAILMORE") + "<br/>");
                                    String ctgry3 = "";

                                    // ISCONTACT Y adds the contact label; CATEGORY_ETC tags are
                                    // joined with " / " and each English tag is replaced by its
                                    // Korean label, so "punch@bite" with contact gives "접촉 계열 / 펀치
                                    // 계열 / 물기 계열".
                                    if (ds.get("ISCONTACT").equals("Y"))
                                        ctgry3 = "접촉 계열";

                                    String ctgryEtc = ds.get("CATEGORY_ETC");

                                    if (ctgryEtc != null && ctgryEtc.length() > 0) {
                                        if (ds.get("ISCONTACT").equals("Y"))
                                            ctgry3 += " / ";

                                        ctgry3 += ctgryEtc.replaceAll("@", " / ").replace("recoil", "반동데미지 계열").replace("punch", "펀치 계열").replace("second", "부가효과 계열").replace("bite", "물기 계열")
                                                .replace("bullet", "총탄 계열").replace("sound", "소리 계열").replace("pulse", "파동 계열");
                                    }

                                    result.append(Utils.getStr(getActivity(), R.string.col_ctgry3) + " : " + ctgry3 + "<br/>");
                                    result.append("<br/>위력 : " + ds.get("POW") + "<br/>");
                                    result.append("명중률 : " + ds.get("ACC") + "<br/>");
                                    // Shows PP with PPMAX in parentheses.
                                    result.append("PP : " + ds.get("PP") + " (" + ds.get("PPMAX") + ")<br/>");
                                    result.append("우선도 : " + ds.get("PRIORITY") + "<br/>");
                                    result.append("Z기술 : " + ds.get("BASE_Z") + "<br/>");
                                    result.append("Z기술 위력/효과 : " + ds.get("POW_Z") + "<br/>");
                                    result.append("<br/>설명 : " + "<br/>");
                                    result.append(ds.get("CONTENT"));

                                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                    ad.setTitle(ds.get("NAME_KOR"));
                                    ad.setMessage(Utils.fromHtml(result.toString()));
                                    ad.setNegativeButton("닫기", null);
                                    ad.show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the shared search dialog from Comm with the tag "dex@a".
     */
    public void doSearch() {
        new Comm().pkmDialog(getActivity(), "dex@a");
    }

    /**
     * When the searched DEX_NO exceeds the bound listed for curGenNo, the view switches to
     * generation 7 before selecting. Any curGenNo outside 1–7 always switches. For example, with
     * curGenNo 1 and DEX_NO 152, setGen(7) runs first. A form whose NO the current list does not
     * hold (라이츄-알로라 in generation 6) also switches to generation 7.
     */
    public void setSearchedPkm(DataSet ds) {
        switch (curGenNo) {
            case 1:
                if (ds.getInt("DEX_NO") > 151) {
                    setGen(7);
                }
                break;
            case 2:
                if (ds.getInt("DEX_NO") > 251) {
                    setGen(7);
                }
                break;
            case 3:
                if (ds.getInt("DEX_NO") > 386) {
                    setGen(7);
                }
                break;
            case 4:
                if (ds.getInt("DEX_NO") > 493) {
                    setGen(7);
                }
                break;
            case 5:
                if (ds.getInt("DEX_NO") > 649) {
                    setGen(7);
                }
                break;
            case 6:
                if (ds.getInt("DEX_NO") > 721) {
                    setGen(7);
                }
                break;
            case 7:
                if (ds.getInt("DEX_NO") > 807) {
                    setGen(7);
                }
                break;
            default:
                setGen(7);
        }

        // Read after any setGen above, so it uses the maps of the list now in the spinner.
        int pos = dexNoToPos.getInt(ds.getInt("NO"));
        Dlog.d("search idx : " + pos);
        
        // Position 0 is taken at face value only when the first row really has this NO; under a
        // filter any other case drops the filter, reloads the full list and looks the position up
        // again.
        if(pos == 0 && isFilter) {
        	if(!currentList.get(0).get("NO").equals(ds.get("NO"))){
        		setDexPkmList(String.valueOf(curGenNo), null);
                isFilter = false;
                pos = dexNoToPos.getInt(Integer.parseInt(ds.get("NO")));
        		Toast.makeText(getActivity(), "필터 결과에 없는 포켓몬입니다.\n필터를 해제합니다.", Toast.LENGTH_SHORT).show();
            }
        }
        // setGen(7) rebuilds dexNoToPos, so the position has to be read again after it.
        if(!dexNoToPos.containsKey(ds.getInt("NO"))) {
            setGen(7);
            pos = dexNoToPos.getInt(ds.getInt("NO"));
        }
        
        spin_dex_main.setSelection(pos, true);
    }

    /**
     * no is the NO taken from an evolution entry. The same row-0 check as in setSearchedPkm decides
     * whether the filter must be dropped before selecting.
     */
    public void clickEvolutionLayout(String no) {
        // no must parse as an integer; evolution rows supply it from their first field.
        int pos = dexNoToPos.getInt(Integer.parseInt(no));

        if(pos == 0 && isFilter) {
            if(!currentList.get(0).get("NO").equals(no)){
                setDexPkmList(String.valueOf(curGenNo), null);
                isFilter = false;
                pos = dexNoToPos.getInt(Integer.parseInt(no));
                Toast.makeText(getActivity(), "필터 결과에 없는 포켓몬입니다.\n필터를 해제합니다.", Toast.LENGTH_SHORT).show();
            }
        }

        // Unlike setSearchedPkm there is no generation fallback; the evolution rows were limited
        // to targets with a row in curGenNo.
        spin_dex_main.setSelection(pos, true);
    }

    /**
     * Builds the filter dialog: a condition spinner picks type, colour, move, egg group or other,
     * the matching inputs are shown, and Apply turns the choice into a condition for
     * setDexPkmList.
     */
    public void createFilterDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_dex_filter, null);

        final LinearLayout ly_filter = (LinearLayout) dialogLayout.findViewById(R.id.ly_filter);
        final RelativeLayout ly_filter_move = (RelativeLayout)dialogLayout.findViewById(R.id.ly_filter_move);
        final LinearLayout ly_filter_move_add = (LinearLayout)dialogLayout.findViewById(R.id.ly_filter_move_add);
        // In the type and egg group arrays position 0 stands for no choice, as the Apply handler
        // checks.
        ArrayAdapter<CharSequence> adap_spin_cond = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.filter_cond));
        ArrayAdapter<CharSequence> adap_spin_egg = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.filter_egg));
        ArrayAdapter<CharSequence> adap_spin_type = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.types));
        ArrayAdapter<CharSequence> adap_spin_color = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.filter_color));
        ArrayAdapter<CharSequence> adap_spin_etc = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.filter_etc));

        adap_spin_cond.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        adap_spin_egg.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        adap_spin_type.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        adap_spin_color.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        adap_spin_etc.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        final Spinner spin_cond = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter);
        final Spinner spin_egg1 = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_egg1);
        final Spinner spin_egg2 = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_egg2);
        final Spinner spin_type1 = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_type1);
        final Spinner spin_type2 = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_type2);
        final Spinner spin_color = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_color);
        final Spinner spin_etc = (Spinner)dialogLayout.findViewById(R.id.spin_dex_filter_etc);

        spin_cond.setAdapter(adap_spin_cond);
        // The paired spinners share one adapter, so both offer the same items.
        spin_egg1.setAdapter(adap_spin_egg);
        spin_egg2.setAdapter(adap_spin_egg);
        spin_type1.setAdapter(adap_spin_type);
        spin_type2.setAdapter(adap_spin_type);
        spin_color.setAdapter(adap_spin_color);
        spin_etc.setAdapter(adap_spin_etc);

        Choseong choseong = new Choseong();
        final KrAutoCompleteTextView et_name = (KrAutoCompleteTextView)dialogLayout.findViewById(R.id.et_dialog_name);
        choseong.addChoseongWatcher(getActivity(), et_name, Utils.getStrArr(getActivity(), R.array.movelist_all));

        RecyclerView lv_add = (RecyclerView) dialogLayout.findViewById(R.id.lv_dialog_move);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        final List<String> list_move = new ArrayList<>();
        final DialogMoveAdapter adap_move = new DialogMoveAdapter(list_move, LayoutInflater.from(getActivity()));
        lv_add.setAdapter(adap_move);
        lv_add.setLayoutManager(llm);

        final ImageButton btn_move = (ImageButton)dialogLayout.findViewById(R.id.btn_dialog_move);
        btn_move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name is added only when non-blank and not already listed; a duplicate or blank
                // entry shows the duplicate toast, and the field is cleared in both cases.
                if(!list_move.contains(et_name.getText().toString()) && !(et_name.getText().toString().trim().length() <= 0) ) {
                    list_move.add(et_name.getText().toString());
                    adap_move.notifyDataSetChanged();

                }else{
                    Toast.makeText(getActivity(), R.string.err_move_duplicate, Toast.LENGTH_SHORT).show();
                }

                et_name.setText("");
            }
        });

        spin_cond.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // For moves only the move panels are toggled; the spinner visibilities inside
                // ly_filter are left as they were, since that whole panel is hidden.
                switch (pos) {
                    case 0: // 타입
                        ly_filter.setVisibility(View.VISIBLE);
                        ly_filter_move.setVisibility(View.GONE);
                        ly_filter_move_add.setVisibility(View.GONE);
                        spin_egg1.setVisibility(View.GONE);
                        spin_egg2.setVisibility(View.GONE);
                        spin_color.setVisibility(View.GONE);
                        spin_etc.setVisibility(View.GONE);
                        spin_type1.setVisibility(View.VISIBLE);
                        spin_type2.setVisibility(View.VISIBLE);
                        break;
                    case 1: // 색상
                        ly_filter.setVisibility(View.VISIBLE);
                        ly_filter_move.setVisibility(View.GONE);
                        ly_filter_move_add.setVisibility(View.GONE);
                        spin_egg1.setVisibility(View.GONE);
                        spin_egg2.setVisibility(View.GONE);
                        spin_etc.setVisibility(View.GONE);
                        spin_color.setVisibility(View.VISIBLE);
                        spin_type1.setVisibility(View.GONE);
                        spin_type2.setVisibility(View.GONE);
                        break;
                    case 2: // 기술
                        ly_filter.setVisibility(View.GONE);
                        ly_filter_move.setVisibility(View.VISIBLE);
                        ly_filter_move_add.setVisibility(View.VISIBLE);
                        break;
                    case 3: // 교배군
                        ly_filter.setVisibility(View.VISIBLE);
                        ly_filter_move.setVisibility(View.GONE);
                        ly_filter_move_add.setVisibility(View.GONE);
                        spin_egg1.setVisibility(View.VISIBLE);
                        spin_egg2.setVisibility(View.VISIBLE);
                        spin_color.setVisibility(View.GONE);
                        spin_etc.setVisibility(View.GONE);
                        spin_type1.setVisibility(View.GONE);
                        spin_type2.setVisibility(View.GONE);
                        break;
                    case 4: // 기타
                        ly_filter.setVisibility(View.VISIBLE);
                        ly_filter_move.setVisibility(View.GONE);
                        ly_filter_move_add.setVisibility(View.GONE);
                        spin_egg1.setVisibility(View.GONE);
                        spin_egg2.setVisibility(View.GONE);
                        spin_color.setVisibility(View.GONE);
                        spin_etc.setVisibility(View.VISIBLE);
                        spin_type1.setVisibility(View.GONE);
                        spin_type2.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialog.setTitle("필터 적용");
        dialog.setView(dialogLayout);
        dialog.setNegativeButton("닫기", null);
        dialog.setPositiveButton("적용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty condition clears the filter, null leaves the list unchanged
                String cond = "", cond2;
                switch (spin_cond.getSelectedItemPosition()) {
                    case 0: // 타입
                        // Two types match rows having both, in either slot order; one type matches
                        // it in either slot; none gives an empty condition that clears the filter.
                        // Type X alone yields ((A.TYPE1 = 'X' OR A.TYPE2 = 'X')).
                        cond2 = spin_type2.getSelectedItemPosition() != 0 ? spin_type2.getSelectedItem().toString() : null;
                        cond = spin_type1.getSelectedItemPosition() != 0 ? spin_type1.getSelectedItem().toString() : null;

                        if (cond != null && cond2 != null)
                            cond = " ((A.TYPE1 = '" + cond + "' AND A.TYPE2 = '" + cond2 + "') OR (A.TYPE1 = '" + cond2 + "' AND TYPE2 = '" + cond + "')) ";
                        else if (cond != null && cond2 == null)
                            cond = " ((A.TYPE1 = '" + cond + "' OR A.TYPE2 = '" + cond + "')) ";
                        else if (cond == null && cond2 != null)
                            cond = " ((A.TYPE1 = '" + cond2 + "' OR A.TYPE2 = '" + cond2 + "')) ";
                        else
                            cond = "";
                        break;
                    case 1: // 색상
                        // Colour has no empty position, so applying this option always filters by
                        // the shown colour.
                        cond = " A.COLOR = '" + spin_color.getSelectedItem().toString() + "' ";
                        break;
                    case 2: // 기술
                        // Text typed but never added counts as the single move when the list is
                        // empty.
                        if(et_name.getText().toString().length() > 0 && list_move.size() == 0) {
                            list_move.add(et_name.getText().toString());
                        }

                        // Each name is bound twice, once for the Korean and once for the English
                        // list: moves m1 and m2 give two "?,?" groups and values m1, m2, m1, m2.
                        // MNOs listed in the old_move string are excluded.
                        String SQL = "SELECT MNO " +
                                " FROM MOVE " +
                                "WHERE 1 = 1 " +
                                "  AND (NAME_KOR IN (" + TextUtils.join(",", Collections.nCopies(list_move.size(), "?")) + ") OR NAME_ENG IN (" + TextUtils.join(",", Collections.nCopies(list_move.size(), "?")) + ")) " +
                                "  AND MNO NOT IN (" + Utils.getStr(getActivity(), R.string.old_move) + ")";

                        List<String> valueList = new ArrayList<>(list_move.size() * 2);
                        Collections.addAll(valueList, list_move.toArray(new String[list_move.size()]));
                        Collections.addAll(valueList, list_move.toArray(new String[list_move.size()]));

                        String[] values = new String[list_move.size() * 2];
                        values  = valueList.toArray(values);

                        List<DataSet> moveList = DBMng.selectQuerys(getActivity(), SQL, values);

                        // Each found move adds a LIKE clause joined by AND, so a row passes only
                        // when its MOVE_POKEMON MNO text contains every found number; a null
                        // result sets cond to null and leaves the list alone.
                        if(moveList != null) {
                            cond = " A.NO IN (SELECT PNO FROM MOVE_POKEMON WHERE 1 = 1 ";
                            for (int idx = 0; idx < moveList.size(); idx++) {
                                cond += " AND MNO LIKE '%" + Utils.plusZero(moveList.get(idx).get("MNO"), 3) + "%'";
                            }
                            cond += ")";
                        } else {
                            cond = null;
                        }
                        break;
                    case 3: // 교배군
                        cond2 = spin_egg2.getSelectedItemPosition() != 0 ? spin_egg2.getSelectedItem().toString() : null;
                        cond = spin_egg1.getSelectedItemPosition() != 0 ? spin_egg1.getSelectedItem().toString() : null;

                        if (cond != null && cond2 != null) {
                            cond = " ((A.EGG_GROUP1 = '" + cond + "' AND A.EGG_GROUP2 = '" + cond2 + "') OR (A.EGG_GROUP1 = '" + cond2 + "' AND EGG_GROUP2 = '" + cond + "')) ";
                        }
                        else if (cond != null) {
                            cond = " (A.EGG_GROUP1 = '" + cond + "' OR A.EGG_GROUP2 = '" + cond + "') ";
                        }
                        else if (cond2 != null) {
                            cond = " (A.EGG_GROUP1 = '" + cond2 + "' OR A.EGG_GROUP2 = '" + cond2 + "') ";
                        }
                        else {
                            cond = "";
                        }
                        break;
                    case 4: // 기타
                        // Option 0 keeps rows flagged LEGEND_AT Y, option 1 English names
                        // containing -Mega or -Primal, and any other option Korean names
                        // containing -알로라.
                        if(spin_etc.getSelectedItemPosition() == 0) {
                                cond = " A.LEGEND_AT = 'Y' ";
                        }else if(spin_etc.getSelectedItemPosition() == 1) {
                            cond = " (A.NAME_ENG LIKE '%-Mega%' OR A.NAME_ENG LIKE '%-Primal%') ";
                        }else {
                            cond = " A.NAME_KOR LIKE '%-알로라%' ";
                        }
                        break;
                }

                // isFilter is set from the condition before the list is reloaded with it.
                if (cond != null) {
                    if (cond.trim().length() <= 0) {
                        isFilter = false;
                        cond = null;
                    }else
                        isFilter = true;
                    setDexPkmList(String.valueOf(curGenNo), cond);
                }
            }
        });
        dialog.show();
    }

    /**
     * Dispatches by view id for the navigation buttons and every section title.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Moving the selection reaches onItemSelected, which loads the new row; position 0
                // has no predecessor.
                if (spin_dex_main.getSelectedItemPosition() <= 0) {
                    Toast.makeText(getActivity(), "이전 포켓몬이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    spin_dex_main.setSelection(spin_dex_main.getSelectedItemPosition() - 1, true);
                }
                break;
            case R.id.btn_next:
                // The last position, getCount() - 1, has no successor.
                if(spin_dex_main.getSelectedItemPosition() == spin_dex_main.getCount()-1) {
                    Toast.makeText(getActivity(), "다음 포켓몬이 없습니다.", Toast.LENGTH_SHORT).show();
                }else {
                    spin_dex_main.setSelection(spin_dex_main.getSelectedItemPosition() + 1, true);
                }
                break;
            case R.id.btn_list:
                // Toggles the sections of the visible tab as a group: if any body is visible all
                // collapse, otherwise all expand.
                switch (tabHost.getCurrentTab()) {
                    case 0:
                        if(ly_comm.getVisibility() == View.VISIBLE ||
                                ly_abi.getVisibility() == View.VISIBLE ||
                                ly_base.getVisibility() == View.VISIBLE ||
                                ly_type.getVisibility() == View.VISIBLE ||
                                ly_cap.getVisibility() == View.VISIBLE ||
                                ly_loc.getVisibility() == View.VISIBLE ||
                                ly_evo.getVisibility() == View.VISIBLE ||
                                ly_breed.getVisibility() == View.VISIBLE ||
                                ly_form.getVisibility() == View.VISIBLE ||
                                ly_info.getVisibility() == View.VISIBLE) {
                            ly_comm.setVisibility(View.GONE);
                            ly_abi.setVisibility(View.GONE);
                            ly_base.setVisibility(View.GONE);
                            ly_type.setVisibility(View.GONE);
                            ly_cap.setVisibility(View.GONE);
                            ly_loc.setVisibility(View.GONE);
                            ly_evo.setVisibility(View.GONE);
                            ly_breed.setVisibility(View.GONE);
                            ly_form.setVisibility(View.GONE);
                            ly_info.setVisibility(View.GONE);
                            tv_title_comm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_ab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_base.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_cap.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_loc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_evo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_breed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_form.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                        }else {
                            ly_comm.setVisibility(View.VISIBLE);
                            ly_abi.setVisibility(View.VISIBLE);
                            ly_base.setVisibility(View.VISIBLE);
                            ly_type.setVisibility(View.VISIBLE);
                            ly_cap.setVisibility(View.VISIBLE);
                            ly_loc.setVisibility(View.VISIBLE);
                            ly_evo.setVisibility(View.VISIBLE);
                            ly_breed.setVisibility(View.VISIBLE);
                            ly_form.setVisibility(View.VISIBLE);
                            ly_info.setVisibility(View.VISIBLE);
                            tv_title_comm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_ab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_base.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_cap.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_loc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_evo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_breed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_form.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                        }
                        break;
                    case 1:
                        if(ly_mLevel.getVisibility() == View.VISIBLE ||
                                ly_mTm.getVisibility() == View.VISIBLE ||
                                ly_mEgg.getVisibility() == View.VISIBLE ||
                                ly_mBeforeEvo.getVisibility() == View.VISIBLE ||
                                ly_mNpc.getVisibility() == View.VISIBLE ||
                                ly_mTransfer.getVisibility() == View.VISIBLE ||
                                ly_mEvent.getVisibility() == View.VISIBLE) {
                            ly_mLevel.setVisibility(View.GONE);
                            ly_mTm.setVisibility(View.GONE);
                            ly_mEgg.setVisibility(View.GONE);
                            ly_mEgg.setVisibility(View.GONE);
                            ly_mBeforeEvo.setVisibility(View.GONE);
                            ly_mNpc.setVisibility(View.GONE);
                            ly_mTransfer.setVisibility(View.GONE);
                            ly_mEvent.setVisibility(View.GONE);
                            tv_title_mLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mTm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mEgg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mBeforeEvo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mNpc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                            tv_title_mEvent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                        }else {
                            ly_mLevel.setVisibility(View.VISIBLE);
                            ly_mTm.setVisibility(View.VISIBLE);
                            ly_mEgg.setVisibility(View.VISIBLE);
                            ly_mBeforeEvo.setVisibility(View.VISIBLE);
                            ly_mNpc.setVisibility(View.VISIBLE);
                            ly_mTransfer.setVisibility(View.VISIBLE);
                            ly_mEvent.setVisibility(View.VISIBLE);

                            // Only sections still empty are built, so tables already filled for
                            // this row are reused.
                            if(ly_mLevel.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "LEVEL");

                            if(ly_mTm.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "TM");

                            if(ly_mEgg.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "EGG");

                            if(ly_mBeforeEvo.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "EVOLUTION");

                            if(ly_mNpc.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "NPC");

                            if(ly_mTransfer.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "PAST");

                            if(ly_mEvent.getChildCount() <= 0)
                                setPkmMoveData(curPkmNo, "EVENT");

                            tv_title_mLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mTm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mEgg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mBeforeEvo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mNpc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                            tv_title_mEvent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                        }
                        break;
                }
                break;
            // Title toggles: an expanded body gets the right-arrow icon and a collapsed one the
            // down-arrow icon.
            case R.id.tv_dex_detail_info_title:
                if (ly_info.getVisibility() == View.VISIBLE) {
                    tv_title_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_info.setVisibility(View.GONE);
                } else {
                    tv_title_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_comment_title:
                if (ly_comm.getVisibility() == View.VISIBLE) {
                    tv_title_comm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_comm.setVisibility(View.GONE);
                } else {
                    tv_title_comm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_comm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_ability_title:
                if (ly_abi.getVisibility() == View.VISIBLE) {
                    tv_title_ab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_abi.setVisibility(View.GONE);
                } else {
                    tv_title_ab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_abi.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_base_title:
                if (ly_base.getVisibility() == View.VISIBLE) {
                    tv_title_base.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_base.setVisibility(View.GONE);
                } else {
                    tv_title_base.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_base.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_type_title:
                if (ly_type.getVisibility() == View.VISIBLE) {
                    tv_title_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_type.setVisibility(View.GONE);
                } else {
                    tv_title_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_type.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_evolution_title:
                if (ly_evo.getVisibility() == View.VISIBLE) {
                    tv_title_evo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_evo.setVisibility(View.GONE);
                } else {
                    tv_title_evo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_evo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_form_title:
                if (ly_form.getVisibility() == View.VISIBLE) {
                    tv_title_form.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_form.setVisibility(View.GONE);
                } else {
                    tv_title_form.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_form.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_capture_title:
                if (ly_cap.getVisibility() == View.VISIBLE) {
                    tv_title_cap.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_cap.setVisibility(View.GONE);
                } else {
                    tv_title_cap.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_cap.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_location_title:
                if (ly_loc.getVisibility() == View.VISIBLE) {
                    tv_title_loc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_loc.setVisibility(View.GONE);
                } else {
                    tv_title_loc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_loc.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_dex_detail_breed_title:
                if (ly_breed.getVisibility() == View.VISIBLE) {
                    tv_title_breed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_breed.setVisibility(View.GONE);
                } else {
                    tv_title_breed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_breed.setVisibility(View.VISIBLE);
                }
                break;
            // Move titles build their table on first expansion for the current row, since
            // setPkmMetaData leaves move sections empty.
            case R.id.tv_dex_detail_movelevel_title:
                if (ly_mLevel.getVisibility() == View.VISIBLE) {
                    tv_title_mLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mLevel.setVisibility(View.GONE);
                } else {
                    tv_title_mLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mLevel.setVisibility(View.VISIBLE);

                    if(ly_mLevel.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "LEVEL");
                }
                break;
            case R.id.tv_dex_detail_movetm_title:
                if (ly_mTm.getVisibility() == View.VISIBLE) {
                    tv_title_mTm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mTm.setVisibility(View.GONE);
                } else {
                    tv_title_mTm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mTm.setVisibility(View.VISIBLE);

                    if(ly_mTm.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "TM");
                }
                break;
            case R.id.tv_dex_detail_moveegg_title:
                if (ly_mEgg.getVisibility() == View.VISIBLE) {
                    tv_title_mEgg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mEgg.setVisibility(View.GONE);
                } else {
                    tv_title_mEgg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mEgg.setVisibility(View.VISIBLE);

                    if(ly_mEgg.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "EGG");
                }
                break;
            case R.id.tv_dex_detail_movebeforeevo_title:
                if (ly_mBeforeEvo.getVisibility() == View.VISIBLE) {
                    tv_title_mBeforeEvo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mBeforeEvo.setVisibility(View.GONE);
                } else {
                    tv_title_mBeforeEvo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mBeforeEvo.setVisibility(View.VISIBLE);

                    if(ly_mBeforeEvo.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "EVOLUTION");
                }
                break;
            case R.id.tv_dex_detail_movenpc_title:
                if (ly_mNpc.getVisibility() == View.VISIBLE) {
                    tv_title_mNpc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mNpc.setVisibility(View.GONE);
                } else {
                    tv_title_mNpc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mNpc.setVisibility(View.VISIBLE);

                    if(ly_mNpc.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "NPC");
                }
                break;
            case R.id.tv_dex_detail_movetransfer_title:
                if (ly_mTransfer.getVisibility() == View.VISIBLE) {
                    tv_title_mTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mTransfer.setVisibility(View.GONE);
                } else {
                    tv_title_mTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mTransfer.setVisibility(View.VISIBLE);

                    if(ly_mTransfer.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "PAST");
                }
                break;
            case R.id.tv_dex_detail_moveevent_title:
                if (ly_mEvent.getVisibility() == View.VISIBLE) {
                    tv_title_mEvent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_24dp, 0, 0, 0);
                    ly_mEvent.setVisibility(View.GONE);
                } else {
                    tv_title_mEvent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
                    ly_mEvent.setVisibility(View.VISIBLE);

                    if(ly_mEvent.getChildCount() <= 0)
                        setPkmMoveData(curPkmNo, "EVENT");
                }
                break;
        }
    }

    /**
     * Falls back to loading nextAnim when the superclass returns no animation, and keeps the view
     * on a hardware layer for the animation's duration, returning it to no layer when the
     * animation ends.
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
                // The view is captured when the animation is created, and the same view is reset
                // in onAnimationEnd.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new AnimationListener() {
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
