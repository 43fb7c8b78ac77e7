/*
 * Builds the "More" menu screen, with rows for backup, restore, rating the app and help. It also
 * shows a banner ad. onCreate sets up the toolbar and header panels. It then fills the view
 * fields, attaches one click listener per row, and loads the banner. Backup and restore act on the
 * widget id held statically by ConfigurationActivity. The banner is created in onCreate and
 * released in onDestroy.
 */
package com.Pelvitix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.ConfigurationBackupRestore;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class More extends AppCompatActivity {
    LinearLayout LLbackup, LLhelp, LLrate, LLrestore;
    TextView tvbackandrestore, tvbackupheading, tvbackuphint;
    TextView tvrestore, tvrestorehint;
    TextView tvhelpandsupport, tvratetheapp, tvratetheapphint, tvhelpandcontact;

    private AdView bottomBanner;
    private InterstitialAd interstitial;
    /**
     * These ad unit and test device ids are passed to the ad views. The interstitial id has no use
     * in the code shown.
     */
    private static final String BOTTOM_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT_ID";
    private static final String INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID";
    private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        View someView = findViewById(R.id.root);
        View root = someView.getRootView();
        root.setBackgroundColor(getResources().getColor(android.R.color.white));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvtitle = (TextView) findViewById(R.id.tv_title);
        RelativeLayout relbackupandrestore = (RelativeLayout) findViewById(R.id.rel_backupandrestore);
        RelativeLayout relhelpandsupport = (RelativeLayout) findViewById(R.id.rel_helpandsupport);
        // The two section header panels get a light grey fill so they stand apart from the white
        // rows.
        relbackupandrestore.setBackgroundColor(Color.parseColor("#EEEEEE"));
        relhelpandsupport.setBackgroundColor(Color.parseColor("#EEEEEE"));
        tvtitle.setText("More");
        tvtitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getcontrols must run first. The four click setup methods read the LinearLayout fields it
        // assigns and would throw NullPointerException on null fields.
        getcontrols();
        Backupclick();
        Restoreclick();
        RateAppclick();
        Helpcontactclick();
        // The banner is built last, after the layout and its bottomBanner container exist.
        createBanners();
    }

    public void getcontrols() {
        LLbackup = (LinearLayout) findViewById(R.id.ll_backup);
        LLrestore = (LinearLayout) findViewById(R.id.ll_restore);
        LLrate = (LinearLayout) findViewById(R.id.ll_rateapp);
        LLhelp = (LinearLayout) findViewById(R.id.ll_helpcontact);
        tvbackandrestore = (TextView) findViewById(R.id.tv_backandrestore);
        tvbackupheading = (TextView) findViewById(R.id.tv_backupheading);
        tvbackuphint = (TextView) findViewById(R.id.tv_backuphint);
        tvrestore = (TextView) findViewById(R.id.tv_restoreheading);
        tvrestorehint = (TextView) findViewById(R.id.tv_restorehint);
        tvhelpandsupport = (TextView) findViewById(R.id.tv_helpaandsupport);
        tvratetheapp = (TextView) findViewById(R.id.tv_ratethisappheading);
        tvratetheapphint = (TextView) findViewById(R.id.tv_ratethisapphint);
        tvhelpandcontact = (TextView) findViewById(R.id.tv_helpandcontact);
        // Only headings get the Medium font. The three hint views keep the default font and are
        // greyed below instead.
        tvbackandrestore.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvbackupheading.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvrestore.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvhelpandsupport.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvratetheapp.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvhelpandcontact.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvbackuphint.setTextColor(Color.GRAY);
        tvrestorehint.setTextColor(Color.GRAY);
        tvratetheapphint.setTextColor(Color.GRAY);
    }


    public void Backupclick() {
        LLbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This saves the settings of the widget currently held in
                // ConfigurationActivity.widgetId. If no widget was configured in this process,
                // whatever value that static field holds is used.
                ConfigurationBackupRestore.getInstance(More.this).backup(ConfigurationActivity.widgetId);
            }
        });
    }

    public void Restoreclick() {
        LLrestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigurationBackupRestore.getInstance(More.this).restore(ConfigurationActivity.widgetId);
                // recreate runs onCreate again, so the screen is rebuilt after the restored
                // configuration is applied.
                More.this.recreate();
            }
        });
    }

    public void RateAppclick() {
        LLrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme asks an installed store app to open the listing for the
                // package com.eldavio.widget.
                intent.setData(Uri.parse("market://details?id=com.eldavio.widget"));
                try {
                    More.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens the store link.
                    Utilities.handleException(e, More.this);
                }
            }
        });
    }

    public void Helpcontactclick() {
        LLhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is an explicit intent, so it always opens the Helpandcontact screen on top
                // of this one. Its back arrow returns here.
                Intent intent = new Intent(More.this, Helpandcontact.class);
                More.this.startActivity(intent);

            }
        });
    }

    private void createBanners() {
        // The banner is created in code rather than in the layout. It is then added to the
        // bottomBanner container, which must be a LinearLayout in R.layout.more.
        bottomBanner = new AdView(this);
        bottomBanner.setAdSize(AdSize.BANNER);
        bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);
        LinearLayout bottomBannerLayout = (LinearLayout) findViewById(R.id.bottomBanner);
        bottomBannerLayout.addView(bottomBanner);
        // Requests from the emulator and from the device matching TEST_DEVICE_ID are marked as
        // test traffic, so those devices get test ads.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(TEST_DEVICE_ID)
                .build();
        bottomBanner.loadAd(bottomBannerAdRequest);
    }

    @Override
    protected void onDestroy() {
        // The banner lets go of its resources and of this screen.
        bottomBanner.destroy();
        // The banner is destroyed before the superclass teardown, while the activity is still
        // intact.
        super.onDestroy();
    }
}
