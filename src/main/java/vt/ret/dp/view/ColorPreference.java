/*
 * Theme chooser that swaps the plain list of a ListPreference dialog for custom rows, each with an
 * image, the entry label and a radio button. Each time the dialog is prepared, the entries are
 * re-read and the shared radio-button list is cleared. Rows then add their buttons to that list as
 * they are created. Picking a row or its button unchecks the other buttons, writes "pref_theme" to
 * the default SharedPreferences, commits it and dismisses the dialog.
 */
package vt.ret.dp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import vt.ret.dp.R;

public class ColorPreference extends ListPreference {

    Context ctx;
    SharedPreferences pref;
    /**
     * A single editor is created once and reused for every commit this preference makes.
     */
    SharedPreferences.Editor edit;

    CharSequence[] entries;
    CharSequence[] entryValues;
    LayoutInflater inflater;
    /**
     * Radio buttons of the rows built for the current dialog. Each button's id equals its row
     * position, which is how the listeners map a button back to its entry.
     */
    ArrayList<RadioButton> rb_list;

    /**
     * ViewHolder indexes this by row position, so it needs one image per entry.
     */
    private final int[] entryImgId = {R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher};

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        inflater = LayoutInflater.from(ctx);
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        edit = pref.edit();
        rb_list = new ArrayList<>();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        entries = getEntries();
        entryValues = getEntryValues();
        // Clearing drops the buttons from an earlier showing, so the toggling loops only touch
        // rows of the dialog now being built.
        rb_list.clear();

        // Precondition: labels and values must both exist and pair up one to one, because rows
        // index both arrays by the same position.
        if ( entries == null || entryValues == null || entries.length != entryValues.length )
            throw new IllegalStateException("error");

        // Selection is handled by the listeners each row installs in getView and ViewHolder, not
        // by this dialog-level callback.
        builder.setAdapter(new ColorPreferenceAdapter(ctx), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        super.onPrepareDialogBuilder(builder);
    }

    private class ColorPreferenceAdapter extends BaseAdapter {

        public ColorPreferenceAdapter(Context ctx) {
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int i) {
            // The item for a row is simply its position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are built and bound only when no recycled view is passed in. A recycled view is
            // returned as it is, keeping the position it was created for.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.preference_color, parent, false);
                convertView.setTag(new ViewHolder(convertView, position));
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the button whose id equals this row's position and unchecks the
                        // rest. Checking a button that was unchecked also fires that button's
                        // change listener, which saves and dismisses too.
                        for( RadioButton rb : rb_list ) {
                            if( rb.getId() != position ) {
                                rb.setChecked(false);
                            } else {
                                rb.setChecked(true);
                            }
                        }
                        // Stores the entry value string as it is under "pref_theme".
                        edit.putString("pref_theme", (String) entryValues[position]);
                        edit.commit();
                        getDialog().dismiss();
                    }
                });
            }
            return convertView;
        }

    }

    class ViewHolder {

        protected ImageView img_color;
        protected TextView tv_color;
        protected RadioButton rb_color;

        ViewHolder(View convertView, int position) {

            img_color = (ImageView) convertView.findViewById(R.id.img_color);
            img_color.setImageResource(entryImgId[position]);

            tv_color = (TextView) convertView.findViewById(R.id.tv_color);
            tv_color.setText(entries[position]);


            rb_color = (RadioButton) convertView.findViewById(R.id.rb_color);
            rb_color.setId(position);

            // The stored theme defaults to "0", so with nothing saved yet the first row starts
            // checked.
            if( position == Integer.parseInt(pref.getString("pref_theme", "0")) ) {
                rb_color.setChecked(true);
            }

            // Registered before the listener is attached, so the initial checked state set above
            // triggers no save or dismiss.
            rb_list.add(rb_color);

            rb_color.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking the other buttons fires their listeners with isChecked false,
                        // which do nothing.
                        for( RadioButton other : rb_list ) {
                            if( other == buttonView ) continue;
                            other.setChecked(false);
                        }

                        int checkedIndex = buttonView.getId();
                        // Entry values must be integer strings. For example, "2" parses to 2 and
                        // is stored as "2", while a non-numeric value throws
                        // NumberFormatException.
                        int theme_num = Integer.parseInt((String) entryValues[checkedIndex]);

                        edit.putString("pref_theme", String.valueOf(theme_num));
                        edit.commit();
                        getDialog().dismiss();
                    }
                }
            });
        }
    }
}
