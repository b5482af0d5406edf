package com.solsavel.samply_djsampler;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingStandIn;

/**
 * Chooses a sample for a pad from two tabs, "Local" and "Cloud". The chosen file's path comes
 * back to MainActivity as "answer" and its title as "name".
 */
public class ActivitySampleLoad extends AutoOrientationActivity implements ActionBar.TabListener {

    ProgressDialog downloadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText("Local").setTag(new TabLocalSamples()).setTabListener(this));
        bar.addTab(bar.newTab().setText("Cloud").setTag(new TabCloudSamples()).setTabListener(this));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment fragment = (Fragment) tab.getTag();
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(android.R.id.content, fragment);
        }
        fragment.setUserVisibleHint(true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.hide((Fragment) tab.getTag());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is FolderView, started from the local tab: its file goes to the pad.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Intent sample = new Intent();
            sample.putExtra("answer", data.getStringExtra("path"));
            sample.putExtra("name", data.getStringExtra("name"));
            setResult(RESULT_OK, sample);
            finish();
        }
    }

    /**
     * Shows the progress of a cloud sample's download.
     */
    public void updateDownloadingDialog(int percent) {
        if (downloadingDialog == null) {
            downloadingDialog = new ProgressDialog(this);
            downloadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadingDialog.setMessage("Downloading sample...");
            downloadingDialog.setMax(100);
        }
        if (!downloadingDialog.isShowing()) downloadingDialog.show();
        downloadingDialog.setProgress(percent);
    }

    /**
     * Offers to remove the ads. A completed purchase sets "remove" in the "inApp" preferences.
     */
    public void offerRemovalOfAds() {
        new MaterialDialog.Builder(this).title("Remove ads").content("Enjoying Samply? Remove the ads for good.")
                .positiveText("REMOVE ADS").negativeText("NO, THANKS")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (BillingStandIn.purchase(ActivitySampleLoad.this, "remove_ads")) {
                            getSharedPreferences("inApp", MODE_PRIVATE).edit().putBoolean("remove", true).commit();
                            Toast.makeText(ActivitySampleLoad.this, "Ads removed. Thank you!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivitySampleLoad.this, "The purchase did not complete.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }
}
