/*
 * Shows and edits saved teams kept in the database tables TB_TEAMLIST (one row per team) and
 * TB_TEAMDETAIL (one row per member, linked to its team only by the team name in PKM_LISTNAME).
 * refreshTeamList fills the spinner with team rows. Choosing a team runs refreshPkmList, which
 * loads that team's members into currentDetailList and the RecyclerView. Each method that adds,
 * renames or deletes data writes through DBMng and then refreshes both lists, clearing the spinner
 * adapter and restoring its position. The spinnerStopper and isCreated fields decide when the
 * lifecycle and selection callbacks reload. Export either copies team text to the clipboard or has
 * ImageTask draw every member row into one PNG file.
 */
package vt.ret.dp.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.adapter.TeamDetailAdapter;
import vt.ret.dp.adapter.TeamListAdapter;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import pokemon.db.DBMng;

public class TeamBuilder extends Fragment {
    /**
     * Created on the first call to getInstance and kept for the life of the process, so every
     * caller that goes through getInstance works on the same fragment object and its view fields.
     */
    private static TeamBuilder instance;

    /**
     * Returns the one shared fragment, creating it lazily the first time it is needed.
     */
    public static TeamBuilder getInstance(){
        if(instance == null)
            instance = new TeamBuilder();
        return instance;
    }

    Comm comm = new Comm();

    /**
     * Each item in this spinner's adapter is a DataSet row built by refreshTeamList. Many methods
     * cast getSelectedItem() to DataSet and read its LIST_NAME, so the adapter must only ever hold
     * such rows.
     */
    public Spinner spin_list; //팀 목록
    /**
     * When this is -1, the next selection callback resets it to 0 and skips refreshPkmList.
     * onResume sets it just before restoring the selection, because onResume has already reloaded
     * the members and a second reload would only repeat the same query.
     */
    int spinnerStopper = 0;
    /**
     * Set once the view has been built. onResume returns at once while this is true.
     */
    public boolean isCreated = false;

