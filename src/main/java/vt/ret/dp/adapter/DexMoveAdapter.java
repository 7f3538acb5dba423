/*
 * Fills a move table from '@'-separated strings where row 0 is the header, fields 0 to 4 fill
 * name, type, category, power and accuracy, and field 6 fills the last column. If the list ends
 * with the literal '교배목록' or '이벤트', that entry becomes the dialog title and is dropped, and every
 * data row's last column becomes a MORE button opening a dialog of field 6 split on commas.
 * Otherwise field 6 is reduced to a single level value.
 */
package vt.ret.dp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.Comm;

public class DexMoveAdapter extends ArrayAdapter<String> {

	Context ctx = null;
	LayoutInflater inflater = null;
	MoveListViewHolder vh = null;
	List<String> moveList = null;
	boolean showMoreButton = false;
	String dialogTitle = "";

	public DexMoveAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);

		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);

		// The list must hold at least one element, and the trailing marker is removed from the
		// caller's own list, so that list is one shorter after construction.
		if (objects.get(objects.size() - 1).equals("교배목록") || objects.get(objects.size() - 1).equals("이벤트")) {
			showMoreButton = true;
			this.dialogTitle = objects.get(objects.size() - 1);
			objects.remove(objects.size() - 1);
		}

		moveList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new MoveListViewHolder();
			convertView = inflater.inflate(R.layout.item_dex_move, parent, false);

			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_dex_move_name);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_dex_move_type);
			vh.tv_category = (TextView) convertView.findViewById(R.id.tv_dex_move_category);
			vh.tv_pow = (TextView) convertView.findViewById(R.id.tv_dex_move_pow);
			vh.tv_acc = (TextView) convertView.findViewById(R.id.tv_dex_move_acc);
			vh.tv_set = (TextView) convertView.findViewById(R.id.tv_dex_move_set);

			convertView.setTag(vh);
		} else {
			vh = (MoveListViewHolder) convertView.getTag();
		}

		// Whenever field 6 is read each row needs at least seven '@' fields, the header included,
		// because in MORE mode position 0 fails the first test and also reaches the else branch.
		final String[] items = moveList.get(position).split("@");

		if (position == 0) { // Header Row
			vh.tv_name.setTypeface(null, Typeface.BOLD);
			vh.tv_acc.setTypeface(null, Typeface.BOLD);
			vh.tv_category.setTypeface(null, Typeface.BOLD);
			vh.tv_pow.setTypeface(null, Typeface.BOLD);
			vh.tv_set.setTypeface(null, Typeface.BOLD);
			vh.tv_type.setTypeface(null, Typeface.BOLD);
		}

		vh.tv_name.setText(items[0]);
		vh.tv_category.setText(items[2]);
		vh.tv_pow.setText(items[3]);
		vh.tv_acc.setText(items[4]);
		vh.tv_type.setText(items[1]);
		// The header's type cell keeps its layout colours; only data rows get type colours.
		if (position > 0) {
			int[] color = Comm.getTypeColor(this.ctx, items[1]);
			vh.tv_type.setBackgroundColor(color[0]);
			vh.tv_type.setTextColor(color[1]);
		}

		if (position > 0 && this.showMoreButton) {
			vh.tv_set.setText("▶ MORE");
			vh.tv_set.setTypeface(Typeface.DEFAULT_BOLD);

			vh.tv_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

					dialog.setTitle(dialogTitle + " - " + items[0]);
					// Unlike the else branch, field 6 may be absent here; commas become line
					// breaks, so 'a,b' shows as two lines.
					if (items.length > 6) {
						dialog.setMessage(items[6].replaceAll(",", "\n"));
					} else {
						dialog.setMessage("정보없음");
					}

					dialog.setNegativeButton("닫기", null);

					dialog.show();
				}
			});
		} else {
			// Exactly two comma parts pick one value: both 'N/A' gives '?', one 'N/A' gives the
			// other part, '최초' on either side gives '최초', and otherwise the smaller number wins,
			// so '12,5' gives '5'.
			if (items[6].split(",").length == 2) {
				String[] param = items[6].split(",");
				String set = "";
				if (param[0].equals("N/A") && param[1].equals("N/A")) {
					set = "?";
				} else if (!param[0].equals("N/A") && param[1].equals("N/A")) {
					set = param[0];
				} else if (param[0].equals("N/A") && !param[1].equals("N/A")) {
					set = param[1];
				} else if (param[0].equals("최초") || param[1].equals("최초")) {
					set = "최초";
				} else {
					try {
						int lv0 = Integer.parseInt(param[0]);
						int lv1 = Integer.parseInt(param[1]);

						set = (lv0 < lv1) ? param[0] : param[1];
					} catch (NumberFormatException e) {
						set = items[6];
					}
				}
				vh.tv_set.setText(set);
			} else {
				vh.tv_set.setText(items[6]);
			}
		}

		return convertView;
	}

	class MoveListViewHolder {
		protected TextView tv_set;
		protected TextView tv_pp;
		protected TextView tv_acc;
		protected TextView tv_name;
		protected TextView tv_pow;
		protected TextView tv_category;
		protected TextView tv_type;
	}
}
