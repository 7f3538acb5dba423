package vt.ret.dp.common;

import android.app.Activity;
import android.widget.Toast;

/**
 * Takes every back press: the first shows a toast, a second within two seconds finishes the
 * activity.
 */
public class BackPressCloseHandler {

    private long backKeyPressedTime = 0;
    private Activity activity;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, "뒤로 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
