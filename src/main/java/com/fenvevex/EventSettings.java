/*
 * Lets the user edit how one home-screen widget's event list looks, for the widget id held in
 * ConfigurationActivity.widgetId, and shows a small live preview. onCreate fills each slider,
 * toggle and combo box from the shared Configuration store and then draws the preview once through
 * callback(0, 0). Slider moves reach callback at once, which writes the new size and redraws the
 * preview. The toggles and combo selections are written only by saveConfiguration, which runs when
 * the user leaves by the back key or the toolbar's up arrow. A bottom banner ad is built at the
 * end of onCreate and released in onDestroy.
 */
package com.fenvevex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.list.ICallbackable;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.widgets.ComboBoxWithLabel;
import com.eldavio.widget.widgets.SliderWithLabel;
import com.eldavio.widget.widgets.ToggleOption;
import com.obsanex.Colorpopup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class EventSettings extends AppCompatActivity implements ICallbackable, View.OnClickListener {

	/**
	 * Application context set in onCreate; used for Configuration lookups and for loading font
	 * assets.
	 */
	private Context context;
	private static final String INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Ad unit id given to the bottom AdView in createBanners.
	 */
	private static final String BOTTOM_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	/**
	 * Registered as a test device in the banner's ad request.
	 */
	private static final String TEST_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	private SliderWithLabel sliderFontSizeDate;
	private SliderWithLabel sliderFontSizeText;
	private SliderWithLabel sliderPaddingSize;

	private ToggleOption toggleColorizeToday;
	private ToggleOption toggleHighlightToday;
	private ToggleOption toggleDayOfWeek;
	private ToggleOption toggleTodayTomorrow;
	private ToggleOption toggleLocation;
	private ToggleOption toggleColorizeText;

	private ComboBoxWithLabel comboBoxEventLayoutOptions;
	private ComboBoxWithLabel comboBoxDateLineOptions;

	private InterstitialAd interstitial;
	private AdView bottomBanner;

	/**
	 * Request codes checked in onActivityResult to decide whether a returned color becomes the
	 * text color or today's color.
	 */
	private static final int REQUEST_CODE_TEXT_COLOR = 0;
	private static final int REQUEST_CODE_TODAY_COLOR = 1;

	Intent intent;
	TextView dateTodayPreview, titlePreview, Texteventshead, tv_fontsandlayouts;
	/**
	 * Adapter for the color grid dialog; created fresh each time setDialog runs.
	 */
	private Color_Adap adp;
	/**
	 * Color strings from R.array.colorslist, indexed by grid position; the array needs at least as
	 * many entries as li_colors (28), or a click on a later cell goes out of bounds.
	 */
	private String[] color_code;
	/**
	 * Index of the selected swatch in the color grid; -1 means no cell shows the tick.
	 */
	public int pos = -1;
	/**
	 * Drawable ids for the grid cells, in the same order as color_code, so that position n shows
	 * and stores the same color.
	 */
	List<Integer> li_colors;

	/**
	 * Sets up the screen in a fixed order: layout, toolbar, fonts, controls loaded from
	 * Configuration, first preview, listeners, then the ad banner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or they return null.
		setContentView(R.layout.eventsettings);

		// get activity's root view
		final View someView = findViewById(R.id.root);
		// get root view
		final View root = someView.getRootView();
		// set background
		root.setBackgroundColor(getResources().getColor(android.R.color.white));
		// Each Configuration.getInstance call below uses this context, so it must be assigned
		// before the controls are loaded.
		context = getApplicationContext();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		RelativeLayout relheadingfont = (RelativeLayout) findViewById(R.id.rel_heading_font);
		relheadingfont.setBackgroundColor(Color.parseColor("#EEEEEE"));

		RelativeLayout relheadingevents = (RelativeLayout) findViewById(R.id.rel_heading_events);
		relheadingevents.setBackgroundColor(Color.parseColor("#EEEEEE"));

		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("Event Settings");
		tvtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));

		// The empty title hides the default action bar text; the toolbar's own tv_title shows the
		// heading instead.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only asks for the activity to close, so the save below still runs in
				// this same call.
				finish();
				// after navigating save the configuration via
				// saveConfiguration()
				saveConfiguration();
			}
		});

		dateTodayPreview = (TextView) findViewById(R.id.today_preview_text);
		titlePreview = (TextView) findViewById(R.id.title_event_preview);
		Texteventshead = (TextView) findViewById(R.id.tv_events);
		tv_fontsandlayouts = (TextView) findViewById(R.id.tv_fontsandlayouts);
		dateTodayPreview.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		titlePreview.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		Texteventshead.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tv_fontsandlayouts.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));

		// Slider for font size date line
		sliderFontSizeDate = (SliderWithLabel) findViewById(R.id.sliderFontSizeDate);
		// Each control is loaded from the same widget id that saveConfiguration later writes, so
		// values carry over between visits to this screen.
		sliderFontSizeDate.setCurrent(Configuration.getInstance(context).getFontSizeDate(
				ConfigurationActivity.widgetId));
		// only when someone changes the function will be called, not when init
		// values are set
		sliderFontSizeDate.setCallbackOn(true);

		// Slider for font size text line
		sliderFontSizeText = (SliderWithLabel) findViewById(R.id.sliderFontSizeText);
		sliderFontSizeText.setCurrent(Configuration.getInstance(context).getFontSizeText(
				ConfigurationActivity.widgetId));
		// only when someone changes the function will be called, not when init
		// values are set
		sliderFontSizeText.setCallbackOn(true);

		// Slider for padding size
		sliderPaddingSize = (SliderWithLabel) findViewById(R.id.sliderPaddingSize);
		sliderPaddingSize.setCurrent(Configuration.getInstance(context).getPaddingSize(ConfigurationActivity.widgetId));
		// only when someone changes the function will be called, not when init
		// values are set
		sliderPaddingSize.setCallbackOn(true);

		// Toggle for day of week
		toggleDayOfWeek = (ToggleOption) findViewById(R.id.toggleDayOfWeek);
		toggleDayOfWeek.setOn(Configuration.getInstance(context).isDaysOfWeek(ConfigurationActivity.widgetId));

		// Toggle for highlight today
		toggleHighlightToday = (ToggleOption) findViewById(R.id.toggleHighLightToday);
		toggleHighlightToday.setOn(Configuration.getInstance(context).isHighlightToday(ConfigurationActivity.widgetId));

		// Toggle for colorize today
		toggleColorizeToday = (ToggleOption) findViewById(R.id.toggleColorizeToday);
		toggleColorizeToday.setOn(Configuration.getInstance(context).isColorizeToday(ConfigurationActivity.widgetId));
		// show the color popup for today's color when toggled on
		toggleColorizeToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the toggle state reported when the click arrives: on opens the color
				// popup, off copies the text color into today's color.
				if (toggleColorizeToday.isOn()) {
					// when toggled on. allow to set today's color
					// launch color popup activity
					Intent tocolorpopup = new Intent(getApplicationContext(), Colorpopup.class);

					// The popup activity is started with a string extra "type" set to "3"; no
					// result comes back through onActivityResult on this path.
					tocolorpopup.putExtra("type", "3");
					startActivity(tocolorpopup);

					// An id of 0 matches no slider branch in callback, so this call only redraws
					// the preview.
					EventSettings.this.callback(0, 0);
				} else {
					// toggled off -> reset today color to text color
					int textcolor = Configuration.getInstance(EventSettings.this).getTextColor(
							ConfigurationActivity.widgetId);
					// Switching today's coloring off makes today's line use the stored text color.
					Configuration.getInstance(EventSettings.this).setTodayColor(textcolor,
							ConfigurationActivity.widgetId);
					EventSettings.this.callback(0, 0);
				}
			}
		});

		// Toggle for location
		toggleLocation = (ToggleOption) findViewById(R.id.toggleLocation);
		toggleLocation.setOn(Configuration.getInstance(context).isLocation(ConfigurationActivity.widgetId));

		// Toggle for today/tomorrow
		toggleTodayTomorrow = (ToggleOption) findViewById(R.id.toggleTodayTomorrow);
		toggleTodayTomorrow.setOn(Configuration.getInstance(context).isTodayTomorrow(ConfigurationActivity.widgetId));

		// Toggle for colorize text
		toggleColorizeText = (ToggleOption) findViewById(R.id.toggleColorizeText);
		toggleColorizeText.setOn(Configuration.getInstance(context).isColorizeText(ConfigurationActivity.widgetId));

		// List options for the event layout
		ArrayAdapter<CharSequence> eventLayoutAdapter = ArrayAdapter.createFromResource(this,
				R.array.event_layout_options, android.R.layout.simple_spinner_item);
		// Dropdown rows use the app's own row layout, while the closed combo shows the platform's
		// simple_spinner_item.
		eventLayoutAdapter.setDropDownViewResource(R.layout.default_combobox_row);
		comboBoxEventLayoutOptions = (ComboBoxWithLabel) findViewById(R.id.eventLayoutOptions);
		comboBoxEventLayoutOptions.setAdapter(eventLayoutAdapter);
		// The stored index must fall inside the event_layout_options array, because it is used as
		// a position in this adapter.
		comboBoxEventLayoutOptions.setSelectedIndex(Configuration.getInstance(context).getEventLayoutIndex(
				ConfigurationActivity.widgetId));

		// List options for the date line
		ArrayAdapter<CharSequence> dateLineAdapter = ArrayAdapter.createFromResource(this, R.array.date_line_options,
				android.R.layout.simple_spinner_item);
		dateLineAdapter.setDropDownViewResource(R.layout.default_combobox_row);
		comboBoxDateLineOptions = (ComboBoxWithLabel) findViewById(R.id.dateLineOptions);
		comboBoxDateLineOptions.setAdapter(dateLineAdapter);
		comboBoxDateLineOptions.setSelectedIndex(Configuration.getInstance(context).getDateLineIndex(
				ConfigurationActivity.widgetId));

		// init preview
		callback(0, 0);

		// upgrade textviews

		TextView tvupgrade1 = (TextView) findViewById(R.id.tv_upgrade1);
		TextView tvupgrade2 = (TextView) findViewById(R.id.tv_upgrade2);
		TextView tvupgrade3 = (TextView) findViewById(R.id.tv_upgrade3);
		TextView tvupgrade4 = (TextView) findViewById(R.id.tv_upgrade4);
		TextView tvupgrade5 = (TextView) findViewById(R.id.tv_upgrade5);
		TextView tvupgrade6 = (TextView) findViewById(R.id.tv_upgrade6);
		TextView tvupgrade7 = (TextView) findViewById(R.id.tv_upgrade7);
		TextView tvupgrade8 = (TextView) findViewById(R.id.tv_upgrade8);
		TextView tvupgrade9 = (TextView) findViewById(R.id.tv_upgrade9);
		TextView tvupgrade10 = (TextView) findViewById(R.id.tv_upgrade10);
		// All ten upgrade labels share this activity as their listener; onClick tells them apart
		// by view id.
		tvupgrade1.setOnClickListener(this);
		tvupgrade2.setOnClickListener(this);
		tvupgrade3.setOnClickListener(this);
		tvupgrade4.setOnClickListener(this);
		tvupgrade5.setOnClickListener(this);
		tvupgrade6.setOnClickListener(this);
		tvupgrade7.setOnClickListener(this);
		tvupgrade8.setOnClickListener(this);
		tvupgrade9.setOnClickListener(this);
		tvupgrade10.setOnClickListener(this);

		// display ads
		createBanners();

	}

	/**
	 * Writes every control's current value for the current widget id. The slider values were
	 * already written live by callback and are written again here. Toggle states and combo
	 * selections reach Configuration only through this method.
	 */
	private void saveConfiguration() {
		// store configurations
		Configuration.getInstance(context).setFontSizeDate(sliderFontSizeDate.getCurrent(),
				ConfigurationActivity.widgetId);

		Configuration.getInstance(context).setFontSizeText(sliderFontSizeText.getCurrent(),
				ConfigurationActivity.widgetId);

		Configuration.getInstance(context).setPaddingSize(sliderPaddingSize.getCurrent(),
				ConfigurationActivity.widgetId);
		// The colorize-today flag is stored here, but the today color itself is changed at click
		// time by the toggle's listener, the grid dialog or onActivityResult.
		Configuration.getInstance(context).setHighlightToday(toggleHighlightToday.isOn(),
				ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setColorizeToday(toggleColorizeToday.isOn(),
				ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setColorizeText(toggleColorizeText.isOn(), ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setDaysOfWeek(toggleDayOfWeek.isOn(), ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setTodayTomorrow(toggleTodayTomorrow.isOn(), ConfigurationActivity.widgetId);

		Configuration.getInstance(context).setEventLayoutIndex(comboBoxEventLayoutOptions.getSelectedIndex(),
				ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setDateLineIndex(comboBoxDateLineOptions.getSelectedIndex(),
				ConfigurationActivity.widgetId);

		// Location is written last; the order of these writes does not matter, since each sets an
		// independent value.
		Configuration.getInstance(context).setLocation(toggleLocation.isOn(), ConfigurationActivity.widgetId);
	}

	/**
	 * Accepts a returned color only when the result is RESULT_OK and data is non-null; a cancelled
	 * or empty result changes nothing and skips the preview refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// check if condition is met
		if (resultCode == RESULT_OK && data != null) {

			// retrieve the return value
			Bundle bundle = data.getExtras();

			// The int stored under the key "color" goes to the text color for request code 0 or to
			// today's color for request code 1; any other code stores nothing.
			switch (requestCode) {
			case REQUEST_CODE_TEXT_COLOR:
				Configuration.getInstance(this)
						.setTextColor(bundle.getInt("color"), ConfigurationActivity.widgetId);
				break;
			case REQUEST_CODE_TODAY_COLOR:
				Configuration.getInstance(this)
						.setTodayColor(bundle.getInt("color"), ConfigurationActivity.widgetId);
				break;
			}
			// Redraws the preview after any accepted result, even for an unmatched request code.
			callback(0, 0);
		}
	}

	/**
	 * Called by the sliders with their view id and new value, and by this class with (0, 0) just
	 * to redraw. For example, moving the date slider to 14 stores font size 14 for the widget, and
	 * the date preview below is then drawn at 14sp. Any id other than the three slider ids stores
	 * nothing.
	 */
	@Override
	public void callback(int id, int value) {
		// callback is initiated
		if (id == R.id.sliderFontSizeDate) {
			Configuration.getInstance(this).setFontSizeDate(value, ConfigurationActivity.widgetId);
		} else if (id == R.id.sliderFontSizeText) {
			Configuration.getInstance(this).setFontSizeText(value, ConfigurationActivity.widgetId);

		} else if (id == R.id.sliderPaddingSize) {
			Configuration.getInstance(this).setPaddingSize(value, ConfigurationActivity.widgetId);

		}

		// update the preview

		int layoutcolor, datecolor, textcolor, todaycolor;

		// The preview colors are fixed constants here and are not read from Configuration, so only
		// the sizes and padding change in the preview.
		layoutcolor = Color.parseColor("#1FA1ED");
		textcolor = Color.parseColor("#000000");
		datecolor = Color.parseColor("#666666");
		todaycolor = Color.parseColor("#000000");

		LinearLayout barEventPreview = (LinearLayout) findViewById(R.id.bar_event_preview);
		barEventPreview.setBackgroundColor(layoutcolor);

		// The preview sizes are read back from Configuration rather than taken from value, so a
		// redraw with id 0 still shows the stored sizes.
		TextView dateEventPreview = (TextView) findViewById(R.id.date_event_preview);
		dateEventPreview.setTextSize(Configuration.getInstance(this).getFontSizeDate(ConfigurationActivity.widgetId));
		dateEventPreview.setTextColor(datecolor);

		LinearLayout barTodatPreview = (LinearLayout) findViewById(R.id.bar_today_preview);
		barTodatPreview.setBackgroundColor(layoutcolor);
		dateTodayPreview.setTextColor(todaycolor);

		// TextView.setTextSize(float) takes scaled pixels (sp), so a stored size of 14 shows as
		// 14sp.
		titlePreview.setTextSize(Configuration.getInstance(this).getFontSizeText(ConfigurationActivity.widgetId));
		titlePreview.setTextColor(textcolor);

		// update padding size
		int padding = Configuration.getInstance(this).getPaddingSize(ConfigurationActivity.widgetId);

		TextView paddingTop = (TextView) findViewById(R.id.padding_top_event);
		TextView paddingBot = (TextView) findViewById(R.id.padding_bottom_event);

		// setHeight works in raw pixels, so a padding of 10 gives 10px spacer views above and
		// below the event title.
		paddingTop.setHeight(padding);
		paddingBot.setHeight(padding);

	}

	/**
	 * Shows a color grid in a title-less dialog. The adapter reads li_colors and the click handler
	 * reads color_code, so addColors must have run before this method.
	 */
	private void setDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alet_view = inflater.inflate(R.layout.colorpicker_grid, null);

		dialog.setContentView(alet_view);
		TextView cancel = (TextView) alet_view.findViewById(R.id.txt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		GridView grid = (GridView) alet_view.findViewById(R.id.gridView1);
		// Color_Adap draws one cell per entry in li_colors and puts a tick on the cell whose
		// position equals pos.
		adp = new Color_Adap();

		grid.setAdapter(adp);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen position and asks the grid to rebuild its cells, so the tick
				// moves to the newly chosen cell.
				pos = position;
				adp.notifyDataSetChanged();
				// The chosen color is written as today's color at once; the dialog stays open
				// until the user taps cancel.
				Configuration.getInstance(EventSettings.this).setTodayColor(Color.parseColor(color_code[position]),
						ConfigurationActivity.widgetId);

			}
		});
		// FILL_HORIZONTAL makes the dialog window stretch across the screen's width.
		dialog.getWindow().setGravity(Gravity.FILL_HORIZONTAL);

		dialog.show();
	}

	/**
	 * Loads the color strings and the matching swatch drawables; the two lists are paired only by
	 * their position.
	 */
	private void addColors() {

		// Color.parseColor is applied to these strings on click, so each must be a color format it
		// accepts, or it throws IllegalArgumentException.
		color_code = getResources().getStringArray(R.array.colorslist);

		li_colors = new ArrayList<Integer>();

		// The 28 drawables are listed in order; adding or reordering one means changing
		// R.array.colorslist to match.
		li_colors.add(R.drawable.color1);
		li_colors.add(R.drawable.color2);
		li_colors.add(R.drawable.color3);
		li_colors.add(R.drawable.color4);
		li_colors.add(R.drawable.color5);
		li_colors.add(R.drawable.color6);
		li_colors.add(R.drawable.color7);
		li_colors.add(R.drawable.color8);
		li_colors.add(R.drawable.color9);
		li_colors.add(R.drawable.color10);
		li_colors.add(R.drawable.color11);
		li_colors.add(R.drawable.color12);
		li_colors.add(R.drawable.color13);
		li_colors.add(R.drawable.color14);
		li_colors.add(R.drawable.color15);
		li_colors.add(R.drawable.color16);
		li_colors.add(R.drawable.color17);
		li_colors.add(R.drawable.color18);
		li_colors.add(R.drawable.color19);
		li_colors.add(R.drawable.color20);
		li_colors.add(R.drawable.color21);
		li_colors.add(R.drawable.color22);
		li_colors.add(R.drawable.color23);
		li_colors.add(R.drawable.color24);
		li_colors.add(R.drawable.color25);
		li_colors.add(R.drawable.color26);
		li_colors.add(R.drawable.color27);
		li_colors.add(R.drawable.color28);

	}

	// Custom Color_Adap inner class

	private class Color_Adap extends BaseAdapter {

		/**
		 * The cell count comes from li_colors alone, not from color_code.
		 */
		@Override
		public int getCount() {
			return li_colors.size();
		}

		@Override
		public Object getItem(int position) {
			return li_colors.get(position);

		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first index holding an equal drawable id, which equals position
			// as long as no id appears twice in the list.
			return li_colors.indexOf(li_colors.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new cell view is inflated on every call, so a tick shown earlier never carries
			// over into a reused cell.
			View grid_view = inflater.inflate(R.layout.view_color_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.img_color = (ImageView) grid_view.findViewById(R.id.img_color);
			holder.tick = (ImageView) grid_view.findViewById(R.id.img_tick);

			holder.img_color.setBackgroundResource(li_colors.get(position));

			// The tick is only ever made visible here, never hidden; a fresh cell for any other
			// position keeps the tick as its layout sets it.
			if (position == pos) {
				holder.tick.setVisibility(View.VISIBLE);
			}
			grid_view.setTag(holder);
			return grid_view;
		}

		/**
		 * Holds the swatch and tick image views of one cell; it is attached to the cell as its
		 * tag.
		 */
		private class ViewHolder {
			ImageView img_color, tick;
		}

	}

	// ------------------------------------------------------------------------------

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity, and the save still runs afterwards within
		// this call.
		super.onBackPressed();
		// store configurations
		saveConfiguration();
	}

	/**
	 * Every upgrade label opens the same store page through an ACTION_VIEW intent with a market:
	 * URI. If no installed app handles that scheme, startActivity throws
	 * ActivityNotFoundException. The intent is kept in the field intent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All ten cases do the same thing; the switch only limits the action to the ten upgrade
		// label ids.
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
		case R.id.tv_upgrade5:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;
		case R.id.tv_upgrade6:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;
		case R.id.tv_upgrade7:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;
		case R.id.tv_upgrade8:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;
		case R.id.tv_upgrade9:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;
		case R.id.tv_upgrade10:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
			startActivity(intent);
			break;

		}

	}

	// create the bottom banner
	private void createBanners() {
		// Create the banner at the bottom
		bottomBanner = new AdView(this);
		// AdView needs both an ad size and an ad unit id before loadAd is called.
		bottomBanner.setAdSize(AdSize.BANNER);
		bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);

		// find the screen's layout
		LinearLayout bottomBannerLayout = (LinearLayout) findViewById(R.id.bottomBanner);
		// add adView to it
		bottomBannerLayout.addView(bottomBanner);

		// initiate a generic request to load it with an ad
		AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(TEST_DEVICE_ID).build();

		// The request lists the emulator and TEST_DEVICE_ID as test devices, which are served test
		// ads instead of live ones.
		bottomBanner.loadAd(bottomBannerAdRequest);
	}
	// end create the bottom banner

	@Override
	protected void onDestroy() {
		// The banner lets go of its resources and of this screen.
		bottomBanner.destroy();
		// The banner is destroyed before the superclass teardown; this relies on createBanners
		// having run in onCreate.
		super.onDestroy();
	}
}
