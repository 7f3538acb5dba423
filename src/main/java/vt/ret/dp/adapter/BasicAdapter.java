/*
 * Shows a list of strings as single-text rows in a RecyclerView and sends every row tap to one
 * listener supplied by the caller.
 */
package vt.ret.dp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;

public class BasicAdapter extends RecyclerView.Adapter<BasicAdapter.ViewHolder> {
    List<String> list;
    LayoutInflater inflater;
    View.OnClickListener onClickListener;

    public BasicAdapter(List<String> list, LayoutInflater inflater, View.OnClickListener onClickListener) {
        this.list = list;
        this.inflater = inflater;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_basic, parent, false);
        // The listener is set once when a row view is created, not on bind, so it must identify
        // the tapped item from the view it receives.
        v.setOnClickListener(onClickListener);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinding only changes the text; a recycled view keeps the listener it was created with.
        holder.tv_basic.setText(list.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_basic;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_basic = (TextView) itemView.findViewById(R.id.tv_basic);
        }
    }
}
