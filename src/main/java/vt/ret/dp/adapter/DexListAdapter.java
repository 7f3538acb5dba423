/*
 * Binds a list of DataSet rows to item_dexlist rows showing a padded number, a Korean name and one
 * or two type labels coloured through Comm.getTypeColor. The closed view and the drop-down view
 * are built by identical steps, so a change to one must be made to the other as well. Each row is
 * inflated once and keeps its ViewHolder in the view tag; the shared vh field only holds whichever
 * holder was bound last.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Utils;

public class DexListAdapter extends ArrayAdapter<DataSet> {

	Context ctx = null;
	List<DataSet> objects;
	LayoutInflater inflater;
	ViewHolder vh;

	public DexListAdapter(Context context, int resource, List<DataSet> objects) {
		super(context, resource, objects);

		ctx = context;
		this.objects = objects;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataSet item = objects.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dexlist, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The returned array is used as background colour at index 0 and text colour at index 1.
		int[] color = Comm.getTypeColor(ctx, item.get("TYPE1"));

		vh.tv_no.setText("#" + Utils.plusZero(item.get("DEX_NO"), 3));
		// The row's NO value is kept in tv_no's tag, apart from the DEX_NO shown in the text, so
		// code holding the view can read it back.
		vh.tv_no.setTag(item.get("NO"));
		vh.tv_name.setText(item.get("NAME_KOR"));
		vh.tv_type1.setText(item.get("TYPE1"));
		vh.tv_type1.setBackgroundColor(color[0]);
		vh.tv_type1.setTextColor(color[1]);

		// TYPE2 must not be null, since equals is called on it; the literal '없음' marks a row with
		// a single type.
		if (!item.get("TYPE2").equals("없음")) {
			color = Comm.getTypeColor(ctx, item.get("TYPE2"));
			vh.tv_type2.setText(item.get("TYPE2"));
			vh.tv_type2.setBackgroundColor(color[0]);
			vh.tv_type2.setTextColor(color[1]);
		} else {
			// Colour 0 is fully transparent, and this reset is needed because a recycled view may
			// still carry the previous row's second-type text and colours.
			vh.tv_type2.setText("");
			vh.tv_type2.setBackgroundColor(0);
			vh.tv_type2.setTextColor(0);
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		DataSet item = objects.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dexlist, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		int[] color = Comm.getTypeColor(ctx, item.get("TYPE1"));

		vh.tv_no.setText("#" + Utils.plusZero(item.get("DEX_NO"), 3));
		vh.tv_no.setTag(item.get("NO"));
		vh.tv_name.setText(item.get("NAME_KOR"));
		vh.tv_type1.setText(item.get("TYPE1"));
		vh.tv_type1.setBackgroundColor(color[0]);
		vh.tv_type1.setTextColor(color[1]);

		if (!item.get("TYPE2").equals("없음")) {
			color = Comm.getTypeColor(ctx, item.get("TYPE2"));
			vh.tv_type2.setText(item.get("TYPE2"));
			vh.tv_type2.setBackgroundColor(color[0]);
			vh.tv_type2.setTextColor(color[1]);
		} else {
			vh.tv_type2.setText("");
			vh.tv_type2.setBackgroundColor(0);
			vh.tv_type2.setTextColor(0);
		}

		return convertView;
	}

	/**
	 * Caches the four TextView lookups so findViewById runs once per inflated row, not on every
	 * bind.
	 */
	class ViewHolder {

		TextView tv_no, tv_name, tv_type1, tv_type2;

		public ViewHolder(View v) {
			tv_no = (TextView) v.findViewById(R.id.tv_no);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_type1 = (TextView) v.findViewById(R.id.tv_type1);
			tv_type2 = (TextView) v.findViewById(R.id.tv_type2);
		}
	}
}
