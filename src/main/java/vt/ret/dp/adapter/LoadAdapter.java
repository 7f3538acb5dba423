/*
 * Lists saved calculator entries, with dist choosing which EV fields appear and which table a
 * delete targets: 'dmg_a' uses SAVE_DAMAGE_ATK, 'dmg_b' SAVE_DAMAGE_DEF, and any dist containing
 * 'spd' SAVE_SPEED. Row taps and long presses go to the listeners passed in; only delete is
 * handled here, removing the database row by NO and then the list entry.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import pokemon.db.DBMng;

public class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {

	Context ctx = null;
	List<DataSet> list = null;
	LayoutInflater inflater = null;
	String dist = "";
	View.OnClickListener listener = null;
	View.OnLongClickListener longListener = null;


	public LoadAdapter(Context context, List<DataSet> list, String dist,
			View.OnClickListener listener, View.OnLongClickListener longListener) {

		this.ctx = context;
		this.list = list;
		this.dist = dist;

		this.inflater = LayoutInflater.from(this.ctx);

		this.listener = listener;
		this.longListener = longListener;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_load, parent, false);
		// The caller's listeners are attached once per inflated view, not per bind, so they must
		// work out the row from the view itself.
		v.setOnClickListener(listener);
		v.setOnLongClickListener(longListener);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		final int pos = position;
		final DataSet item = list.get(position);

		// For example, a row named X at level 50 with dist 'spd_a' and PKM_EV 252 shows 'X (LV
		// 50)' followed by '- 노력치 : S 252'.
		String text = item.get("PKM_NAME") + " (LV " + item.get("PKM_LEVEL") + ")";

		// Any other dist shows only the name and level line.
		switch (this.dist) {
		case "dmg_a":
			text += "\n- 노력치 : A or C " + item.get("PKM_EV");
			break;

		case "dmg_b":
			text += "\n- 노력치 : H " + item.get("PKM_HP_EV") + " / " +
					"B or D " + item.get("PKM_DEF_EV");
			break;

		case "spd_a":
		case "spd_b":
			text += "\n- 노력치 : S " + item.get("PKM_EV");
			break;
		}

		holder.tv_name.setText(text);

		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Dlog.d(item.get("NO") + "//" + item.get("PKM_NAME"));

				String table = "";
				if (dist.equals("dmg_a")) {
					table = "SAVE_DAMAGE_ATK";
				} else if (dist.equals("dmg_b")) {
					table = "SAVE_DAMAGE_DEF";
				} else if (dist.contains("spd")) {
					table = "SAVE_SPEED";
				}

				String strQuery = "DELETE FROM " + table + " WHERE NO = ?";
				DBMng.executeQuery(ctx, strQuery, new String[] { item.get("NO") });

				// notifyDataSetChanged rebinds the visible rows, so each delete handler captures
				// the shifted positions afresh.
				list.remove(pos);
				notifyDataSetChanged();
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageButton btn_delete;
		TextView tv_name;

		public ViewHolder(View v) {
			super(v);

			btn_delete = (ImageButton) v.findViewById(R.id.btn_delete);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
		}
	}
}
