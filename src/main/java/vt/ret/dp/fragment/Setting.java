/*
 * Settings screen built from the setting XML resource. onCreate loads the preference hierarchy,
 * and onCreateView then wires two handlers onto it. A long press on the checkbox keyed "pref_calc"
 * opens an explanatory dialog, and a click on "pref_license" opens LicenseActivity. getInstance
 * hands out one shared instance kept in a static field.
 */
package vt.ret.dp.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import vt.ret.dp.R;
import vt.ret.dp.activity.LicenseActivity;

public class Setting extends PreferenceFragment {

    /**
     * Shared instance: created on the first getInstance call and reused after that.
     */
    private static Setting instance;

    /**
     * Creates the fragment lazily, so every call after the first returns the same object.
     */
    public static Setting getInstance() {
        if (instance == null)
            instance = new Setting();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The superclass builds the layout that holds the preference list, so the list can be
        // looked up by the framework id android.R.id.list.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            View listView = v.findViewById(android.R.id.list);
            // The instanceof test also skips a null lookup, so the listener is attached only when
            // a real ListView exists.
            if (listView instanceof ListView) {
                ListView lv = (ListView) listView;
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The adapter's items are the Preference objects themselves, so item i is
                        // the preference shown in row i.
                        Object item = adapterView.getAdapter().getItem(i);
                        // Only the checkbox with key "pref_calc" gets the explanation dialog; any
                        // other row falls through to the default long-press handling.
                        if (item instanceof CheckBoxPreference && ((CheckBoxPreference) item).getKey().equals("pref_calc")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Strict 모드란");
                            builder.setMessage("이 설정이 체크되어 있을 경우(ON),\n" +
                                    "데미지 보정이 상황에 맞아야 적용됩니다.\n\n" +
                                    "예를 들어 특성을 단단한발톱으로 설정했을 경우, 접촉기인 코멧펀치의 위력은 상승하지만 비접촉기인 바늘미사일의 위력에는 영향이 없습니다.\n\n\n" +
                                    "이 설정이 체크해제되어 있을 경우(OFF), 데미지 보정이 무조건 적용됩니다.\n\n" +
                                    "예를 들어 기타설정으로 화상을 체크했을 경우, 물리공격의 위력만 반감되어야 정상이지만 특수공격의 위력도 반감됩니다.\n\n" +
                                    "단, 필드/날씨/오라는 이 옵션과 관계없이 상황에 맞아야만 적용됩니다."
                            );
                            builder.setNegativeButton(R.string.ok, null);
                            builder.show();

                            // Returning true consumes the long press so no further handling runs
                            // for it; false lets the list treat it as usual.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        // The lookup succeeds here because onCreate has already added the preferences before the
        // fragment creates its view.
        Preference pr_license = findPreference("pref_license");
        if (pr_license != null) {
            pr_license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), LicenseActivity.class));
                    // Returning false leaves the preference's normal click handling in place after
                    // the activity is started.
                    return false;
                }
            });
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
    }
}
