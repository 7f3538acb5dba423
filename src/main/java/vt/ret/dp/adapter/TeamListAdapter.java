/*
 * Supplies team entries to an ArrayAdapter: the closed view shows only the team label, and
 * drop-down rows also show up to six member icons. Each DataSet carries LIST_TYPE, LIST_NAME and
 * IMG0 to IMG5, where a non-blank IMGn is an icon number and a shiny flag joined by @. Each of the
 * three view methods inflates item_teambuilder_team, keeps a ViewHolder in the view tag and
 * reassigns the shared vh field.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Utils;

public class TeamListAdapter extends ArrayAdapter<DataSet> {
    Context ctx;
    LayoutInflater inflater;
    List<DataSet> objects;
    /**
     * Shared by the view methods; it holds only the holder of the row being bound at that moment.
     */
    TeamListAdapter.ViewHolder vh;

    public TeamListAdapter(Context ctx, int resource, List<DataSet> objects) {
        super(ctx, resource, objects);
        this.ctx = ctx;
        this.objects = objects;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DataSet dataSet = objects.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teambuilder_team, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        } // ViewHolder

        // The label is the prm_team_name format filled with LIST_TYPE, then LIST_NAME.
        vh.tv_name.setText(ctx.getString(R.string.prm_team_name, dataSet.get("LIST_TYPE"), dataSet.get("LIST_NAME")));
        for (int i = 0; i < 6; i++) {
            // The slot value is trimmed, so a blank slot counts as empty and gets the help icon.
            if (!dataSet.getString("IMG" + i).trim().equals("")) {
                // The slot format is icon@shiny, so 25@1 gives the s_ prefix and 25@0 gives none;
                // a value without @ throws at index 1.
                String image = dataSet.get("IMG" + i).split("@")[1].equals("1") ? "s_" : "";
                image += "pkm" + Utils.plusZero(dataSet.get("IMG" + i).split("@")[0], 3);
                int imgSrc = ctx.getResources().getIdentifier(image, "drawable", ctx.getPackageName());
                // An unknown drawable name gives 0, and the load is skipped, which leaves that
                // ImageView unchanged.
                if (imgSrc != 0) {
                    Glide.with(ctx).load(imgSrc).into(vh.imgs[i]);
                }
            } else {
                Glide.with(ctx).load(R.drawable.ic_help_outline_black_24dp).into(vh.imgs[i]);
            }
        } // 이미지 입혀넣기
        return convertView;
    } // getDropDownView()

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataSet dataSet = objects.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teambuilder_team, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        } // ViewHolder

        vh.tv_name.setText(ctx.getString(R.string.prm_team_name, dataSet.get("LIST_TYPE"), dataSet.get("LIST_NAME")));
        // The closed view hides ly_wrapper, so only the name shows.
        vh.ly_wrapper.setVisibility(View.GONE);
        return convertView;
    } // getView

    /**
     * Works like getDropDownView, except that the label is LIST_NAME alone, an empty slot gets the
     * white help icon, and each newly inflated view is logged through Dlog.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        DataSet dataSet = objects.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teambuilder_team, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
            Dlog.d("null view : " + position);
        } else {
            vh = (ViewHolder) convertView.getTag();
        } // ViewHolder

        vh.tv_name.setText(dataSet.get("LIST_NAME"));
        for (int i = 0; i < 6; i++) {
            if (!dataSet.getString("IMG" + i).trim().equals("")) {
                String image = dataSet.get("IMG" + i).split("@")[1].equals("1") ? "s_" : "";
                image += "pkm" + Utils.plusZero(dataSet.get("IMG" + i).split("@")[0], 3);
                int imgSrc = ctx.getResources().getIdentifier(image, "drawable", ctx.getPackageName());
                if (imgSrc != 0) {
                    Glide.with(ctx).load(imgSrc).into(vh.imgs[i]);
                }
            } else {
                Glide.with(ctx).load(R.drawable.ic_help_outline_white_24dp).into(vh.imgs[i]);
            }
        } // 이미지 입혀넣기
        return convertView;
    } // getCustomView

    /**
     * Caches the six icon slots, the name and the wrapper; imgs index i matches the IMGi key.
     */
    class ViewHolder {
        ImageView[] imgs = new ImageView[6];
        TextView tv_name;
        LinearLayout ly_wrapper;

        public ViewHolder(View v) {
            imgs[0] = (ImageView) v.findViewById(R.id.img_team0);
            imgs[1] = (ImageView) v.findViewById(R.id.img_team1);
            imgs[2] = (ImageView) v.findViewById(R.id.img_team2);
            imgs[3] = (ImageView) v.findViewById(R.id.img_team3);
            imgs[4] = (ImageView) v.findViewById(R.id.img_team4);
            imgs[5] = (ImageView) v.findViewById(R.id.img_team5);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            ly_wrapper = (LinearLayout) v.findViewById(R.id.ly_wrapper);
        }
    }
}