    CoordinatorLayout ly_pkm; //포켓몬 파티 목록
    TextView tv_none, tv_none2;
    RecyclerView rv_list;
    FloatingActionButton btn_add;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teambuilder, container, false);

        spin_list = (Spinner)view.findViewById(R.id.spin_list);
        spin_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spinnerStopper == -1) //-1로 스탑!
                    spinnerStopper = 0;
                else {
                    // Any selection the user makes reloads the member list for the newly selected
                    // team.
                    refreshPkmList();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ly_pkm = (CoordinatorLayout)view.findViewById(R.id.ly_pkm);
        tv_none = (TextView)view.findViewById(R.id.tv_none);
        tv_none2 = (TextView)view.findViewById(R.id.tv_none2);
        rv_list = (RecyclerView)view.findViewById(R.id.rv_list);
        btn_add = (FloatingActionButton)view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared picker dialog with a tag made of "team@" and the next PKM_NO
                // sequence value for TB_TEAMDETAIL, for example "team@7" if the sequence gives 7.
                comm.pkmDialog(getActivity(),  "team@"+DBMng.getSequence(getActivity(), "TB_TEAMDETAIL", "PKM_NO"));
            }
        });

        // Runs before isCreated is set, so the spinner already has its team rows when the first
        // onResume checks the flag.
        refreshTeamList();
        isCreated = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while isCreated is still true, because onCreateView has just loaded
        // fresh data.
        if(isCreated)
            return;
        Dlog.d("RESUMED");
        // The members are reloaded first, while the old spinner adapter and its selection still
        // exist to supply the team name.
        refreshPkmList();
        int selectedPos = spin_list.getSelectedItemPosition();
        // refreshTeamList rebuilds only when the database row count differs from the spinner
        // adapter's count. Clearing the adapter first lets it rebuild even when no team was added
        // or removed, so icon and name changes are picked up.
        if(teamListAdapter != null)
            teamListAdapter.clear();
        refreshTeamList();
        // The rebuilt adapter resets the spinner's selection, so the old position is restored. The
        // stopper keeps the callback from that restore from reloading members a second time.
        spinnerStopper = -1;
        spin_list.setSelection(selectedPos);
    }

    /**
     * The current spinner adapter. Callers clear it before refreshTeamList to force a rebuild.
     */
    public TeamListAdapter teamListAdapter;
    /**
     * Loads every team with a total count and up to six member summaries, then replaces the
     * spinner adapter only when the number of teams has changed.
     */
    public void refreshTeamList(){
        // CNT is the same total on every row, so the first row alone gives the number of teams.
        String sql = "SELECT A.*, (SELECT COUNT(*) FROM TB_TEAMLIST) AS CNT";

        // Adds columns IMG0 to IMG5. IMGi holds "icon@shiny@name" for the member whose PKM_POS is
        // the text of i, or null when that slot is empty. For example, i = 2 selects the member
        // stored with PKM_POS '2' into IMG2.
        for(int i = 0; i < 6; i++)
            sql += " , (SELECT X.PKM_ICON || '@' || X.PKM_SHINY || '@' || X.PKM_NAME FROM TB_TEAMDETAIL X WHERE X.PKM_LISTNAME = A.LIST_NAME AND X.PKM_POS = '"+i+"') AS IMG"+i;

        // Newest team first, so position 0 is the team with the highest LIST_ID.
        sql += " FROM TB_TEAMLIST A ORDER BY LIST_ID DESC ";

        List<DataSet> list = DBMng.selectQuerys(getActivity(), sql, null);

        // A null result is treated as no teams at all, and the party area is hidden.
        if(list != null){
            // For example, with 3 teams in the table and an adapter still holding 3 rows, nothing
            // is rebuilt and the current selection stays. With no adapter yet, the count is taken
            // as 0.
            if(list.get(0).getInt("CNT") == (spin_list.getAdapter() == null ? 0 : spin_list.getAdapter().getCount())){
                //목록개수가 같다면 다시 만들지 않는다
                return;
            }
            // A new adapter over the fresh rows. Setting it resets the spinner's selection, which
            // is why callers restore the position afterwards.
            teamListAdapter = new TeamListAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, list);
            spin_list.setAdapter(teamListAdapter);
            teamListAdapter.notifyDataSetChanged();

            tv_none.setVisibility(View.GONE);
            ly_pkm.setVisibility(View.VISIBLE);
        }
        else{
            tv_none.setVisibility(View.VISIBLE);
            ly_pkm.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilt on each refresh, and swapped out and back by ImageTask while an image export runs.
     */
    TeamDetailAdapter teamDetailAdapter;
    /**
     * The member rows of the selected team in PKM_POS order, or null when the team has none.
     * setMemo and exportTeam treat null as an empty team, and ImageTask renders from it.
     */
    List<DataSet> currentDetailList;
    /**
     * Queries the selected team's members and shows them. The add button is hidden once six or
     * more members exist.
     */
    public void refreshPkmList(){
        // With no spinner adapter there is no selected team name to query by.
        if(spin_list.getAdapter() == null)
            return;
        // Reads every stored member column plus the two types, looked up by name from POKEMON_NEW
        // at Comm.LASTEST_GEN_NO. The team name comes from the selected spinner row and is placed
        // inside quotes, which is why team names have their single quotes replaced when saved.
        String sql = "" +
                "SELECT A.PKM_NO, " +
                "       A.PKM_POS, " +
                "       A.PKM_ICON, " +
                "       A.PKM_LISTNAME, " +
                "       A.PKM_DEXNO, " +
                "       A.PKM_NAME, " +
                "       A.PKM_NATURE, " +
                "       A.PKM_ABILITY, " +
                "       A.PKM_ABILITY_TEXT, " +
                "       A.PKM_ITEM_TEXT, " +
                "       A.PKM_MOVE1_TEXT, " +
                "       A.PKM_MOVE2_TEXT, " +
                "       A.PKM_MOVE3_TEXT, " +
                "       A.PKM_MOVE4_TEXT, " +
                "       A.PKM_SHINY, " +
                "       A.PKM_LEVEL, " +
                "       A.PKM_IV_HP, " +
                "       A.PKM_IV_ATK, " +
                "       A.PKM_IV_DEF, " +
                "       A.PKM_IV_SATK, " +
                "       A.PKM_IV_SDEF, " +
                "       A.PKM_IV_SPD, " +
                "       A.PKM_EV_HP, " +
                "       A.PKM_EV_ATK, " +
                "       A.PKM_EV_DEF, " +
                "       A.PKM_EV_SATK, " +
                "       A.PKM_EV_SDEF, " +
                "       A.PKM_EV_SPD, " +
                "       A.PKM_BASE_HP, " +
                "       A.PKM_BASE_ATK, " +
                "       A.PKM_BASE_DEF, " +
                "       A.PKM_BASE_SATK, " +
                "       A.PKM_BASE_SDEF, " +
                "       A.PKM_BASE_SPD, " +
                "       A.PKM_REAL_HP, " +
                "       A.PKM_REAL_ATK, " +
                "       A.PKM_REAL_DEF, " +
                "       A.PKM_REAL_SATK, " +
                "       A.PKM_REAL_SDEF, " +
                "       A.PKM_REAL_SPD, " +
                "       A.PKM_BTN1_BGCOLOR, " +
                "       A.PKM_BTN2_BGCOLOR, " +
                "       A.PKM_BTN3_BGCOLOR, " +
                "       A.PKM_BTN4_BGCOLOR, " +
                "       A.PKM_BTN1_TEXTCOLOR, " +
                "       A.PKM_BTN2_TEXTCOLOR, " +
                "       A.PKM_BTN3_TEXTCOLOR, " +
                "       A.PKM_BTN4_TEXTCOLOR, " +
                "       A.PKM_MEMO, " +
                "       (SELECT X.TYPE1 FROM POKEMON_NEW X WHERE X.GEN_NO = " + Comm.LASTEST_GEN_NO + " AND X.NAME_KOR = A.PKM_NAME) AS PKM_TYPE1, " +
                "       (SELECT X.TYPE2 FROM POKEMON_NEW X WHERE X.GEN_NO = " + Comm.LASTEST_GEN_NO + " AND X.NAME_KOR = A.PKM_NAME) AS PKM_TYPE2 " +
                "   FROM TB_TEAMDETAIL A " +
                "   WHERE A.PKM_LISTNAME = '"+((DataSet)spin_list.getSelectedItem()).get("LIST_NAME")+"' ORDER BY A.PKM_POS";

        currentDetailList = DBMng.selectQuerys(getActivity(), sql, null);

        // The third argument is false for the normal list. ImageTask passes true only while it
        // renders the export image.
        teamDetailAdapter = new TeamDetailAdapter(currentDetailList, getActivity(), false);
        rv_list.setAdapter(teamDetailAdapter);
        teamDetailAdapter.notifyDataSetChanged();

        Dlog.d("TEST");

        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        Comm.setItemDecorator(rv_list, getActivity());
        // Member count sets the add button: with 5 members it stays visible, and with 6 it is
        // hidden. addNewPkm checks that visibility, so this is where the six-member limit is
        // enforced.
        if(currentDetailList != null) {
            tv_none2.setVisibility(View.GONE);
            if(currentDetailList.size() >= 6)
                btn_add.setVisibility(View.GONE);
            else
                btn_add.setVisibility(View.VISIBLE);
        }
        else {
            // With no members, the empty notice shows and adding is allowed.
            tv_none2.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Asks for a name and a type, and inserts a new team after rejecting blank names and names
     * already in use.
     */
    public void addNewTeam(){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_team_new, null);
        final EditText et_text = (EditText) dialogView.findViewById(R.id.et_text);
        final Spinner spin_type = (Spinner) dialogView.findViewById(R.id.spin_type);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.tb_teamadd);
        adb.setView(dialogView);
        adb.setNegativeButton(R.string.close, null);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Single quotes become backticks, so the name can later sit inside quoted SQL
                // literals. For example, "Tom's team" is stored as "Tom`s team".
                final String teamName = et_text.getText().toString().replaceAll("\'", "`");

                // Whitespace-only names are rejected as well. The dialog has already closed, so
                // the user has to open it again.
                if(teamName.trim().equals("")){
                    Toast.makeText(getActivity(), R.string.err_not_allow_blank, Toast.LENGTH_SHORT).show();
                    return;
                }
                String sql = "SELECT LIST_NAME FROM TB_TEAMLIST WHERE LIST_NAME = ?";
                // Any row returned means a team with this exact name already exists.
                DataSet ds = DBMng.selectQuery(getActivity(), sql, new String[] {teamName});
                if(ds != null){
                    Toast.makeText(getActivity(), R.string.err_not_allow_duplication, Toast.LENGTH_SHORT).show();
                }
                else{
                    // LIST_ID comes from the table's sequence, so newer teams get higher ids and
                    // sort first in refreshTeamList.
                    DBMng.executeQuery(getActivity(), "INSERT INTO TB_TEAMLIST (LIST_ID, LIST_TYPE, LIST_NAME) VALUES(?, ?, ?);", new String[] {DBMng.getSequence(getActivity(), "TB_TEAMLIST", "LIST_ID"), spin_type.getSelectedItem().toString(), teamName});
                    // The new row changes the team count, so refreshTeamList rebuilds without the
                    // adapter being cleared first.
                    refreshTeamList();
                }
            }
        });
        adb.show();
    }
    /**
     * Inserts the picked entry df as the next member of the selected team, filled with default
     * values. df must carry DETAIL_NO, NO, DEX_NO, NAME_KOR and the base stats H, A, B, C, D and
     * S.
     */
    public void addNewPkm(DataSet df){
        // A hidden add button means the team is full (or an image export is running), so the
        // request is refused.
        if(btn_add.getVisibility() != View.VISIBLE){
            Toast.makeText(getActivity(), R.string.err_invaild_request, Toast.LENGTH_SHORT).show();
            return;
        }
        // The two ability columns are filled by subqueries from the first ability of this name at
        // the latest generation; all other columns are placeholders. INSERT OR REPLACE replaces
        // any existing row that has the same unique key instead of failing.
        String sql = "INSERT OR REPLACE INTO TB_TEAMDETAIL (  PKM_NO, PKM_POS, PKM_ICON, PKM_LISTNAME, PKM_DEXNO, PKM_NAME, PKM_NATURE, PKM_ABILITY, PKM_ABILITY_TEXT, PKM_SHINY, PKM_LEVEL, PKM_IV_HP, PKM_IV_ATK, PKM_IV_DEF, PKM_IV_SATK, PKM_IV_SDEF, PKM_IV_SPD, PKM_EV_HP, PKM_EV_ATK, PKM_EV_DEF, PKM_EV_SATK, PKM_EV_SDEF, PKM_EV_SPD, PKM_BASE_HP, PKM_BASE_ATK, PKM_BASE_DEF, PKM_BASE_SATK, PKM_BASE_SDEF, PKM_BASE_SPD, PKM_REAL_HP, PKM_REAL_ATK, PKM_REAL_DEF, PKM_REAL_SATK, PKM_REAL_SDEF, PKM_REAL_SPD, PKM_BTN1_BGCOLOR, PKM_BTN2_BGCOLOR, PKM_BTN3_BGCOLOR, PKM_BTN4_BGCOLOR, PKM_BTN1_TEXTCOLOR, PKM_BTN2_TEXTCOLOR, PKM_BTN3_TEXTCOLOR, PKM_BTN4_TEXTCOLOR, PKM_MEMO, PKM_ITEM, PKM_ITEM_TEXT) VALUES (?,?,?,?,?,?,?,(SELECT NO FROM ABILITY WHERE NAME_KOR = (SELECT ABILITY1 FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = '"+df.get("NAME_KOR")+"')),(SELECT NAME_KOR FROM ABILITY WHERE NAME_KOR = (SELECT ABILITY1 FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = '"+df.get("NAME_KOR")+"')),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // The 44 arguments fill the 44 placeholders in column order, skipping the two ability
        // columns, so any column added to the statement needs its argument at the same place.
        // PKM_POS is the current row count. For example, with members at positions 0 to 2, the new
        // one gets "3".
        String [] args = new String[] {
                df.get("DETAIL_NO"),
                ""+rv_list.getAdapter().getItemCount(),
                df.get("NO"),
                ((DataSet)spin_list.getSelectedItem()).get("LIST_NAME"),
                df.get("DEX_NO"),
                df.get("NAME_KOR"),
                "0",
                "0",
                Pref.getString(getActivity(), "pref_level"),//레벨 적용
                "31", "31", "31", "31", "31", "31",//개채값 적용
                "0", "0", "0", "0", "0", "0",//노력치
                df.get("H"), df.get("A"), df.get("B"), df.get("C"), df.get("D"), df.get("S"),
                ""+(int)Comm.getStatHp(df.getInt("H"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level"))), //기본값은 노력치 0, 31개채
                ""+(int)Comm.getStatOther(df.getInt("A"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level")), 1.0), //기본값은 노력치 0, 31개채
                ""+(int)Comm.getStatOther(df.getInt("B"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level")), 1.0), //기본값은 노력치 0, 31개채
                ""+(int)Comm.getStatOther(df.getInt("C"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level")), 1.0), //기본값은 노력치 0, 31개채
                ""+(int)Comm.getStatOther(df.getInt("D"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level")), 1.0), //기본값은 노력치 0, 31개채
                ""+(int)Comm.getStatOther(df.getInt("S"), 31, 0, Double.parseDouble(Pref.getString(getActivity(), "pref_level")), 1.0), //기본값은 노력치 0, 31개채
                String.valueOf(Color.parseColor("#EAEAEA")),
                String.valueOf(Color.parseColor("#EAEAEA")),
                String.valueOf(Color.parseColor("#EAEAEA")),
                String.valueOf(Color.parseColor("#EAEAEA")),
                String.valueOf(Color.BLACK),
                String.valueOf(Color.BLACK),
                String.valueOf(Color.BLACK),
                String.valueOf(Color.BLACK),
                "", "1", "도구없음",
        };

        // The database is written before the refreshes below, so they read the new member.
        DBMng.executeQuery(getActivity(), sql, args);

        // The member list reloads first, while the spinner still points at the same team.
        refreshPkmList();

        // The team count has not changed, but the member icons in the spinner rows have. So the
        // adapter is cleared to force a rebuild, and the position is restored afterwards.
        int selectedPos = spin_list.getSelectedItemPosition();
        if(teamListAdapter != null)
            teamListAdapter.clear();
        refreshTeamList();
        spin_list.setSelection(selectedPos);
    }
    /**
     * Asks to confirm, then deletes the selected team and all of its members.
     */
    public void deleteTeam(){
        if(spin_list.getAdapter() == null)
            return;
        if(spin_list.getAdapter().getCount() == 0)
            return;
        // The name is captured before the dialog, so the confirm button deletes the team shown in
        // the prompt.
        final String teamName = ((DataSet)spin_list.getSelectedItem()).get("LIST_NAME");
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("파티 삭제");
        adb.setMessage(teamName+"을(를) 삭제합니다.");
        adb.setNegativeButton(R.string.close, null);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Members are matched by team name, the only link between the two tables.
                DBMng.executeQuery(getActivity(), "DELETE FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ?", new String[] {teamName});
                DBMng.executeQuery(getActivity(), "DELETE FROM TB_TEAMLIST WHERE LIST_NAME = ?", new String[] {teamName});

                // The spinner still selects the deleted team here, so this query finds no members
                // and the list shows as empty.
                refreshPkmList();

                if(teamListAdapter != null)
                    teamListAdapter.clear();
                refreshTeamList(); //파티리스트를 다시 뽑아온다.
                // Selects the first row, which is the newest remaining team.
                spin_list.setSelection(0);
            }
        });
        adb.show();
    }
    /**
     * Renames the selected team and changes its type. The member rows are renamed with it so that
     * they stay attached.
     */
    public void changeTeamName(){
        if(spin_list.getAdapter() == null)
            return;
        if(spin_list.getAdapter().getCount() == 0)
            return;
        final String teamName = ((DataSet)spin_list.getSelectedItem()).get("LIST_NAME");
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_teamname, null);
        final EditText et_text = (EditText) dialogView.findViewById(R.id.et_text);
        et_text.setText(teamName);
        final Spinner spin_type = (Spinner) dialogView.findViewById(R.id.spin_type);
        // Preselects the stored type by its index in the tb_team_type array.
        spin_type.setSelection(Arrays.asList(getResources().getStringArray(R.array.tb_team_type)).indexOf(((DataSet)spin_list.getSelectedItem()).get("LIST_TYPE")));

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("파티 이름 변경");
        adb.setView(dialogView);
        adb.setNegativeButton(R.string.close, null);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The same quote replacement as when a team is created, so renamed teams stay
                // usable in the quoted queries.
                final String newName = et_text.getText().toString().replaceAll("\'", "`");
                if(newName.trim().equals("")){
                    Toast.makeText(getActivity(), R.string.err_not_allow_blank, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The current name matches its own row, so only another team's name is a duplicate.
                String sql = "SELECT LIST_NAME FROM TB_TEAMLIST WHERE LIST_NAME = '"+newName+"'";
                DataSet ds = DBMng.selectQuery(getActivity(), sql, null);
                if(ds != null && !newName.equals(teamName)){
                    Toast.makeText(getActivity(), R.string.err_not_allow_duplication, Toast.LENGTH_SHORT).show();
                }
                else{
                    // The old name is the key for both updates, so they must use teamName captured
                    // before the dialog, not the current selection.
                    DBMng.executeQuery(getActivity(), "UPDATE TB_TEAMLIST SET LIST_TYPE = ?, LIST_NAME = ? WHERE LIST_NAME = ?", new String[] {spin_type.getSelectedItem().toString(), newName, teamName});
                    // Without this, the members would stay under the old name and the renamed team
                    // would appear empty.
                    DBMng.executeQuery(getActivity(), "UPDATE TB_TEAMDETAIL SET PKM_LISTNAME = ? WHERE PKM_LISTNAME = ?", new String[] {newName, teamName});
                    // The count is unchanged, so the adapter is cleared to force a rebuild, and
                    // the position is restored to keep the renamed team selected.
                    int selectedPos = spin_list.getSelectedItemPosition();
                    if(teamListAdapter != null)
                        teamListAdapter.clear();
                    refreshTeamList();
                    spin_list.setSelection(selectedPos);
                }
            }
        });
        adb.show();
    }

    /**
     * Loads the selected team's memo into a dialog and saves the edited text back to TB_TEAMLIST.
     */
    public void setMemo(){
        // A team with no members is refused, even though the memo is stored on the team row.
        if(currentDetailList == null) {
            Toast.makeText(getActivity(), R.string.err_team_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_memo, null);
        final EditText et_memo = (EditText) dialogView.findViewById(R.id.et_memo);

        // No row found leaves the memo field empty.
        String sql = "SELECT LIST_MEMO FROM TB_TEAMLIST WHERE LIST_NAME = '"+((DataSet)spin_list.getSelectedItem()).get("LIST_NAME")+"'";
        DataSet df = DBMng.selectQuery(getActivity(), sql, null);
        if(df != null)
            et_memo.setText(df.get("LIST_MEMO"));

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(dialogView);
        adb.setTitle(R.string.tb_dialog_memo);
        adb.setNegativeButton(R.string.close, null);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The team name is read again when OK is pressed, not when the dialog opened.
                DBMng.executeQuery(getActivity(), "UPDATE TB_TEAMLIST SET LIST_MEMO = ? WHERE LIST_NAME = ?", new String[] {et_memo.getText().toString(), ((DataSet)spin_list.getSelectedItem()).get("LIST_NAME")});
                Toast.makeText(getActivity(), R.string.msg_save_complete, Toast.LENGTH_SHORT).show();
            }
        });
        adb.show();
    }

    /**
     * Offers export as text (Korean or English) copied to the clipboard, or as a PNG image made by
     * ImageTask.
     */
    public void exportTeam(){
        if(currentDetailList == null) {
            Toast.makeText(getActivity(), R.string.err_team_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.tb_export);
        adb.setMessage(R.string.tb_export_message);
        adb.setPositiveButton(R.string.text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Captured once for both language choices in the next dialog.
                final String teamName = ((DataSet)spin_list.getSelectedItem()).get("LIST_NAME");

                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setTitle("텍스트로 추출");
                adb.setMessage("추출할 언어를 선택하세요.\n- 텍스트는 자동으로 클립보드에 복사됩니다.\n- 영문으로 추출할 경우, Pokemon ShowDown! 형식으로 추출됩니다.");
                adb.setNeutralButton(R.string.close, null);
                adb.setNegativeButton("한글", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Item, ability, nature and move numbers are turned into Korean names.
                        // Move names carrying the hyphenated variant suffix are collapsed to the
                        // base name. Rows are ordered by PKM_NO, not by the PKM_POS order used on
                        // screen.
                        String sql = "" +
                                "SELECT (SELECT NAME_KOR FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = PKM_NAME) AS NAME, " +
                                "(SELECT NAME_KOR FROM ITEM WHERE ITEM_NO = PKM_ITEM) AS ITEM, " +
                                "(SELECT NAME_KOR FROM ABILITY WHERE NO = PKM_ABILITY) AS ABILITY, " +
                                "PKM_LEVEL, " +
                                "(SELECT NAME_KOR FROM NATURE WHERE NO = PKM_NATURE) AS NATURE, " +
                                "PKM_EV_HP AS H, " +
                                "PKM_EV_ATK AS A, " +
                                "PKM_EV_DEF AS B, " +
                                "PKM_EV_SATK AS C, " +
                                "PKM_EV_SDEF AS D, " +
                                "PKM_EV_SPD AS S, " +
                                "(SELECT CASE WHEN NAME_KOR LIKE '테크노버스터-%' THEN '테크노버스터' ELSE NAME_KOR END FROM MOVE WHERE MNO = PKM_MOVE1) AS MOVE1, " +
                                "(SELECT CASE WHEN NAME_KOR LIKE '테크노버스터-%' THEN '테크노버스터' ELSE NAME_KOR END FROM MOVE WHERE MNO = PKM_MOVE2) AS MOVE2, " +
                                "(SELECT CASE WHEN NAME_KOR LIKE '테크노버스터-%' THEN '테크노버스터' ELSE NAME_KOR END FROM MOVE WHERE MNO = PKM_MOVE3) AS MOVE3, " +
                                "(SELECT CASE WHEN NAME_KOR LIKE '테크노버스터-%' THEN '테크노버스터' ELSE NAME_KOR END FROM MOVE WHERE MNO = PKM_MOVE4) AS MOVE4, " +
                                "PKM_SHINY " +
                                "FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ? " +
                                " ORDER BY PKM_NO;";
                        // A null result means the team has no members.
                        List<DataSet> list = DBMng.selectQuerys(getActivity(), sql, new String[] {teamName});
                        if(list == null) {
                            Toast.makeText(getActivity(), R.string.err_team_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StringBuffer text = new StringBuffer();
                        for(DataSet df : list) {
                            String ev = "";

                            // Only non-zero values are listed. For example, H=252 and S=4 give
                            // "H252 / S4 / "; cutting the last two characters gives "노력치 : H252 /
                            // S4 \n".
                            if(df.getInt("H") != 0) ev = "H"+df.getInt("H") + " / ";
                            if(df.getInt("A") != 0) ev += "A"+df.getInt("A") + " / ";
                            if(df.getInt("B") != 0) ev += "B"+df.getInt("B") + " / ";
                            if(df.getInt("C") != 0) ev += "C"+df.getInt("C") + " / ";
                            if(df.getInt("D") != 0) ev += "D"+df.getInt("D") + " / ";
                            if(df.getInt("S") != 0) ev += "S"+df.getInt("S") + " / ";
                            if(ev.length() > 0)
                                ev = "노력치 : " + ev.substring(0, ev.length()-2) + "\n";

                            // An empty value leaves out its whole line.
                            String ability = df.get("ABILITY").equals("") ? ""               : "특성 : " + df.get("ABILITY") + "\n";
                            // The item follows the name on the same line, after " @ ".
                            String item    = df.get("ITEM").equals("")    ? ""               : " @ " + df.get("ITEM") + "\n";
                            String move1   =  df.get("MOVE1").equals("") ? "" : "- " + df.get("MOVE1") + "\n";
                            String move2   =  df.get("MOVE2").equals("") ? "" : "- " + df.get("MOVE2") + "\n";
                            String move3   =  df.get("MOVE3").equals("") ? "" : "- " + df.get("MOVE3") + "\n";
                            String move4   =  df.get("MOVE4").equals("") ? "" : "- " + df.get("MOVE4") + "\n";
                            text.append(df.get("NAME"))
                                    .append(item)
                                    .append(ability)
                                    .append("레벨 : ").append(df.get("PKM_LEVEL")).append("\n")
                                    .append("성격 : ").append(df.get("NATURE")).append("\n")
                                    .append(ev)
                                    .append(move1)
                                    .append(move2)
                                    .append(move3)
                                    .append(move4)
                                    .append("\n");
                        }

                        // The clipboard holds only the last export; each export replaces it.
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("DiSPoke_PartyText", text.toString());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(getActivity(), "한글 파티 텍스트가 클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
                adb.setPositiveButton("영문", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // EV and IV columns use E- and V- aliases so that both sets can be read
                        // from one row.
                        String sql = "" +
                                "SELECT (SELECT NAME_ENG FROM POKEMON_NEW WHERE GEN_NO = " + Comm.LASTEST_GEN_NO + " AND NAME_KOR = PKM_NAME) AS NAME, " +
                                "(SELECT NAME_ENG FROM ITEM WHERE ITEM_NO = PKM_ITEM) AS ITEM, " +
                                "(SELECT NAME_ENG FROM ABILITY WHERE NO = PKM_ABILITY) AS ABILITY, " +
                                "PKM_LEVEL, " +
                                "(SELECT NAME_ENG FROM NATURE WHERE NO = PKM_NATURE) AS NATURE, " +
                                "PKM_EV_HP AS EH, " +
                                "PKM_EV_ATK AS EA, " +
                                "PKM_EV_DEF AS EB, " +
                                "PKM_EV_SATK AS EC, " +
                                "PKM_EV_SDEF AS ED, " +
                                "PKM_EV_SPD AS ES, " +
                                "(SELECT CASE WHEN NAME_ENG LIKE 'Techno Blast [%' THEN 'Techno Blast' ELSE NAME_ENG END FROM MOVE WHERE MNO = PKM_MOVE1) AS MOVE1, " +
                                "(SELECT CASE WHEN NAME_ENG LIKE 'Techno Blast [%' THEN 'Techno Blast' ELSE NAME_ENG END FROM MOVE WHERE MNO = PKM_MOVE2) AS MOVE2, " +
                                "(SELECT CASE WHEN NAME_ENG LIKE 'Techno Blast [%' THEN 'Techno Blast' ELSE NAME_ENG END FROM MOVE WHERE MNO = PKM_MOVE3) AS MOVE3, " +
                                "(SELECT CASE WHEN NAME_ENG LIKE 'Techno Blast [%' THEN 'Techno Blast' ELSE NAME_ENG END FROM MOVE WHERE MNO = PKM_MOVE4) AS MOVE4, " +
                                "PKM_IV_HP AS VH, " +
                                "PKM_IV_ATK AS VA, " +
                                "PKM_IV_DEF AS VB, " +
                                "PKM_IV_SATK AS VC, " +
                                "PKM_IV_SDEF AS VD, " +
                                "PKM_IV_SPD AS VS, " +
                                "PKM_SHINY " +
                                "FROM TB_TEAMDETAIL WHERE PKM_LISTNAME = ? " +
                                " ORDER BY PKM_NO;";

                        List<DataSet> list = DBMng.selectQuerys(getActivity(), sql, new String[] {teamName});
                        if(list == null) {
                            Toast.makeText(getActivity(), R.string.err_team_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StringBuffer text = new StringBuffer();

                        for(DataSet df : list) {
                            String ev = "";
                            String iv = "";
                            String moveName1 = "";
                            String moveName2 = "";
                            String moveName3 = "";
                            String moveName4 = "";

                            // For example, EA=252 and ES=252 give "252 Atk / 252 Spe / ", which is
                            // trimmed to "EVs: 252 Atk / 252 Spe \n". With all EVs at zero, the
                            // line is left out.
                            if(df.getInt("EH") != 0) ev = df.getInt("EH") + " HP / ";
                            if(df.getInt("EA") != 0) ev += df.getInt("EA") + " Atk / ";
                            if(df.getInt("EB") != 0) ev += df.getInt("EB") + " Def / ";
                            if(df.getInt("EC") != 0) ev += df.getInt("EC") + " SpA / ";
                            if(df.getInt("ED") != 0) ev += df.getInt("ED") + " SpD / ";
                            if(df.getInt("ES") != 0) ev += df.getInt("ES") + " Spe / ";
                            if(ev.length() > 0)
                                ev = "EVs: " + ev.substring(0, ev.length()-2) + "\n";

                            // An IV of 31 is left out, as the reader takes a missing IV for 31.
                            if(df.getInt("VH") != 31) iv = df.getInt("VH") + " HP / ";
                            if(df.getInt("VA") != 31) iv += df.getInt("VA") + " Atk / ";
                            if(df.getInt("VB") != 31) iv += df.getInt("VB") + " Def / ";
                            if(df.getInt("VC") != 31) iv += df.getInt("VC") + " SpA / ";
                            if(df.getInt("VD") != 31) iv += df.getInt("VD") + " SpD / ";
                            if(df.getInt("VS") != 31) iv += df.getInt("VS") + " Spe / ";
                            // For example, VS=0 with every other IV at 31 gives "IVs: 0 Spe \n".
                            if(iv.length() > 0)
                                iv = "IVs: " + iv.substring(0, iv.length()-2) + "\n";

                            moveName1 = df.get("MOVE1").equals("") ? "" : df.get("MOVE1");
                            moveName2 = df.get("MOVE2").equals("") ? "" : df.get("MOVE2");
                            moveName3 = df.get("MOVE3").equals("") ? "" : df.get("MOVE3");
                            moveName4 = df.get("MOVE4").equals("") ? "" : df.get("MOVE4");

                            // Any name that still contains the base move name after the SQL
                            // pattern is reduced to it, covering variants the LIKE pattern did not
                            // match.
                            if(moveName1.contains("Techno Blast"))
                                moveName1 = "Techno Blast";
                            if(moveName2.contains("Techno Blast"))
                                moveName2 = "Techno Blast";
                            if(moveName3.contains("Techno Blast"))
                                moveName3 = "Techno Blast";
                            if(moveName4.contains("Techno Blast"))
                                moveName4 = "Techno Blast";

                            String ability = df.get("ABILITY").equals("") ? "" : "Ability: " + df.get("ABILITY") + "\n";
                            // Unlike the Korean version, no newline is added here. The newline
                            // after the name line is appended in the chain below, so the name line
                            // ends the same way with or without an item.
                            String item    = df.get("ITEM").equals("")    ? ""               : " @ " + df.get("ITEM");
                            String move1   = moveName1.equals("") ? "" : "- " + moveName1 + "\n";
                            String move2   = moveName2.equals("") ? "" : "- " + moveName2 + "\n";
                            String move3   = moveName3.equals("") ? "" : "- " + moveName3 + "\n";
                            String move4   = moveName4.equals("") ? "" : "- " + moveName4 + "\n";
                            // Only a stored value of 1 writes the shiny line.
                            String shiny   = df.getInt("PKM_SHINY") == 1 ? "Shiny: Yes\n" : "";
                            // Order per member: name and item, shiny, ability, level, EVs, nature,
                            // IVs, moves. A blank line separates members.
                            text.append(df.get("NAME")).append(item).append("\n")
                                    .append(shiny)
                                    .append(ability)
                                    .append("Level: ").append(df.get("PKM_LEVEL")).append("\n")
                                    .append(ev).append(df.get("NATURE")).append(" Nature\n")
                                    .append(iv)
                                    .append(move1)
                                    .append(move2)
                                    .append(move3)
                                    .append(move4)
                                    .append("\n");
                        }

                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("DiSPoke_PartyText", text.toString());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(getActivity(), "영문 파티 텍스트가 클립보드에 복사되었습니다. Pokemon ShowDown!의 TeamBuilder에서도 사용 가능합니다.", Toast.LENGTH_SHORT).show();
                    }
                });
                adb.show();
            }
        });
        adb.setNegativeButton(R.string.image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On API 23 and later the storage permission is requested at runtime. The request
                // is asynchronous with request code 1, and the name dialog below opens without
                // waiting for the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        getActivity().requestPermissions(new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
                    }
                }
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edittext, null);

                final EditText et_text = (EditText)dialogView.findViewById(R.id.et_text);
                // The file name defaults to the team name.
                et_text.setText(((DataSet)spin_list.getSelectedItem()).get("LIST_NAME"));
                et_text.setHint(R.string.tb_export_image_hint);
                ((TextView)dialogView.findViewById(R.id.tv_text)).setText(R.string.tb_export_image_text);

                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setTitle(R.string.tb_export_image);
                adb.setView(dialogView);
                adb.setNegativeButton(R.string.close, null);
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String imageName = et_text.getText().toString();
                        // Whitespace-only names are refused.
                        if(imageName.trim().length() == 0){
                            Toast.makeText(getActivity(), R.string.err_not_allow_blank, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each export runs a new task, because an AsyncTask instance can only be
                        // executed once.
                        new ImageTask().execute(imageName);
                    }
                });
                adb.show();
            }
        });
        adb.setNeutralButton(R.string.close, null);
        adb.show();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // If the superclass gives no animation but a resource id was passed, that resource is
            // loaded.
            if (anim == null && nextAnim != 0)
            {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }

            if (anim != null)
            {
                final View view = getView();
                // The hardware layer lasts only as long as the animation. The listener resets it
                // to none when the animation ends.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                anim.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
            }
        }

        return anim;
    }

    /**
     * Renders every member row into one tall bitmap and saves it as a PNG. Row bitmaps are built
     * on the UI thread in onPreExecute; they are stitched together and written out in
     * doInBackground. The result is 0 when the file was saved and 1 when the folder or the file
     * could not be created.
     */
    private class ImageTask extends AsyncTask<String, Void, Integer> {
        ProgressDialog mProgressDialog;
        /**
         * Set in doInBackground, possibly with a " (n)" suffix, and shown in the completion
         * message.
         */
        String fileName;
        /**
         * Row bitmaps keyed by row index as a string, from "0" upward.
         */
        LruCache<String, Bitmap> bitmapCache;
        Bitmap bitmap = null;
        /**
         * The sum of every measured row height, which becomes the height of the output bitmap.
         */
        int height = 0;
        int size = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.tb_export_image_progress));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();

            // Switches the list to the export form of the adapter (flag true) and hides the add
            // button until onPostExecute restores both.
            teamDetailAdapter = new TeamDetailAdapter(currentDetailList, getActivity(), true);
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            rv_list.setAdapter(teamDetailAdapter);
            rv_list.setLayoutManager(lm);
            Comm.setItemDecorator(rv_list, getActivity());
            teamDetailAdapter.notifyDataSetChanged();
            btn_add.setVisibility(View.GONE);

            /*각 아이템의 bitmap 캐싱해두기*/
            if(teamDetailAdapter != null){
                size = teamDetailAdapter.getItemCount();
                // The limit is a eighth of the maximum heap in kilobytes. For example, a 256 MB
                // heap gives 262144 / 8 = 32768. Because sizeOf is not overridden, LruCache counts
                // each entry as 1, so this acts as an entry limit far above the six rows stored.
                final int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;

                bitmapCache = new LruCache<String, Bitmap>(cacheSize);
                for(int i = 0; i < size; i++){
                    // Each row gets its own newly created and bound holder, independent of which
                    // rows the RecyclerView has on screen.
                    TeamDetailAdapter.ViewHolder holder = teamDetailAdapter.createViewHolder(rv_list, teamDetailAdapter.getItemViewType(i));
                    teamDetailAdapter.onBindViewHolder(holder, i);

                    // The width is fixed to the list's width, and the height is left unspecified
                    // so that each row takes its full natural height.
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(rv_list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // Layout must run before the drawing cache is built, or the view would have no
                    // size to draw.
                    holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                    holder.itemView.setDrawingCacheEnabled(true);
                    holder.itemView.buildDrawingCache();
                    Bitmap drawingCache = holder.itemView.getDrawingCache();
                    if(drawingCache != null) {
                        bitmapCache.put(String.valueOf(i), drawingCache);
                    }

                    height += holder.itemView.getMeasuredHeight();
                }

                // Allocated here on the UI thread. doInBackground draws into it and compresses it.
                bitmap = Bitmap.createBitmap(rv_list.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            }


            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            File file = null;
            Paint paint = new Paint();
            // The white fill sits under the rows, so any transparent areas come out white in the
            // PNG.
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int currentHeight = 0;
            // Rows are drawn top to bottom, each starting where the one above ended. For example,
            // rows 120 and 130 pixels high start at y=0 and y=120.
            for(int i = 0; i < size; i++){
                Bitmap rowBitmap = bitmapCache.get(String.valueOf(i));
                canvas.drawBitmap(rowBitmap, 0, currentHeight, paint);

                currentHeight += rowBitmap.getHeight();
                // Each row bitmap is recycled once it has been copied into the combined image.
                rowBitmap.recycle();
            }

            // Saves to a fixed folder on external storage when it is mounted, and otherwise to the
            // same folder name under the system root directory.
            String saveDirPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    Environment.getExternalStorageDirectory().getAbsolutePath()+"/DiSPoke" :
                    Environment.getRootDirectory().getAbsolutePath()+"/DiSPoke";

            file = new File(saveDirPath);
            // A folder that cannot be created, or a path that is not a folder, ends the task with
            // result 1.
            if(!file.exists())
                if(!file.mkdirs())
                    return 1;

            fileName = strings[0];

            if(!file.isDirectory())
                return 1;

            // Existing names get a counter suffix. For example, if "Team.png" and "Team (1).png"
            // both exist, the file becomes "Team (2).png".
            file = new File(file.getAbsolutePath()+"/"+fileName+".png");
            if(file.exists()){
                int fileIndex = 1;
                String baseFileName = fileName;
                while(file.exists()){
                    fileName = baseFileName+" ("+fileIndex+")";
                    fileIndex++;
                    file = new File(file.getParent()+"/"+fileName+".png");
                }
            }

            OutputStream out = null;
            try {
                // The PNG is written only when createNewFile reports that it made a new file. The
                // quality value 100 has no effect on PNG, which is lossless.
                if(file.createNewFile()) {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                    //미디어 스캔을 통해서 다시 인식
                    String[] paths = {file.getParent()+"/"+fileName+".png"};
                    // The media scan lets gallery apps list the new image.
                    MediaScannerConnection.scanFile(getActivity(), paths, null, null);
                }
            } catch (Exception e) {
                // Any I/O failure during create, write or close gives result 1.
                e.printStackTrace();
                return 1;
            }


            return 0;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Restores the normal adapter (flag false) in place of the export one.
            teamDetailAdapter = new TeamDetailAdapter(currentDetailList, getActivity(), false);
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            rv_list.setAdapter(teamDetailAdapter);
            rv_list.setLayoutManager(lm);
            Comm.setItemDecorator(rv_list, getActivity());
            teamDetailAdapter.notifyDataSetChanged();

            // The same six-member rule as refreshPkmList, bringing the add button back after the
            // export hid it.
            if(currentDetailList != null) {
                if(currentDetailList.size() >= 6)
                    btn_add.setVisibility(View.GONE);
                else
                    btn_add.setVisibility(View.VISIBLE);
            }
            else {
                btn_add.setVisibility(View.VISIBLE);
            }

            // Dismissed before the result message so the toast is not hidden behind the progress
            // dialog.
            mProgressDialog.dismiss();

            // Result 0 shows the final file name, including any suffix that was added, and result
            // 1 shows the error message.
            if(resultCode == 0)         // 파일 생성
                Toast.makeText(getActivity(), getString(R.string.prm_export_image_complete, fileName), Toast.LENGTH_SHORT).show();
            else if (resultCode == 1) // 폴더 생성, 파일 생성 에러 발생
                Toast.makeText(getActivity(), R.string.err_export_image, Toast.LENGTH_LONG).show();

            super.onPostExecute(resultCode);
        }
    }
}
