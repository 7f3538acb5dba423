/*
 * Backs an expandable list of eight fixed sections for one entry: comments, abilities, base stats,
 * type matchups, evolutions, capture data, locations and breeding. Sections backed by lists
 * (comments, types, evolutions, locations) have one child per list item. The other sections have a
 * single child whose data getChild builds from pkmData, as either a pipe-joined string or an int
 * array, and getChildView splits or casts it back. getChildType returns the group position, so the
 * list only hands a recycled view back to the same section, which is why each section stores its
 * holder under its own tag key. Tapping an ability name opens a dialog with text fetched from the
 * ABILITY table.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.Comm;
import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Utils;
import pokemon.db.DBMng;
import vt.ret.dp.view.PredicateLayout;
import vt.ret.dp.vo.CommLocVO;
import vt.ret.dp.vo.EvolutionVO;
import vt.ret.dp.vo.TypeVO;

/**
 * Each group position is one of the VIEW_ constants, so groupList must be ordered to match them.
 * Group content comes from pkmData fields or from the per-group lists.
 */
public class DexDetailAdapter extends BaseExpandableListAdapter {
    /**
     * These values are also returned by getChildType, so they must stay below the count from
     * getChildTypeCount.
     */
    public static final int VIEW_COMMENT = 0;
    public static final int VIEW_ABILITY = 1;
    public static final int VIEW_STAT = 2;
    public static final int VIEW_TYPE = 3;
    public static final int VIEW_EVOLUTION = 4;
    public static final int VIEW_CAPTURE = 5;
    public static final int VIEW_LOCATION = 6;
    public static final int VIEW_BREED = 7;

    Context ctx;
    List<String> groupList = null;
    /**
     * Row of columns for the shown entry; getChild reads named columns from it, such as ABILITY1
     * to ABILITY3, H to S and SUM, CAPTURE_RATE and EGG_GROUP1.
     */
    DataSet pkmData = null;
    List<CommLocVO> childCommList = null;
    List<CommLocVO> childLocList = null;
    List<EvolutionVO> childEvoList = null;
    List<TypeVO> childTypeList = null;
    LayoutInflater inflater = null;
    /**
     * Each field holds the holder last bound for its section; getChildView reassigns it before
     * every use, so it carries nothing between calls.
     */
    ChildCaptureViewHolder vh_cap;
    ChildAbilityViewHolder vh_ab;
    ChildBasicViewHolder vh_comm;
    ChildStatViewHolder vh_stat;
    ChildTypeViewHolder vh_type;
    ChildEvoViewHolder vh_evo;
    ChildBasicViewHolder vh_loc;
    ChildBreedViewHolder vh_breed;

    int childTypeCount;

