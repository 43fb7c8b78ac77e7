/*
 * Shows a screen of four sliders that edit the alpha of a widget's date background, separator,
 * events background and buttons. onCreate builds the layout and toolbar, then getcontrols loads
 * each slider's start value from the Configuration singleton for ConfigurationActivity.widgetId,
 * then createBanners adds a bottom ad banner. The toolbar's up arrow and the back key both write
 * the four slider values back to Configuration for the same widgetId. onDestroy releases the
 * banner.
 */
package com.norretra;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.widgets.SliderWithLabel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TransparencyActivity extends AppCompatActivity
{
	Context context;

	private SliderWithLabel sliderAlphaDateBackground;
	private SliderWithLabel sliderAlphaSeparator;
	private SliderWithLabel sliderAlphaEventsBackground;
	private SliderWithLabel sliderAlphaButtons;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparency);

		// The colour goes on the top of the view hierarchy that holds R.id.root, not on that view
		// alone, so the whole window behind the layout turns white.
		View root = findViewById(R.id.root).getRootView();
		root.setBackgroundColor(getResources().getColor(android.R.color.white));

		// Set before anything below runs, because the typeface lookup and getcontrols reach assets
		// and Configuration through this field.
		context = this;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("Transparency Settings");
		tvtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		// The action bar's own title is blanked because tv_title, with its custom font, shows the
		// title instead.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// finish() only marks the screen to close, so the four saves after it still run while the
		// sliders hold the user's values.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
				Configuration.getInstance(context).setAlphaDateBackground(sliderAlphaDateBackground.getCurrent(), ConfigurationActivity.widgetId);
				Configuration.getInstance(context).setAlphaSeparator(sliderAlphaSeparator.getCurrent(), ConfigurationActivity.widgetId);
				Configuration.getInstance(context).setAlphaEventsBackground(sliderAlphaEventsBackground.getCurrent(), ConfigurationActivity.widgetId);
				Configuration.getInstance(context).setAlphaButtons(sliderAlphaButtons.getCurrent(), ConfigurationActivity.widgetId);
			}
		});

		System.out.println("aaaa========"+ ConfigurationActivity.widgetId);

		// get the controls
		getcontrols();


		createBanners();
	}


	/**
	 * Must run after setContentView and after context is set, and it must fill all four slider
	 * fields, because both save paths read every one of them.
	 */
	public void getcontrols()
	{
		// sliders
		sliderAlphaDateBackground = (SliderWithLabel) findViewById(R.id.sliderAlphaDateBackground);
		sliderAlphaDateBackground.setCurrent(Configuration.getInstance(context).getAlphaDateBackground(ConfigurationActivity.widgetId));
		sliderAlphaSeparator = (SliderWithLabel) findViewById(R.id.sliderAlphaSeparator);
		sliderAlphaSeparator.setCurrent(Configuration.getInstance(context).getAlphaSeparator(ConfigurationActivity.widgetId));
		sliderAlphaEventsBackground = (SliderWithLabel) findViewById(R.id.sliderAlphaEventsBackground);
		sliderAlphaEventsBackground.setCurrent(Configuration.getInstance(context).getAlphaEventsBackground(ConfigurationActivity.widgetId));
		sliderAlphaButtons = (SliderWithLabel) findViewById(R.id.sliderAlphaButtons);
		sliderAlphaButtons.setCurrent(Configuration.getInstance(context).getAlphaButtons(ConfigurationActivity.widgetId));
	}

	/**
	 * Calling super first still leaves the slider fields readable, so the values saved here are
	 * the ones on screen when back was pressed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Configuration.getInstance(context).setAlphaDateBackground(sliderAlphaDateBackground.getCurrent(), ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setAlphaSeparator(sliderAlphaSeparator.getCurrent(), ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setAlphaEventsBackground(sliderAlphaEventsBackground.getCurrent(), ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setAlphaButtons(sliderAlphaButtons.getCurrent(), ConfigurationActivity.widgetId);

	}

	private AdView bottomBanner;
	private static final String BOTTOM_BANNER_ID = "YOUR_BOTTOM_BANNER_AD_UNIT_ID";
	/**
	 * The bottom banner's ad request marks this id as a test device, along with the emulator.
	 */
	private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private InterstitialAd interstitial;
	private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * The AdView is built in code, given its size and unit id before loadAd, and placed inside the
	 * bottomBanner LinearLayout of the layout.
	 */
	private void createBanners()
	{
		// create bottom banner
		bottomBanner = new AdView(this);
		bottomBanner.setAdSize(AdSize.BANNER);
		bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);
		LinearLayout bottomBannerLayout = (LinearLayout) findViewById(R.id.bottomBanner);
		bottomBannerLayout.addView(bottomBanner);
		AdRequest bottomBannerAdRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(TEST_DEVICE_ID)
				.build();
		bottomBanner.loadAd(bottomBannerAdRequest);

	}

	@Override
	protected void onDestroy()
	{
		// The banner lets go of its resources and of this screen.
		bottomBanner.destroy();
		super.onDestroy();
	}


}
