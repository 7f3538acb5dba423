/*
 * Shows saved history entries stored as 'title@NO' strings. Tapping a title reloads that NO's 19
 * columns from the HISTORY table and hands them in column order to Comm.dmgDialog. The delete
 * button removes the database row and then the list entry, and reveals tv_empty once nothing is
 * left.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import pokemon.db.DBMng;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

	Context ctx = null;
	List<String> objects = null;
	TextView tv_empty = null;
	LayoutInflater inflater = null;

	public HistoryAdapter(Context ctx, List<String> objects, LayoutInflater inflater, TextView tv_empty) {
		this.ctx = ctx;
		this.objects = objects;
		this.inflater = inflater;
		this.tv_empty = tv_empty;
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_history, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder vh, int position) {

		// Only the part before the first '@' is shown, but both click handlers read the second
		// part, so each entry needs one.
		vh.tv_name.setText(objects.get(position).split("@")[0]);

		vh.tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String historyNo = objects.get(vh.getAdapterPosition()).split("@")[1];

				// The NO is passed as a bound query argument rather than joined into the SQL text.
				DataSet ds = DBMng.selectQuery(ctx, "SELECT AP01,AP02,AP03,AP04,AP05,AP06,DP01,DP02,DP03,DP04,DP05,"
						+ "ETC01,ETC02,ETC03,RES01,RES02,RES03,TITLE01,TITLE02 " + "FROM HISTORY WHERE NO = ?",
						new String[] { historyNo });
				// When selectQuery gives null, the tap does nothing.
				if (ds != null) {
					// 내부db에서 불러온 값으로 계산 다이얼로그 표시
					ArrayList<String> hisList = new ArrayList<String>();
					// This order fixes the order dmgDialog receives: six AP, five DP, three ETC,
					// three RES and two TITLE values.
					for (String colNm : new String[] { "AP01", "AP02", "AP03", "AP04", "AP05", "AP06", "DP01", "DP02",
							"DP03", "DP04", "DP05", "ETC01", "ETC02", "ETC03", "RES01", "RES02", "RES03", "TITLE01",
							"TITLE02" }) {
						hisList.add(ds.get(colNm));
					}

					new Comm().dmgDialog(ctx, true, hisList);
				}
			}
		});

		vh.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String historyNo = objects.get(vh.getAdapterPosition()).split("@")[1];
				// The database row is deleted first, then the list entry at the click-time
				// position.
				DBMng.executeQuery(ctx, "DELETE FROM HISTORY WHERE NO = ?", new String[] { historyNo });
				objects.remove(vh.getAdapterPosition());
				notifyDataSetChanged();

				if (objects.size() == 0) {
					tv_empty.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tv_name;
		ImageButton btn_delete;
		LinearLayout ly_item;

		public ViewHolder(View v) {
			super(v);

			ly_item = (LinearLayout) v.findViewById(R.id.ly_history);
			btn_delete = (ImageButton) v.findViewById(R.id.btn_history);
			tv_name = (TextView) v.findViewById(R.id.tv_history);
		}
	}
}
