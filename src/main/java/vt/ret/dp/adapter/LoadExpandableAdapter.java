/*
 * Backs an expandable list where each group is a header string and each child is a DataSet record.
 * The child lists run parallel to the groups, so childList entry i holds the children of groupList
 * entry i. Group and child rows both inflate item_basic and keep its TextView in a ViewHolder
 * stored as the view tag. Groups use 16sp text with an arrow icon picked by expansion state.
 * Children use 13sp and show either an EMPTY message or a name, level and six EV values.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.common.DataSet;

public class LoadExpandableAdapter extends BaseExpandableListAdapter {
    Context ctx;
    LayoutInflater inflater;
    List<String> groupList;
    /**
     * Needs one inner list per group, at the same index as in groupList; getChildrenCount and
     * getChild both index it by group position.
     */
    ArrayList<List<DataSet>> childList;

    public LoadExpandableAdapter(Context ctx, List<String> groupList, ArrayList<List<DataSet>> childList) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.groupList = groupList;
        this.childList = childList;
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
     * Shared field reassigned by every getGroupView and getChildView call, so it only holds the
     * holder of the row being bound at that moment.
     */
    ViewHolder vh;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_basic, parent, false);
            vh.tv_text = (TextView) convertView.findViewById(R.id.tv_basic);
            vh.tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            convertView.setTag(vh);
        } else {
            // Recycled row: the holder set at creation is reused instead of calling findViewById
            // again.
            vh = (ViewHolder) convertView.getTag();
        }

        if (isExpanded) {
            vh.tv_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_black_24dp,
                    0, 0, 0);
        } else {
            vh.tv_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp,
                    0, 0, 0);
        }
        vh.tv_text.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public DataSet getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_basic, parent, false);
            vh.tv_text = (TextView) convertView.findViewById(R.id.tv_basic);
            vh.tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DataSet child = getChild(groupPosition, childPosition);

        // A non-empty EMPTY value marks a placeholder child whose text is shown as it is; if get
        // returned null here, equals would throw.
        if (!child.get("EMPTY").equals("")) {
            vh.tv_text.setText(child.get("EMPTY"));
        } else {
            // Builds two lines, for example a name X at level 50 with EVs 252/0/4/0/0/252 gives "X
            // (LV 50)" then "- 노력치 : H252 / A0 / B4 / C0 / D0 / S252".
            String strInfo = child.get("PKM_NAME") + " (LV " + child.get("PKM_LEVEL") + ")" + "\n";
            strInfo += "- 노력치 : H" + child.get("PKM_EV_HP") + " / A" + child.get("PKM_EV_ATK") + " / B" + child.get("PKM_EV_DEF") + " / C" + child.get("PKM_EV_SATK") + " / D" + child.get("PKM_EV_SDEF") + " / S" + child.get("PKM_EV_SPD");
            vh.tv_text.setText(strInfo);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView tv_text;
    }
}
