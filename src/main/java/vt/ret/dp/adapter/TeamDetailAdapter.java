/*
 * Binds team members, one DataSet per row, into a RecyclerView in one of two modes fixed at
 * construction. The compact mode shows an icon, name and type labels, and a tap opens
 * TeamDetailActivity with the member's PKM_NO. The detail mode shows ability, item, four moves and
 * six computed stats. Both modes inflate item_teambuilder_pkm and switch between ly_item and
 * ly_wrapper. The ViewHolder looks up only the views of the chosen mode, so isDetail has to stay
 * the same once holders exist. Stats come from Comm.getStatHp and getStatOther, fed with base, IV,
 * EV, level and a nature factor for each stat. They then set the bar length, its colour and a
 * label.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.activity.TeamDetailActivity;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Utils;

public class TeamDetailAdapter extends RecyclerView.Adapter<TeamDetailAdapter.ViewHolder> {
    List<DataSet> objects;
    LayoutInflater inflater;
    Context ctx;
    /**
     * Picks which half of the layout is shown and which views each ViewHolder looks up; it is
     * passed to every holder in onCreateViewHolder.
     */
    boolean isDetail = false;

    public TeamDetailAdapter(List<DataSet> objects, Context ctx, boolean isDetail) {
        this.objects = objects;
        // A null list is replaced with an empty one, so getItemCount returns 0 instead of
        // throwing.
        if (objects == null) {
            this.objects = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.isDetail = isDetail;
    }

    @Override
    public TeamDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_teambuilder_pkm, parent, false);
        return new ViewHolder(v, isDetail);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, int position) {
        DataSet data = objects.get(position);

        if (!isDetail) {
            vh.ly_item.setVisibility(View.VISIBLE);
            vh.ly_wrapper.setVisibility(View.GONE);

            // The drawable name is pkm plus PKM_ICON padded by Utils.plusZero to three places,
            // with s_ in front when PKM_SHINY equals "1".
            String pkmIcon = "pkm" + Utils.plusZero(data.get("PKM_ICON"), 3);
            if (data.get("PKM_SHINY").equals("1")) {
                pkmIcon = "s_" + pkmIcon;
            }

            // getIdentifier looks the name up among the package's drawables at run time and
            // returns 0 when no such drawable exists.
            int imgSrc = ctx.getResources().getIdentifier(pkmIcon, "drawable", ctx.getPackageName());
            Glide.with(ctx).load(imgSrc).into(vh.btn_pkm);

            vh.tv_name.setText(data.get("PKM_NAME"));
            vh.tv_type1.setText(data.get("PKM_TYPE1"));
            // getTypeColor returns a pair: index 0 is used as the background and index 1 as the
            // text colour.
            vh.tv_type1.setBackgroundColor(Comm.getTypeColor(ctx, data.get("PKM_TYPE1"))[0]);
            vh.tv_type1.setTextColor(Comm.getTypeColor(ctx, data.get("PKM_TYPE1"))[1]);

            // A second type equal to the localized none string hides the label; visibility is set
            // in both branches because a recycled holder may still carry the other state.
            if (data.get("PKM_TYPE2").equals(Utils.getStr(ctx, R.string.none))) {
                vh.tv_type2.setVisibility(View.GONE);
            } else {
                vh.tv_type2.setVisibility(View.VISIBLE);
                vh.tv_type2.setText(data.get("PKM_TYPE2"));
                vh.tv_type2.setBackgroundColor(Comm.getTypeColor(ctx, data.get("PKM_TYPE2"))[0]);
                vh.tv_type2.setTextColor(Comm.getTypeColor(ctx, data.get("PKM_TYPE2"))[1]);
            }

            vh.ly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, TeamDetailActivity.class);
                    // The item is read through getAdapterPosition when the click happens, not the
                    // bound position, so the id follows the row if items move after binding.
                    i.putExtra("PKM_NO", objects.get(vh.getAdapterPosition()).get("PKM_NO"));
                    ctx.startActivity(i);
                }
            });
        } else {
            vh.ly_item.setVisibility(View.GONE);
            vh.ly_wrapper.setVisibility(View.VISIBLE);

            String pkmIcon = "pkm" + Utils.plusZero(data.get("PKM_ICON"), 3);
            if (data.get("PKM_SHINY").equals("1")) {
                pkmIcon = "s_" + pkmIcon;
            }

            vh.img_detail_pkm.setImageResource(
                    ctx.getResources().getIdentifier(pkmIcon, "drawable", ctx.getPackageName()));

            vh.btn_detail_name.setText(data.get("PKM_NAME"));
            // Multiplying by opaque black keeps the background's alpha but makes its colour black.
            vh.btn_detail_name.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

            vh.btn_detail_ability.setText(data.get("PKM_ABILITY_TEXT"));
            vh.btn_detail_ability.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

            vh.btn_detail_item.setText(data.get("PKM_ITEM_TEXT"));
            vh.btn_detail_item.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

            // There are four move slots: an empty PKM_MOVEn_TEXT shows the prm_selectmove prompt
            // with slot number n from 1 to 4, and PKM_BTNn_BGCOLOR and PKM_BTNn_TEXTCOLOR give
            // that slot's colour ints.
            for (int i = 0; i< 4; i++) {
                vh.btn_detail_move[i].setText(data.get("PKM_MOVE" + (i + 1) + "_TEXT").equals("") ?
                        ctx.getString(R.string.prm_selectmove, String.valueOf(i + 1)) : data.get("PKM_MOVE" + (i + 1) + "_TEXT"));
                vh.btn_detail_move[i].getBackground().setColorFilter(data.getInt("PKM_BTN" + (i + 1) + "_BGCOLOR"), PorterDuff.Mode.MULTIPLY);
                vh.btn_detail_move[i].setTextColor(data.getInt("PKM_BTN" + (i + 1) + "_TEXTCOLOR"));
            }

            // 스탯 표시
            String[] stat = new String[7];
            // Key suffixes in display order; index i here matches natureNum[i], pb_stat[i] and
            // tv_stat[i].
            String[] statOrder = new String[]{"HP", "ATK", "DEF", "SATK", "SDEF", "SPD"};
            int pkmNature = data.getInt("PKM_NATURE");
            // Nature factor for each stat: 1.1 raises it, 0.9 lowers it and 1.0 leaves it; HP at
            // index 0 is always 1.0.
            double[] natureNum = new double[6];

            natureNum[0] = 1.0;
            // Each nature value from 1 to 20 raises one stat and lowers a different one. The raise
            // runs are 1-4 ATK, 5-8 DEF, 9-12 SATK, 13-16 SDEF and 17-20 SPD. For example, nature
            // 2 gives ATK 1.1 and DEF 0.9. Values outside 1-20 leave every factor at 1.0.
            if (pkmNature >= 1 && pkmNature <= 4)
                natureNum[1] = 1.1;
            else if (pkmNature == 5 || pkmNature == 9 || pkmNature == 13 || pkmNature == 17)
                natureNum[1] = 0.9;
            else
                natureNum[1] = 1.0;

            if (pkmNature >= 5 && pkmNature <= 8)
                natureNum[2] = 1.1;
            else if (pkmNature == 2 || pkmNature == 10 || pkmNature == 14 || pkmNature == 18)
                natureNum[2] = 0.9;
            else
                natureNum[2] = 1.0;

            if (pkmNature >= 9 && pkmNature <= 12)
                natureNum[3] = 1.1;
            else if (pkmNature == 1 || pkmNature == 6 || pkmNature == 15 || pkmNature == 19)
                natureNum[3] = 0.9;
            else
                natureNum[3] = 1.0;

            if (pkmNature >= 13 && pkmNature <= 16)
                natureNum[4] = 1.1;
            else if (pkmNature == 3 || pkmNature == 7 || pkmNature == 11 || pkmNature == 20)
                natureNum[4] = 0.9;
            else
                natureNum[4] = 1.0;

            if (pkmNature >= 17 && pkmNature <= 20)
                natureNum[5] = 1.1;
            else if (pkmNature == 4 || pkmNature == 8 || pkmNature == 12 || pkmNature == 16)
                natureNum[5] = 0.9;
            else
                natureNum[5] = 1.0;

            // HP goes through getStatHp with no nature factor, while the other five stats pass
            // natureNum[i]; the double result is cut to an int, stored as a string and parsed back
            // below.
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    stat[i] = String.valueOf((int)Comm.getStatHp(
                            data.getInt("PKM_BASE_" + statOrder[i]),
                            data.getInt("PKM_IV_" + statOrder[i]),
                            data.getInt("PKM_EV_" + statOrder[i]),
                            data.getDouble("PKM_LEVEL")));
                } else {
                    stat[i] = String.valueOf((int)Comm.getStatOther(
                            data.getInt("PKM_BASE_" + statOrder[i]),
                            data.getInt("PKM_IV_" + statOrder[i]),
                            data.getInt("PKM_EV_" + statOrder[i]),
                            data.getDouble("PKM_LEVEL"),
                            natureNum[i]));
                }

                // The bar scale depends on level: up to 50 the maximum is 250 with 50-point bands,
                // above 50 it is 500 with 100-point bands. At level 50, a stat of 210 is cyan, 160
                // is green, 120 yellow, 60 orange, and anything below 50 is red.
                int max = data.getInt("PKM_LEVEL") <= 50 ? 250 : 500;
                int pb_diff = data.getInt("PKM_LEVEL") <= 50 ? 50 : 100;
                int statNum = Integer.parseInt(stat[i]);
                int color;

                if (statNum >= max) {
                    color = Color.CYAN;
                } else if (statNum >= (max - pb_diff) && statNum < max) {
                    color = Color.CYAN;
                } else if (statNum >= (max - pb_diff * 2) && statNum < (max - pb_diff)) {
                    color = Color.GREEN;
                } else if (statNum >= (max - pb_diff * 3) && statNum < (max - pb_diff * 2)) {
                    color = Color.YELLOW;
                } else if (statNum >= (max - pb_diff * 4) && statNum < (max - pb_diff * 3)) {
                    color = Color.rgb(255, 166, 72);
                } else {
                    color = Color.RED;
                }

                String natureText = "";
                // Exact double comparison holds because the factors are assigned from these same
                // literals, never computed.
                if (natureNum[i] == 1.1) {
                    natureText = "+";
                } else if (natureNum[i] == 0.9) {
                    natureText = "-";
                }

                // The bar is zeroed, then given the level-based maximum, then the value;
                // ProgressBar clamps a stat above the maximum, so it is shown as a full bar.
                vh.pb_stat[i].setProgress(0);
                vh.pb_stat[i].setMax(max);
                vh.pb_stat[i].setProgress(statNum);
                vh.pb_stat[i].getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // prm_realstat is filled with the computed stat, the +/- nature mark and the raw
                // EV number.
                vh.tv_stat[i].setText(ctx.getString(R.string.prm_realstat, String.valueOf(statNum), natureText, data.getInt("PKM_EV_" + statOrder[i])));
            }
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Only the views of the mode passed in are looked up, and the rest stay null, so binding this
     * holder in the other mode would throw.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ly_item;
        LinearLayout ly_wrapper;

        ImageButton btn_pkm;
        TextView tv_name;
        TextView tv_type1;
        TextView tv_type2;
        TextView tv_detail;

        Button[] btn_detail_move;
        ProgressBar[] pb_stat;
        TextView[] tv_stat;

        ImageView img_detail_pkm;
        Button btn_detail_name;
        Button btn_detail_ability;
        Button btn_detail_item;

        public ViewHolder(View v, boolean isDetail) {
            super(v);

            ly_item = (RelativeLayout) v.findViewById(R.id.ly_item);
            ly_wrapper = (LinearLayout) v.findViewById(R.id.ly_wrapper);

            if (!isDetail) {
                btn_pkm = (ImageButton) v.findViewById(R.id.btn_pkm);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_type1 = (TextView) v.findViewById(R.id.tv_type1);
                tv_type2 = (TextView) v.findViewById(R.id.tv_type2);
                tv_detail = (TextView) v.findViewById(R.id.tv_detail);
            } else {
                btn_detail_move = new Button[4];
                pb_stat = new ProgressBar[6];
                tv_stat = new TextView[6];

                img_detail_pkm = (ImageView) v.findViewById(R.id.img_detail_pkm);
                btn_detail_name = (Button) v.findViewById(R.id.btn_detail_name);
                btn_detail_ability = (Button) v.findViewById(R.id.btn_detail_ability);
                btn_detail_item = (Button) v.findViewById(R.id.btn_detail_item);
                btn_detail_move[0] = (Button) v.findViewById(R.id.btn_detail_move1);
                btn_detail_move[1] = (Button) v.findViewById(R.id.btn_detail_move2);
                btn_detail_move[2] = (Button) v.findViewById(R.id.btn_detail_move3);
                btn_detail_move[3] = (Button) v.findViewById(R.id.btn_detail_move4);

                for (int i = 0; i < 6; i++) {
                    // Bar and label ids are found by name, pb_stat1 to pb_stat6 and tv_stat1 to
                    // tv_stat6, through the outer adapter's ctx.
                    pb_stat[i] = (ProgressBar) v.findViewById(ctx.getResources().getIdentifier("pb_stat" + (i + 1), "id", ctx.getPackageName()));
                    tv_stat[i] = (TextView) v.findViewById(ctx.getResources().getIdentifier("tv_stat" + (i + 1), "id", ctx.getPackageName()));
                }
            }
        }
    }

}