    /**
     * pkmData and the four lists are later used without null checks, so callers pass empty lists
     * rather than null.
     */
    public DexDetailAdapter(Context ctx, List<String> groupList, DataSet pkmData,
                            List<CommLocVO> childCommList,List<CommLocVO> childLocList,
                            List<EvolutionVO> childEvoList, List<TypeVO> childTypeList) {
        this.ctx = ctx;
        this.pkmData = pkmData;
        this.groupList = groupList;
        this.childCommList = childCommList;
        this.childLocList = childLocList;
        this.childEvoList = childEvoList;
        this.childTypeList = childTypeList;
        inflater = LayoutInflater.from(ctx);
        // pkmData must hold FORM_AT. The value "Y" reports 9 child view types instead of 8,
        // while the eight groups only use types 0 to 7.
        childTypeCount = pkmData.get("FORM_AT").equals("Y") ? 9 : 8;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reassigned on every getGroupView call, like the child holder fields.
     */
    GroupViewHolder vh_g;
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_dex_group, parent,false);
            vh_g = new GroupViewHolder(convertView);
            convertView.setTag(vh_g);
        } else {
            vh_g = (GroupViewHolder) convertView.getTag();
        }
        vh_g.tv_basic.setText(getGroup(groupPosition));

        // Comm.getPkmColor maps the entry's COLOR value to a color resource id, which
        // ContextCompat.getColor resolves for the group title.
        vh_g.tv_basic.setTextColor(ContextCompat.getColor(ctx, Comm.getPkmColor(pkmData.get("COLOR"))));

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case VIEW_COMMENT:
                return childCommList.get(childPosition);
            case VIEW_ABILITY:
                // Empty second and third abilities become a single space so the joined string
                // always splits into three parts; String.split drops trailing empty strings, so
                // "X||" would give one part while "X| | " gives three.
                return pkmData.get("ABILITY1") + "|" +
                        (pkmData.get("ABILITY2").equals("") ? " " : pkmData.get("ABILITY2")) + "|" +
                        (pkmData.get("ABILITY3").equals("") ? " " : pkmData.get("ABILITY3"));
            case VIEW_STAT:
                // Seven values in fixed order, the six stats H, A, B, C, D, S and then SUM, which
                // getChildView reads at index 6.
                return new int[] {pkmData.getInt("H"),pkmData.getInt("A"),pkmData.getInt("B"),
                        pkmData.getInt("C"),pkmData.getInt("D"),pkmData.getInt("S"),pkmData.getInt("SUM")};
            case VIEW_TYPE:
                return childTypeList.get(childPosition);
            case VIEW_EVOLUTION:
                return childEvoList.get(childPosition);
            case VIEW_CAPTURE:
                // Three fields joined with pipes, read back as cap[0] to cap[2] in getChildView.
                return pkmData.get("CAPTURE_RATE")+"|"+pkmData.get("HAPPINESS")+"|"+pkmData.get("EFFORT_POINT");
            case VIEW_LOCATION:
                return childLocList.get(childPosition);
            case VIEW_BREED:
                // Six fields in the order MALE, FEMALE, EGG_GROUP1, EGG_GROUP2, HATCH_STEP,
                // LEVEL_100, read back by index as breed[0] to breed[5].
                return pkmData.get("MALE")+"|"+pkmData.get("FEMALE")+"|"+pkmData.get("EGG_GROUP1")+"|"+pkmData.get("EGG_GROUP2")
                        +"|"+pkmData.get("HATCH_STEP")+"|"+pkmData.get("LEVEL_100");
        }
        // Reached only for a group position outside the eight constants.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0; with hasStableIds returning false the list does not rely on
        // these ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each case inflates its layout only when convertView is null, otherwise reads its holder
        // back from the tag keyed by the section's R.id, and then fills the holder from getChild.
        switch (groupPosition) {
            case VIEW_COMMENT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_0_comment, parent, false);
                    vh_comm = new ChildBasicViewHolder(convertView);
                    convertView.setTag(R.id.COMMENT, vh_comm);
                } else {
                    vh_comm = (ChildBasicViewHolder) convertView.getTag(R.id.COMMENT);
                }
                CommLocVO comm = (CommLocVO) getChild(groupPosition,childPosition);
                vh_comm.tv_head.setText(comm.getVer());
                vh_comm.tv_text.setText(comm.getText());
                break;
            case VIEW_ABILITY:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_1_ability, parent, false);
                    vh_ab = new ChildAbilityViewHolder(convertView);
                    convertView.setTag(R.id.ABILITY, vh_ab);
                }else{
                    vh_ab = (ChildAbilityViewHolder) convertView.getTag(R.id.ABILITY);
                }

                // Each of the three parts is either a name or the single-space marker set in
                // getChild.
                String[] ab = getChild(groupPosition,childPosition).toString().split("\\|");
                for (int i=0;i<3;i++) {
                    // Blank slots get neither text nor a click listener on this bind.
                    if (!ab[i].equals(" ")) {
                        // Copied into a final local so the anonymous listener captures this slot's
                        // name rather than the loop index.
                        final String ability = ab[i];
                        vh_ab.tv_text[i].setText(Utils.fromHtml("<u><b>"+ab[i]+"</b></u>"));
                        vh_ab.tv_text[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // single quotes are doubled so the name stays a SQL literal
                                String sql = "SELECT CONTENT FROM ABILITY WHERE NAME_KOR = '"+ability.replace("'", "''")+"'";
                                // When selectQuery returns null no dialog is shown.
                                DataSet result = DBMng.selectQuery(ctx,sql, null);
                                if (result != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    builder.setTitle(ability);
                                    builder.setMessage(Utils.fromHtml(result.get("CONTENT")));
                                    builder.setNegativeButton(R.string.close,null);
                                    builder.create().show();
                                }
                            }
                        });
                    }
                }
                break;
            case VIEW_STAT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_2_stat, parent, false);
                    vh_stat = new ChildStatViewHolder(convertView);
                    convertView.setTag(R.id.STAT, vh_stat);
                }else{
                    vh_stat = (ChildStatViewHolder) convertView.getTag(R.id.STAT);
                }

                int[] stat = (int[]) getChild(groupPosition,childPosition);

                // Only the first six entries are drawn as bars; index 6 is the total shown below
                // them.
                for (int s=0;s<6;s++) {
                    int color;
                    // Picks a bar color by band: 150 and up, 120 to 149, 90 to 119, 60 to 89, 30
                    // to 59, and below 30. For example, a stat of 95 takes the 90 to 119 color and
                    // 45 takes the 30 to 59 one.
                    if (stat[s] >= 150) {
                        color = 0xFF00FFFF;
                    } else if (stat[s] >= 120 && stat[s] < 150) {
                        color = 0xFF00FFFF;
                    } else if (stat[s] >= 90 && stat[s] < 120) {
                        color = 0xFF00FF00;
                    } else if (stat[s] >= 60 && stat[s] < 90) {
                        color = 0xFFFFFF00;
                    } else if (stat[s] >= 30 && stat[s] < 60) {
                        color = Color.rgb(255,166,72);
                    } else {
                        color = 0xFFFF0000;
                    }

                    vh_stat.tv_stat[s].setText(String.valueOf(stat[s]));
                    // The stat is set directly as progress, so the bar fills against whatever
                    // maximum the layout's ProgressBar defines.
                    vh_stat.pb_stat[s].setProgress(stat[s]);
                    // SRC_IN tints the bar's progress drawable with the band color.
                    vh_stat.pb_stat[s].getProgressDrawable().setColorFilter(color,PorterDuff.Mode.SRC_IN);
                }
                vh_stat.tv_stat_sum.setText("▶ 종족값 합계 : "+stat[6]);
                break;
            case VIEW_TYPE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_3_type, parent, false);
                    vh_type = new ChildTypeViewHolder(convertView);
                    convertView.setTag(R.id.TYPE, vh_type);
                }else{
                    vh_type = (ChildTypeViewHolder) convertView.getTag(R.id.TYPE);
                }

                // Child positions 0 to 4 each stand for one multiplier (4, 2, 0.5, 0.25 and 0),
                // and each row shows only the type views whose chart value equals its own
                // multiplier.
                TypeVO type = (TypeVO) getChild(groupPosition,childPosition);
                vh_type.tv_head.setText(type.getHead());
                double[] typeChart = type.getType();
                // typeChart has one value per type and indexes tv_type, which holds 18 views, so
                // the chart must not be longer than 18.
                for (int idx=0;idx < typeChart.length;idx++) {
                    if (typeChart[idx] != 1) { // 등배는 보여주지 않는다
                        // Example: in row 1 a type with value 2 stays visible while one with 4 or
                        // 0.5 is hidden; since each value matches at most one multiplier, a type
                        // appears in at most one row.
                        if (childPosition == 0 && typeChart[idx] == 4) { // 4배
                            vh_type.tv_type[idx].setVisibility(View.VISIBLE);
                        } else if (childPosition == 1 && typeChart[idx] == 2) { // 2배
                            vh_type.tv_type[idx].setVisibility(View.VISIBLE);
                        } else if (childPosition == 2 && typeChart[idx] == 0.5) { // 0.5배
                            vh_type.tv_type[idx].setVisibility(View.VISIBLE);
                        } else if (childPosition == 3 && typeChart[idx] == 0.25) { // 0.25배
                            vh_type.tv_type[idx].setVisibility(View.VISIBLE);
                        } else if (childPosition == 4 && typeChart[idx] == 0) { // 무효
                            vh_type.tv_type[idx].setVisibility(View.VISIBLE);
                        } else { // 그 밖의 상황에서는 숨긴다
                            vh_type.tv_type[idx].setVisibility(View.GONE);
                        }
                    } else { // 등배는 보여주지 않는다
                        vh_type.tv_type[idx].setVisibility(View.GONE);
                    }
                }
                break;
            case VIEW_EVOLUTION : // 진화
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_5_evolution, parent, false);
                    vh_evo = new ChildEvoViewHolder(convertView);
                    convertView.setTag(R.id.EVOLUTION, vh_evo);
                } else {
                    vh_evo = (ChildEvoViewHolder) convertView.getTag(R.id.EVOLUTION);
                }
                EvolutionVO evo = (EvolutionVO) getChild(groupPosition,childPosition);
                // Glide receives the evolution id as an Integer, which it loads as a drawable
                // resource id.
                Glide.with(ctx).load(Integer.valueOf(evo.getId())).into(vh_evo.img_icon);
                vh_evo.tv_name.setText(evo.getName());
                vh_evo.tv_method.setText(evo.getMethod());
                break;
            case VIEW_CAPTURE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_6_capture, parent, false);
                    vh_cap = new ChildCaptureViewHolder(convertView);
                    convertView.setTag(R.id.CAPTURE, vh_cap);
                }else{
                    vh_cap = (ChildCaptureViewHolder) convertView.getTag(R.id.CAPTURE);
                }

                String[] cap = getChild(groupPosition,childPosition).toString().split("\\|");
                vh_cap.tv_text0.setText(cap[0]);
                vh_cap.tv_text1.setText(cap[1]);
                // Strips every "@", turns each comma into " / " and replaces every H, A, B, C, D
                // and S with a label, H becoming "HP"; for example "@A2,S1" becomes "공격2 / 스핏1".
                vh_cap.tv_text2.setText(cap[2].replaceAll("@","")
                        .replaceAll(",", " / ").replace("H","HP")
                        .replace("A","공격").replace("B","방어")
                        .replace("C","특공").replace("D","특방")
                        .replace("S","스핏"));
                break;
            case VIEW_LOCATION:
                if (convertView == null) {
                    // Location rows reuse the comment layout and ChildBasicViewHolder but store
                    // the holder under R.id.LOCATION.
                    convertView = inflater.inflate(R.layout.item_dex_child_0_comment, parent, false);
                    vh_loc = new ChildBasicViewHolder(convertView);
                    convertView.setTag(R.id.LOCATION, vh_loc);
                } else {
                    vh_loc = (ChildBasicViewHolder) convertView.getTag(R.id.LOCATION);
                }
                CommLocVO loc = (CommLocVO) getChild(groupPosition,childPosition);
                vh_loc.tv_head.setText(loc.getVer());
                vh_loc.tv_text.setText(loc.getText());
                break;
            case VIEW_BREED:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dex_child_8_breed, parent, false);
                    vh_breed = new ChildBreedViewHolder(convertView);
                    convertView.setTag(R.id.BREED, vh_breed);
                }else{
                    vh_breed = (ChildBreedViewHolder) convertView.getTag(R.id.BREED);
                }

                String[] breed = getChild(groupPosition,childPosition).toString().split("\\|");
                // An empty MALE value shows a single placeholder label; otherwise both ratios are
                // shown, female (breed[1]) first and then male (breed[0]).
                vh_breed.tv_text0.setText(breed[0].equals("") ||  breed[0] == null ?
                        "무성" : "♀ : "+breed[1]+" / ♂ : "+breed[0]);
                // An empty first egg group shows a placeholder; otherwise the first group is
                // shown, followed by " / " and the second group only when the second is non-empty.
                vh_breed.tv_text1.setText(breed[2].equals("") ||  breed[2] == null ?
                        "알미발견" : breed[2]+(breed[3].equals("") ||  breed[3] == null ? "" : " / "+breed[3]));
                // Hatch steps and the level-100 value are formatted through Utils.plusComma.
                vh_breed.tv_text2.setText(Utils.plusComma(breed[4]));
                vh_breed.tv_text3.setText(Utils.plusComma(breed[5]));
                break;

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case VIEW_COMMENT:
                return childCommList.size();
            case VIEW_TYPE:
                return childTypeList.size();
            case VIEW_EVOLUTION:
                return childEvoList.size();
            case VIEW_LOCATION:
                return childLocList.size();
        }

        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; any interaction comes from listeners set on views inside
        // them, such as the ability names.
        return false;
    }

    class GroupViewHolder {
        TextView tv_basic;

        public GroupViewHolder(View v) {
            tv_basic = (TextView) v.findViewById(R.id.tv_basic);
        }
    }

    class ChildBasicViewHolder {
        TextView tv_head, tv_text;

        public ChildBasicViewHolder(View v) {
            tv_head = (TextView) v.findViewById(R.id.tv_head);
            tv_text = (TextView) v.findViewById(R.id.tv_text);
        }
    }

    class ChildAbilityViewHolder {
        /**
         * Three slots, matching the three parts of the ability string from getChild.
         */
        TextView[] tv_text = new TextView[3];

        public ChildAbilityViewHolder(View v) {
            tv_text[0] = (TextView) v.findViewById(R.id.tv_text0);
            tv_text[1] = (TextView) v.findViewById(R.id.tv_text1);
            tv_text[2] = (TextView) v.findViewById(R.id.tv_text2);
        }
    }

    class ChildStatViewHolder {
        TextView[] tv_stat = new TextView[6];
        ProgressBar[] pb_stat = new ProgressBar[6];
        TextView tv_stat_sum;

        public ChildStatViewHolder(View v) {
            tv_stat_sum = (TextView) v.findViewById(R.id.tv_stat_sum);

            // Views are found by the names tv_stat1 to tv_stat6 and pb_stat1 to pb_stat6 through
            // getIdentifier, so the stat layout must define ids with exactly those names;
            // getIdentifier returns 0 for a missing name.
            for (int i=0;i<6;i++) {
                tv_stat[i] = (TextView) v.findViewById(
                        ctx.getResources().getIdentifier("tv_stat"+(i+1),"id",ctx.getPackageName()));
                pb_stat[i] = (ProgressBar) v.findViewById(
                        ctx.getResources().getIdentifier("pb_stat"+(i+1),"id",ctx.getPackageName()));
                // Bars start empty; getChildView sets the real values on bind.
                pb_stat[i].setProgress(0);
            }
        }
    }

    class ChildTypeViewHolder {
        TextView tv_head;
        TextView[] tv_type = new TextView[18];
        PredicateLayout ly_type;

        public ChildTypeViewHolder(View v) {
            tv_head = (TextView) v.findViewById(R.id.tv_head);
            ly_type = (PredicateLayout) v.findViewById(R.id.ly_type);
            // Looks up tv_type_0 to tv_type_17 by name, one text view per type index in the chart.
            for (int i = 0 ; i < 18 ; i++)
                tv_type[i] = (TextView) v.findViewById(
                        ctx.getResources().getIdentifier("tv_type_"+i,"id",ctx.getPackageName()));
        }
    }

    class ChildEvoViewHolder {
        ImageView img_icon;
        TextView tv_name,tv_method;

        public ChildEvoViewHolder(View v) {
            img_icon = (ImageView) v.findViewById(R.id.img_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_method = (TextView) v.findViewById(R.id.tv_method);
        }
    }

    class ChildCaptureViewHolder {
        TextView tv_text0, tv_text1, tv_text2;

        public ChildCaptureViewHolder(View v) {
            tv_text0 = (TextView) v.findViewById(R.id.tv_text0);
            tv_text1 = (TextView) v.findViewById(R.id.tv_text1);
            tv_text2 = (TextView) v.findViewById(R.id.tv_text2);
        }
    }

    class ChildBreedViewHolder {
        TextView tv_text0, tv_text1, tv_text2, tv_text3;

        public ChildBreedViewHolder(View v) {
            tv_text0 = (TextView) v.findViewById(R.id.tv_text0);
            tv_text1 = (TextView) v.findViewById(R.id.tv_text1);
            tv_text2 = (TextView) v.findViewById(R.id.tv_text2);
            tv_text3 = (TextView) v.findViewById(R.id.tv_text3);
        }
    }

    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Each section is its own view type, so a convertView passed to getChildView always came
        // from the same section and its tag cast matches; group positions run 0 to 7, within the 8
        // or 9 types reported.
        return groupPosition;
    }
}
