/*
 * Shows a fixed licence screen: after theming, it inflates the layout and sets up a toolbar in the
 * app's primary colour, with a title and an up arrow that closes the activity.
 */
package vt.ret.dp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import vt.ret.dp.R;
import vt.ret.dp.common.Utils;

/**
 * Shows the licences of the libraries the app ships (R.string.license_text).
 */
public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTheme(this, getWindow());
        setContentView(R.layout.activity_license);

        // The toolbar colours are set in code from Utils, so the bar follows the current primary
        // colour rather than a colour fixed in the layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Utils.getColor(this, Utils.primaryColor));
        toolbar.setTitleTextColor(Utils.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.pref_license_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, and every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
