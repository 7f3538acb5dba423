/*
 * Shows a list of forms, each row an icon loaded with Glide plus the form's comment text, reusing
 * row views through a holder kept as the view's tag.
 */
package vt.ret.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import vt.ret.dp.R;
import vt.ret.dp.vo.FormVO;

public class DexFormAdapter extends ArrayAdapter<FormVO> {
    List<FormVO> objects;
    Context ctx;
    LayoutInflater inflater;
    /**
     * Holds only the holder of the most recently bound row; getView reassigns it before each use.
     */
    FormListViewHolder vh;

    /**
     * The resource id goes only to the superclass; getView always inflates item_dex_form itself.
     */
    public DexFormAdapter(Context context, int resource, List<FormVO> objects) {
        super(context, resource, objects);
        this.objects = objects;
        ctx = context;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       if (convertView == null) {
           convertView = inflater.inflate(R.layout.item_dex_form, parent,false);

           vh = new FormListViewHolder();
           vh.img = (ImageView) convertView.findViewById(R.id.img_form);
           vh.tv = (TextView) convertView.findViewById(R.id.tv_form);

           convertView.setTag(vh);
       } else {
           vh = (FormListViewHolder) convertView.getTag();
       }

        FormVO form = objects.get(position);

        // Glide receives the icon as an Integer, which it loads as an Android resource id, so
        // getIcon must yield a drawable resource.
        Glide.with(ctx).load(Integer.valueOf(form.getIcon())).into(vh.img);

        vh.tv.setText(form.getComment());

       return convertView;
    }

    private class FormListViewHolder {
        protected ImageView img;
        protected TextView tv;
    }
}
