/*
 * Backs a spinner whose drop-down rows answer both tap and long press through one LCListener built
 * in the constructor. A tap sets the spinner's selection. A long press on most spinners looks up a
 * string resource named after the spinner and row, splits it on '@' and shows it in a dialog,
 * where four-part entries also offer toggling the pref_calc preference. The closed view only shows
 * text and takes no presses.
 */
package vt.ret.dp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vt.ret.dp.R;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import vt.ret.dp.interfac.LCListener;
import vt.ret.dp.view.LCSpinner;

public class LCSpinnerAdapter extends ArrayAdapter<String> {

	ViewHolder vh = null;
	LCListener listener = null;
	Context ctx = null;
	String[] list = null;
	String name = null;
	LayoutInflater inflater = null;

	public LCSpinnerAdapter(Context context, int resource, String[] objects, final LCSpinner spin, final String name) {
		super(context, resource, objects);

		ctx = context;
		list = objects;
		this.name = name;

		inflater = LayoutInflater.from(ctx);

		listener = new LCListener() {

			@Override
			public void onItemLongClicked(View v, int pos) {

				Dlog.d(name);
				// Names containing '_rank' and the name 'spin_iv' get no info dialog.
				if (name.contains("_rank") || name.equals("spin_iv")) {
					// 랭크, 개체 제외
				} else {
					// 일반 내역
					String resName = name + "_" + pos;
					// For a spinner named 'spin_x' and row 2 the lookup is 'spin_x_2'; every other
					// spinner needs such a string for each row, since a missing name gives id 0
					// and getString then throws.
					int resId = ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
					String[] info = ctx.getString(resId).split("@");

					String msg;
					// A four-part entry reads as title, effect, Strict ON note and Strict OFF
					// note, and only the note matching the current pref_calc value is shown; any
					// other entry needs at least two parts.
					if (info.length == 4) { // 효과 및 Strict모드 ON/OFF 특이사항 포함
						msg = "* 계산 시 효과 : \n" + info[1] + "\n\n";
						msg += (Pref.getBoolean(ctx, "pref_calc")) ? ("* Strict모드 ON 특이사항 : \n" + info[2])
								: ("* Strict모드 OFF 특이사항 : \n" + info[3]);
						msg += "\n\n";
						msg += (Pref.getBoolean(ctx, "pref_calc")) ? "* 현재 Strict모드 ON" : "* 현재 Strict모드 OFF";
						msg += " :\nStrict모드는 환경설정에서 설정 가능합니다.";
					} else {
						msg = "* 계산 시 효과 : \n" + info[1];
					}

					AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
					dlg.setTitle(info[0]);
					dlg.setMessage(msg);
					dlg.setNegativeButton(R.string.close, null);
					if (info.length == 4) {
						// The neutral button is labelled with the opposite mode and flips
						// pref_calc when pressed; the open dialog's text is not rebuilt.
						dlg.setNeutralButton(Pref.getBoolean(ctx, "pref_calc") ? "Strict모드 OFF" : "Strict모드 ON",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Pref.setBoolean(ctx, "pref_calc", !Pref.getBoolean(ctx, "pref_calc"));
									}
								});
					}
					dlg.show();
				}
			}

			@Override
			public void onItemClicked(View v, int pos) {

				spin.onDetachedFromWindow();
				spin.setSelection(pos);
			}
		};
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lcspinner, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_name.setText(list[position]);

		// Listeners are set on every bind, replacing those from the row a recycled view showed
		// before, so the captured position always matches the text shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onItemClicked(v, position);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (listener != null) {
					listener.onItemLongClicked(v, position);
				}

				// The long press is consumed, so the release does not also pick the row.
				return true;
			}
		});

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lcspinner, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_name.setText(list[position]);

		// Turning off click and long click keeps the selected-item view from taking presses meant
		// for the spinner.
		convertView.setClickable(false);
		convertView.setLongClickable(false);

		return convertView;
	}

	class ViewHolder {

		TextView tv_name;

		public ViewHolder(View v) {
			tv_name = (TextView) v.findViewById(R.id.tv_basic);
		}
	}
}
