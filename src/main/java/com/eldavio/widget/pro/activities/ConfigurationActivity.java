/*
 * Configuration screen a widget host opens for one widget: it shows a toolbar, a list of five
 * settings entries, an upgrade link to the store page and a bottom banner ad. The result starts as
 * cancelled and becomes OK, with the widget id, only when the back button runs
 * finishAndUpdateWidget, which also broadcasts an update to the widget's provider and restarts the
 * alarm service. The widget id and result intent are public static fields, so every reader sees
 * the values from the most recent onCreate.
 */
package com.eldavio.widget.pro.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.providers.AbstractWidgetProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import model_quicksettings_home.ToolbarModel;

import sylaRex.QuicksettingsListRecyclerView_home;

import utils.CommonMethods;

public class ConfigurationActivity extends AppCompatActivity implements QuicksettingsListRecyclerView_home.ProductViewListener{

    //admob
    /**
     * The loaded banner ad that's shown at the bottom of the screen.
     */
    private AdView bottomBanner;
    /**
     * The interstitial ad.
     */
    private InterstitialAd interstitial;
    /**
     * The device ID of the device that receives test ads.
     */
    private static final String TEST_DEVICE_ID = "0000000000000000";
    /**
     * Admob interstitial id
     */
    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001";
    /**
     *  Admob banner id
     */
    private static final String BOTTOM_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Set in onCreate from the launching intent; static, so one value is shared by every instance.
     */
    public static int widgetId;
    /**
     * Store page link opened by the upgrade row here and by RateDialog.
     */
    public final static String MARKET_URL = "market://details?id=com.eldavio.widget.pro";
    public static Intent resultValue;
    ToolbarModel obj;
    private List<ToolbarModel> mProductList = new ArrayList<>();
    QuicksettingsListRecyclerView_home mRecyclerAdapter;
    /**
     * List View
     */
    RecyclerView mRecyclerView;
    /**
     * Intents
     */
    Intent intent;
    /**
     * Layout Managers
     */
    LinearLayoutManager llm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        //Return Result canceled
        setResult(RESULT_CANCELED);
        // Cancelled is the default result, so leaving the screen any way other than back tells the
        // widget host that setup was not completed.
        resultValue = new Intent();
        setResult(RESULT_CANCELED, resultValue);

        // Get widget id from launcher
        widgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        setContentView(R.layout.activity_main);

        // Paints the window's root view white, behind the whole layout.
        View someView = findViewById(R.id.root);
        View root = someView.getRootView();
        root.setBackgroundColor(getResources().getColor(android.R.color.white));

        // initView must run before insertAndDisplayData, which sets the adapter on the
        // RecyclerView created here.
        initView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvversion = (TextView) findViewById(R.id.tv_version);
        TextView textquicksettings = (TextView) findViewById(R.id.tv_quicksettings);
        TextView tvtitle = (TextView) findViewById(R.id.tv_title);
        tvtitle.setText("Clean Calendar Widget      ");
        tvversion.setText("V 5.0");
        tvtitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        tvversion.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        textquicksettings.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));

        setSupportActionBar(toolbar);

        // The toolbar title is blanked because the tv_title view shows the name instead.
        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        /** * * * * * Call to insert Data in Array_List Recycler View * * * * * */
        insertAndDisplayData();

        // Create the Banner Ads.
        createBanners();

        RelativeLayout relupgrade = (RelativeLayout) findViewById(R.id.rel_upgrade);
        relupgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MARKET_URL));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result and widget update happen before super.onBackPressed finishes the activity,
        // since a result set after finishing is not delivered; the "check" preferences are then
        // cleared.
        finishAndUpdateWidget(getApplicationContext());
        SharedPreferences pref = getApplicationContext().getSharedPreferences("check", MODE_PRIVATE);
        pref.edit().clear().apply();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Method to initialize view and recycler view
     */
    void initView() {
        /**
         * Initializing Recycler view
         */
        mRecyclerView = (RecyclerView) findViewById(R.id.productlist_recycler);
        // The RecyclerView's own size does not depend on its items, so changes to them skip
        // re-measuring it.
        mRecyclerView.setHasFixedSize(true);
        /**
         * layout manager
         */
        llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
    }

    /**
     * Method to insert data into array list and send to recycler view
     */
    void insertAndDisplayData() {

        // Each call appends the five entries again, so a second call lists them twice; the adapter
        // is created once and reused.
        if (mProductList == null) {
            mProductList = new ArrayList<>();
        }
        mProductList.add(new ToolbarModel("Widget Setup", R.drawable.widget));
        mProductList.add(new ToolbarModel("Transparency Settings", R.drawable.tranparency));
        mProductList.add(new ToolbarModel("Event Settings", R.drawable.event));
        mProductList.add(new ToolbarModel("Event Filters", R.drawable.event_filters));
        mProductList.add(new ToolbarModel("More", R.drawable.more));


        if (mRecyclerAdapter == null) {
        /*
        * Creating adapter object so that data can be added
        * */
            mRecyclerAdapter = new QuicksettingsListRecyclerView_home(this, mProductList, this);
        }

        /*
        * calling setAdapter() and setting an adapter to the RecyclerView
        * */
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * @param obj the clicked item
     */
    @Override
    public void onProductClick(ToolbarModel obj) {
        // Only shows a toast with the entry's name; a null item is ignored.
        if (obj != null) {
            CommonMethods.getInstance().DisplayToast(this, "click-> " + obj.getmName());
        }
    }

    /**
     * Marks setup as done for widgetId: sends ACTION_APPWIDGET_UPDATE for just this id to the
     * provider class the widget manager reports, returns RESULT_OK with the id, stops and restarts
     * the alarm service and reinitializes date formats for the widget.
     */
    private void finishAndUpdateWidget(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);

        String widgetProviderClassName = widgetInfo.provider.getClassName();
        try {

            // The provider class is loaded by name to build an explicit broadcast; if it cannot be
            // loaded the error goes to Utilities.handleException and the remaining steps still
            // run.
            Intent updateIntent = new Intent(context, Class.forName(widgetProviderClassName));
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(updateIntent);

        } catch (ClassNotFoundException e) {
            Utilities.handleException(e, context);
        }

        // A new local intent carries the id; the static resultValue field keeps the intent created
        // in onCreate.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        // Restart the alarm service
        AbstractWidgetProvider.stopAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
        AbstractWidgetProvider.startAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);

        CalendarsManager.getInstance(context).initDateFormats(widgetId);

    }


    /**
     * Builds the bottom banner in code, places it in the bottomBanner layout and loads one request
     * marking the emulator and TEST_DEVICE_ID as test devices.
     */
    private void createBanners() {

        // Create the banner.
        bottomBanner = new AdView(this);
        bottomBanner.setAdSize(AdSize.BANNER);
        bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);

        // Add the banner to the bottom of the screen.
        LinearLayout bottomBannerLayout =
                (LinearLayout) findViewById(R.id.bottomBanner);
        bottomBannerLayout.addView(bottomBanner);

        // Load a banner ad.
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
        super.onDestroy();
    }

}
