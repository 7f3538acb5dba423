/*
 * Lists strings in item_dialog_move rows, each with a delete button that removes its entry from
 * the list passed in and redraws the whole list, so deletions show in the caller's list as well.
 */
package vt.ret.dp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;

public class DialogMoveAdapter extends RecyclerView.Adapter<DialogMoveAdapter.ViewHolder> {

	List<String> objects = null;
	LayoutInflater inflater = null;

	public DialogMoveAdapter(List<String> objects, LayoutInflater inflater) {

		this.objects = objects;
		this.inflater = inflater;
	}

	@Override
	public DialogMoveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_dialog_move, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final DialogMoveAdapter.ViewHolder vh, int position) {

		vh.tv_name.setText(objects.get(position));
		vh.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read when the button is clicked, so the right entry is removed
				// even after earlier deletions shifted rows; the position given at bind time could
				// be stale by then.
				objects.remove(vh.getAdapterPosition());
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageButton btn_delete;
		TextView tv_name;

		public ViewHolder(View v) {
			super(v);

			btn_delete = (ImageButton) v.findViewById(R.id.btn_item_dialog_move);
			tv_name = (TextView) v.findViewById(R.id.tv_item_dialog_move);
		}
	}
}
