/*
 * Lists ability names in a RecyclerView. Tapping a row goes to the listener passed in. Tapping a
 * row's ability image looks the name up in the ABILITY table and shows its CONTENT, rendered as
 * HTML, in a dialog with a close button.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;

public class AbilityAdapter extends RecyclerView.Adapter<AbilityAdapter.ViewHolder>{
    List<String> objects;
    LayoutInflater inflater;
    Context ctx;
    View.OnClickListener onClickListener;

    public AbilityAdapter(Context context, List<String> objects, View.OnClickListener onClickListener) {
        ctx = context;
        this.objects = objects;
        inflater = LayoutInflater.from(ctx);
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_dialog_ability, parent, false);
        // The shared row listener is attached once per created view, so it receives the clicked
        // view and must work out the item from that view itself.
        v.setOnClickListener(onClickListener);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        vh.tv_name.setText(objects.get(position));
        // A new listener is set on every bind, replacing the one left from the view's previous
        // item; it reads the name through getAdapterPosition at tap time rather than the position
        // it was bound with.
        vh.btn_ability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // single quotes are doubled so the name stays a SQL literal
                String name = String.valueOf(objects.get(vh.getAdapterPosition())).replace("'", "''");
                String sql = "SELECT CONTENT FROM ABILITY WHERE NAME_KOR = '"+name+"'";
                DataSet result = DBMng.selectQuery(ctx,sql, null);
                // When selectQuery returns null no dialog appears and the tap has no visible
                // effect.
                if (result != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    // The title uses the same click-time position as the query, so the dialog
                    // heading matches the looked-up name.
                    builder.setTitle(objects.get(vh.getAdapterPosition()));
                    builder.setMessage(Utils.fromHtml(result.get("CONTENT")));
                    builder.setNegativeButton(R.string.close,null);
                    builder.create().show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView btn_ability;
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            btn_ability = (ImageView) itemView.findViewById(R.id.btn_ability);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
