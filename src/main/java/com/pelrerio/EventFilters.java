package com.pelrerio;

import android.content.Context;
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
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.widgets.SliderWithLabel;
import com.eldavio.widget.widgets.ToggleOption;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EventFilters extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Application context, set first in onCreate and used for fonts and for every
     * Configuration.getInstance call.
     */
    Context context;
    /**
     * Reused by onClick for each upgrade link, so it holds only the most recent view intent.
     */
    Intent intent;
    private SliderWithLabel sliderEvents;
    private ToggleOption toggleShowAllDay;
    private ToggleOption toggleFixAllDay;
    private ToggleOption toggleShowWeekNumbers;
    private ToggleOption togglePastEvents;
    private ToggleOption toggleStrikethroughPastEvents;
    /**
     * Ad unit and test device ids passed to the banner's AdView and AdRequest in createBanners.
     */
    private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String BOTTOM_BANNER_ID = "YOUR_BOTTOM_BANNER_AD_UNIT_ID";
    private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView bottomBanner;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.eventfilters);
        View someView = findViewById(R.id.root);
        // getRootView returns the top view of the window's hierarchy, so the white background
        // covers the whole window and not only the layout's root.
        View root = someView.getRootView();
        root.setBackgroundColor(getResources().getColor(android.R.color.white));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvoptions = (TextView) findViewById(R.id.tv_options);
        RelativeLayout relheadingoptionsfilters = (RelativeLayout) findViewById(R.id.rel_heading_optionsfilters);
        // Only the options heading strip gets the light grey background; the rest stays white from
        // the step above.
        relheadingoptionsfilters.setBackgroundColor(Color.parseColor("#EEEEEE"));
        tvoptions.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        setSupportActionBar(toolbar);
        TextView tvtitle = (TextView) findViewById(R.id.tv_title);
        tvtitle.setText("Event Filters");
        tvtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button matches the back key: the screen is closed and the
                // controls' values are saved.
                finish();
                saveconfiguration();
            }
        });
        getcontrols();
        createBanners();
    }

    /**
     * Binds each control and sets its starting state from the stored configuration;
     * saveconfiguration reads these same fields, so it depends on this having run. The four
     * upgrade labels are routed to this activity's onClick.
     */
    public void getcontrols()
    {
        sliderEvents = (SliderWithLabel) findViewById(R.id.sliderEvents);
        sliderEvents.setCurrent(Configuration.getInstance(context).getEventsInterval(ConfigurationActivity.widgetId));

        toggleShowAllDay = (ToggleOption) findViewById(R.id.toggleShowAllDay);
        toggleShowAllDay.setOn(Configuration.getInstance(context).isAllDayShowEvents(ConfigurationActivity.widgetId));

        toggleFixAllDay = (ToggleOption) findViewById(R.id.toggleFixAllDay);
        toggleFixAllDay.setOn(Configuration.getInstance(context).isAllDayFixEvents(ConfigurationActivity.widgetId));

        toggleShowWeekNumbers = (ToggleOption) findViewById(R.id.toggleShowWeekNumbers);
        toggleShowWeekNumbers.setOn(Configuration.getInstance(context).isShowWeekNumbers(ConfigurationActivity.widgetId));

        togglePastEvents = (ToggleOption) findViewById(R.id.toggleShowPastEvents);
        togglePastEvents.setOn(Configuration.getInstance(context).isPastEvents(ConfigurationActivity.widgetId));

        toggleStrikethroughPastEvents = (ToggleOption) findViewById(R.id.toggleStrikethroughPastEvents);
        toggleStrikethroughPastEvents.setOn(Configuration.getInstance(context).isStrikethroughPastEvents(ConfigurationActivity.widgetId));

        TextView tvupgrade1=(TextView)findViewById(R.id.tv_upgrade1);
        TextView tvupgrade2=(TextView)findViewById(R.id.tv_upgrade2);
        TextView tvupgrade3=(TextView)findViewById(R.id.tv_upgrade3);
        TextView tvupgrade4=(TextView)findViewById(R.id.tv_upgrade4);
        tvupgrade1.setOnClickListener(this);
        tvupgrade2.setOnClickListener(this);
        tvupgrade3.setOnClickListener(this);
        tvupgrade4.setOnClickListener(this);

    }

    /**
     * Writes the six control values back through the matching Configuration setters, one per
     * setting, all keyed by the same widgetId.
     */
    public void saveconfiguration()
    {
        Configuration.getInstance(context).setEventsInterval(sliderEvents.getCurrent(), ConfigurationActivity.widgetId);

        Configuration.getInstance(context).setAllDayShowEvents(toggleShowAllDay.isOn(), ConfigurationActivity.widgetId);

        Configuration.getInstance(context).setAllDayFixEvents(toggleFixAllDay.isOn(), ConfigurationActivity.widgetId);

        Configuration.getInstance(context).setShowWeekNumbers(toggleShowWeekNumbers.isOn(), ConfigurationActivity.widgetId);

        Configuration.getInstance(context).setPastEvents(togglePastEvents.isOn(), ConfigurationActivity.widgetId);

        Configuration.getInstance(context).setStrikethroughPastEvents(toggleStrikethroughPastEvents.isOn(), ConfigurationActivity.widgetId);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Saving follows the default back handling, in the same order as the toolbar navigation.
        saveconfiguration();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tv_upgrade1:
                intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
                startActivity(intent);
                break;
            case R.id.tv_upgrade2:
                intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
                startActivity(intent);
                break;
            case R.id.tv_upgrade3:
                intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
                startActivity(intent);
                break;
            case R.id.tv_upgrade4:
                intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
                startActivity(intent);
                break;

            default:
                break;
        }

    }
    /**
     * Builds a standard-size banner AdView in code, adds it to the bottomBanner layout, and loads
     * an ad with the emulator and TEST_DEVICE_ID registered as test devices.
     */
    private void createBanners() {

        // The banner is kept in a field so that onDestroy can release it.
        bottomBanner = new AdView(this);
        bottomBanner.setAdSize(AdSize.BANNER);
        bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);

        LinearLayout bottomBannerLayout = (LinearLayout) findViewById(R.id.bottomBanner);
        bottomBannerLayout.addView(bottomBanner);

        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(TEST_DEVICE_ID).build();

        bottomBanner.loadAd(bottomBannerAdRequest);
    }

    @Override
    protected void onDestroy() {
        // The banner lets go of its resources and of this screen.
        bottomBanner.destroy();
        super.onDestroy();
    }
}
