/*
 * Builds the saved-results screen: after theming and setting up the toolbar, one query joins each
 * HISTORY row into a single string that ends in its key, newest first. That list goes, with the
 * empty-state text, to HistoryAdapter, which keeps the rows from then on. Nothing here reloads the
 * list later, so it shows the table as it was when the screen opened.
 */
package vt.ret.dp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pokemon.db.DBMng;
import vt.ret.dp.R;
import vt.ret.dp.adapter.HistoryAdapter;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.Utils;

/**
 * Lists the damage results saved in HISTORY, newest first. Each entry is "label@NO" as
 * HistoryAdapter expects; a tap shows the result again, the button deletes it.
 */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTheme(this, getWindow());
        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Utils.getColor(this, Utils.primaryColor));
        toolbar.setTitleTextColor(Utils.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        // getSupportActionBar can be null, so the title and up arrow are set only when an action
        // bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.history_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tv_empty = (TextView) findViewById(R.id.tv_history_empty);
        // The label is "attacker ▶ defender / power[move]"; it must not hold "@".
        List<String> list = DBMng.selectStringQuerys(this,
                "SELECT IFNULL(AP01, '') || ' ▶ ' || IFNULL(DP01, '') || ' / ' || IFNULL(AP04, '') || '@' || NO FROM HISTORY ORDER BY NO DESC", null);
        // An SQL error makes selectStringQuerys answer null, while an empty table already gives an
        // empty list, so this only covers the error case.
        if (list == null) list = new ArrayList<>();
        // The text is shown here only when the list is empty at the start. HistoryAdapter gets the
        // same view, so it can change it as rows are removed.
        if (list.size() == 0) tv_empty.setVisibility(View.VISIBLE);

        RecyclerView rv_history = (RecyclerView) findViewById(R.id.rv_history);
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        Comm.setItemDecorator(rv_history, this);
        rv_history.setAdapter(new HistoryAdapter(this, list, getLayoutInflater(), tv_empty));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, which returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
