/*
 * Runs the setup screen for a calendar home-screen widget: refresh interval, event grouping, what
 * the day button does and which app it starts, a row of theme colors, text color, and per-calendar
 * colors and visibility. onCreate reads each stored value from Configuration for
 * ConfigurationActivity.widgetId and fills the controls. The toolbar's up arrow and onBackPressed
 * both run saveConfiguration, send an update broadcast to the widget's provider class, set the
 * result and restart the alarm service. Calendar rows come from CalendarAdapter and are added by
 * hand to a LinearLayout. The list, the adapter and that layout sit in static fields so that row
 * handlers can store every calendar and rebuild the rows.
 */
package com.zenrirex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.apps.AppsArrayAdapter;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.providers.AbstractWidgetProvider;
import com.eldavio.widget.themes.ThemeArrayAdapter;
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

/**
 * Every per-widget read and write here uses ConfigurationActivity.widgetId, so that field has to
 * hold the id of the widget being set up while this screen is open.
 */
public class ZenriRex extends AppCompatActivity
{
	/**
	 * Matched against requestCode in onActivityResult to choose the text-color or the
	 * calendar-color branch.
	 */
	private static final int REQUEST_CODE_TEXT_COLOR = 0;
	private static final int REQUEST_CODE_CALENDAR_COLOR = 1;
	Context context;
	/**
	 * Type values for setDialog, which compares them with its type argument; they are separate
	 * from the request codes above.
	 */
	static int PARAM_TEXT_COLOR = 1, PARAM_CALENDER_COLOR = 2;
	/**
	 * Extra keys read from a result Bundle in onActivityResult: the picked color as an int, and
	 * the calendar id as a String.
	 */
	public static final String RESULT_COLOR = "color";
	public static final String RESULT_ELEMENT_ID = "id";
	/**
	 * Holds the chosen day action in memory until saveConfiguration writes it; the stored value is
	 * loaded in onCreate and the radio group listener keeps it updated.
	 */
	private int dayAction;
	/**
	 * Static so that handlers inside CalendarAdapter rows can store the whole list; calenderlayout
	 * replaces it each time it runs.
	 */
	public static List<Calendar> calendars;
	public static ArrayAdapter<Calendar> adapter;
	private RadioGroup radioGroupDayOptions;
	private RadioButton radioDayNew;
	private RadioButton radioDayAgenda;
	private RadioButton radioDayStartApp;
	private SliderWithLabel sliderRefresh;
	private ToggleOption toggleGroupEvents;
	private ToggleOption toggleHidecalenderdate;
	double width;
	private ComboBoxWithLabel comboBoxInstalledApps;
	private RelativeLayout RelTextcolor;
	/**
	 * Hex color strings from R.array.colorslist; setDialog parses the entry at the clicked grid
	 * position, so its order has to match li_colors.
	 */
	private String color_code[];
	/**
	 * Drawable resource ids for the color grid cells, one per position, filled by addColors.
	 */
	List<Integer> li_colors;
	/**
	 * Container that calendar rows are added to one by one; it is not an AdapterView, so changes
	 * to the adapter do not reach it until the rows are rebuilt.
	 */
	public static LinearLayout listView;
	private Color_Adap adp;
	/**
	 * Grid position that shows the tick in Color_Adap; -1 means no cell is ticked.
	 */
	public int pos = -1;
	/**
	 * Kept as a field so saveConfiguration can turn the combo box's selected index back into an
	 * ApplicationInfo.
	 */
	private AppsArrayAdapter appsAdapter;
	// Ads
	private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String BOTTOM_BANNER_ID = "YOUR_BOTTOM_BANNER_AD_UNIT_ID";
	private AdView bottomBanner;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is used for Configuration, assets and broadcasts throughout this
		// screen.
		context = getApplicationContext();
		setContentView(R.layout.zenrirex);
		final View someView = findViewById(R.id.root);
		
		View root = someView.getRootView();
		root.setBackgroundColor(Color.WHITE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		RelativeLayout relheadingoptions = (RelativeLayout) findViewById(R.id.rel_heading_options);
		relheadingoptions.setBackgroundColor(Color.parseColor("#EEEEEE"));
		RelativeLayout relheadingtheme = (RelativeLayout) findViewById(R.id.rel_heading_theme);
		relheadingtheme.setBackgroundColor(Color.parseColor("#EEEEEE"));
		RelativeLayout relheadingmanagecal = (RelativeLayout) findViewById(R.id.rel_heading_managecal);
		relheadingmanagecal.setBackgroundColor(Color.parseColor("#EEEEEE"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		tvtitle.setText("Widget Setup");
		tvtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The up arrow runs the same steps as onBackPressed but ends with finish() instead of the
		// default back handling.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Settings are written before the update broadcast and the alarm restart
					// below, so both run after the new values are stored.
					saveConfiguration();
					// Build response intent
					String widgetProviderClassName = AppWidgetManager.getInstance(context).getAppWidgetInfo(ConfigurationActivity.widgetId).provider.getClassName();
					try
					{
						Intent intent = new Intent(context, Class.forName(widgetProviderClassName));
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]
						{ ConfigurationActivity.widgetId });
						sendBroadcast(intent);
					} catch(ClassNotFoundException e)
					{
						Utilities.handleException(e, context);
					}
					// The result carries the widget id with RESULT_OK.
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ConfigurationActivity.widgetId);
					setResult(RESULT_OK, resultValue);
					// Stopping and then starting restarts the alarm service; both calls pass
					// INVALID_APPWIDGET_ID, not this widget's id.
					AbstractWidgetProvider.stopAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
					AbstractWidgetProvider.startAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
					CalendarsManager.getInstance(context).initDateFormats(ConfigurationActivity.widgetId);
					finish();
				}
			});
		dayAction = Configuration.getInstance(context).getDayAction(ConfigurationActivity.widgetId);
		// Converts dp to px for the radio padding below. At density 2.0, 10 dp becomes (int)(20.0
		// + 0.5) = 20 px.
		final float scale = getResources().getDisplayMetrics().density;
		// setup refresh interval controls
		sliderRefresh = (SliderWithLabel)this.findViewById(R.id.sliderRefresh);
		sliderRefresh.setCurrent(Configuration.getInstance(context).getRefreshInterval());
		// setup grouping events
		toggleGroupEvents = (ToggleOption)this.findViewById(R.id.toggleGroupEvents);
		toggleGroupEvents.setOn(Configuration.getInstance(context).isGroupEvents(ConfigurationActivity.widgetId));
		toggleHidecalenderdate = (ToggleOption)this.findViewById(R.id.toggleHidecalenderdate);
		// setup themes adapter
		ThemeArrayAdapter dataAdapter = new ThemeArrayAdapter(this, R.layout.background_selection_row, R.id.name);
		dataAdapter.addAll(Configuration.THEMES);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// setup installed apps comboBox
		appsAdapter = new AppsArrayAdapter(this, R.layout.installed_apps_row);
		appsAdapter.addAll(Utilities.getNonSystemApps(context));
		appsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comboBoxInstalledApps = (ComboBoxWithLabel)this.findViewById(R.id.installedApps);
		comboBoxInstalledApps.setAdapter(appsAdapter);
		// The combo box is usable only when the stored action is the one that starts an app.
		comboBoxInstalledApps.setEnabledWithoutBanner(dayAction == Configuration.OPTION_DAY_START_APP);
		// A stored package name selects that app's position in appsAdapter.
		String selectedPackageName = Configuration.getInstance(context).getSelectedApp();
		if(selectedPackageName != null)
		{
			// The stored package name is matched to a position in appsAdapter; nothing is
			// preselected when no package was stored.
			comboBoxInstalledApps.setSelectedIndex(appsAdapter.getIndexOf(selectedPackageName));
		}
		radioGroupDayOptions = (RadioGroup)this.findViewById(R.id.groupDayOptions);
		radioGroupDayOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					switch(checkedId)
					{
					case R.id.radioDayNew:
						ZenriRex.this.dayAction = Configuration.OPTION_DAY_NEW;
						break;
					case R.id.radioDayAgenda:
						ZenriRex.this.dayAction = Configuration.OPTION_DAY_AGENDA;
						break;
					case R.id.radioDayStartApp:
						ZenriRex.this.dayAction = Configuration.OPTION_DAY_START_APP;
						break;
					}
					// The installed apps combo box is enabled only for the action that starts an
					// app. The other actions disable it.
					comboBoxInstalledApps.setEnabledWithoutBanner(ZenriRex.this.dayAction == Configuration.OPTION_DAY_START_APP);
				}
			});
		radioDayNew = (RadioButton)this.findViewById(R.id.radioDayNew);
		// Each radio button is checked when the stored day action equals its option. Its left
		// padding then grows by 10 dp; at density 1.5 that is (int)(15.0 + 0.5) = 15 px.
		radioDayNew.setChecked(Configuration.getInstance(context).getDayAction(ConfigurationActivity.widgetId) == Configuration.OPTION_DAY_NEW);
		radioDayNew.setPadding(radioDayNew.getPaddingLeft() + (int)(10.0f * scale + 0.5f), radioDayNew.getPaddingTop(), radioDayNew.getPaddingRight(), radioDayNew.getPaddingBottom());
		radioDayAgenda = (RadioButton)this.findViewById(R.id.radioDayAgenda);
		radioDayAgenda.setChecked(Configuration.getInstance(context).getDayAction(ConfigurationActivity.widgetId) == Configuration.OPTION_DAY_AGENDA);
		radioDayAgenda.setPadding(radioDayAgenda.getPaddingLeft() + (int)(10.0f * scale + 0.5f), radioDayAgenda.getPaddingTop(), radioDayAgenda.getPaddingRight(), radioDayAgenda.getPaddingBottom());
		radioDayStartApp = (RadioButton)this.findViewById(R.id.radioDayStartApp);
		radioDayStartApp.setChecked(Configuration.getInstance(context).getDayAction(ConfigurationActivity.widgetId) == Configuration.OPTION_DAY_START_APP);
		radioDayStartApp.setPadding(radioDayStartApp.getPaddingLeft() + (int)(10.0f * scale + 0.5f), radioDayAgenda.getPaddingTop(), radioDayStartApp.getPaddingRight(), radioDayStartApp.getPaddingBottom());
		// in case no calendar app is found just disable the calendar option in the menu
		if(Configuration.getInstance(context).getCalendarPackage() == null)
		{
			// Checking this button also runs the group listener above, so dayAction becomes
			// OPTION_DAY_NEW as well as the stored value.
			radioDayNew.setChecked(true);
			radioDayAgenda.setEnabled(false);
			Configuration.getInstance(context).setDayAction(Configuration.OPTION_DAY_NEW, ConfigurationActivity.widgetId);
		}
		RelTextcolor = (RelativeLayout)findViewById(R.id.rel_textcolor);
		RelTextcolor.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Colorpopup gets the extra "type" set to "1" here. Calendar rows send "2" and
					// add the calendar id.
					Intent tocolorpopuup = new Intent(getApplicationContext(), Colorpopup.class);
					tocolorpopuup.putExtra("type", "1");
					startActivity(tocolorpopuup);
				}
			});
		// Builds the theme color row first and then the calendar rows; both depend on views from
		// the layout set above.
		loadColorsColllection();
		calenderlayout();
		TextView tvoptions = (TextView) findViewById(R.id.tv_options);
		TextView tvdailybuttonaction = (TextView) findViewById(R.id.tv_dailybuttonaction);
		TextView tvDailyButtonLabel = (TextView) findViewById(R.id.tv_dailybuttonlabel);
		TextView tvtheme = (TextView) findViewById(R.id.tv_theme);
		TextView tvchoosebacktheme = (TextView) findViewById(R.id.tv_choosebacktheme);
		TextView tvsettextcolor = (TextView) findViewById(R.id.tv_setcolor);
		TextView tvmanagecalenders = (TextView) findViewById(R.id.tv_managecalanders);
		// Each call loads the font from assets again; none of them shares a Typeface instance.
		tvoptions.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tvdailybuttonaction.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tvtheme.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tvchoosebacktheme.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tvsettextcolor.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		tvmanagecalenders.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		radioDayNew.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		radioDayAgenda.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		radioDayStartApp.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
		//upgrade layout
		TextView tvupgrade1 = (TextView) findViewById(R.id.tv_upgrade1);
		TextView tvupgrade2 = (TextView) findViewById(R.id.tv_upgrade2);
		// Both upgrade labels open the store listing named in the market URI with ACTION_VIEW.
		tvupgrade2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
					startActivity(i);
				}
			});

		// pro version upgrade action
		tvupgrade1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
					startActivity(i);
				}
			});

		createBanners();

	}

	@SuppressLint("NewApi")
	private void loadColorsColllection()
	{
		final int [] selectedColor = {R.drawable.shaperoundblackselected,R.drawable.shaperoundwhiteselected,R.drawable.shaperoundblueselected,R.drawable.shaperoundorangeselected,R.drawable.shaperoundgreenselected,R.drawable.shaperoundyellowselected,R.drawable.shaperoundpinkselected};
		int [] unSelectedColor = {R.drawable.shaperoundblack,R.drawable.shaperoundwhite,R.drawable.shaperoundblue,R.drawable.shaperoundorange,R.drawable.shaperoundgreen,R.drawable.shaperoundyellow,R.drawable.shaperpundpink};

		LinearLayout container = (LinearLayout) findViewById(R.id.colorContainer);
		// The count of seven has to match the length of both drawable arrays and the id range 9000
		// to 9006.
		for (int i = 0; i < 7; i++) {
			// The stored theme index also indexes selectedColor, so it has to lie in 0 to 6.
			int colorIndex=Configuration.getInstance(context).getThemeIndex(ConfigurationActivity.widgetId);
			StateListDrawable states = new StateListDrawable();
			// A StateListDrawable uses the first state that matches, so the checked state is added
			// before the empty catch-all state.
			states.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(selectedColor[i]));
			states.addState(new int[] { }, getResources().getDrawable(unSelectedColor[i]));
			final CheckBox cbColor=new CheckBox(getApplicationContext());
			cbColor.setBackgroundResource(selectedColor[colorIndex]);
			cbColor.setScaleX(1.2f);
			cbColor.setScaleY(1.2f);
			cbColor.setButtonDrawable(states);
			cbColor.setBackground(null);

			cbColor.setTag(i+"");
			// These sizes and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(30,30);
			params1.weight = 1f/7f;
			 params1.setMargins(10, 0, 10, 0);
			cbColor.setId(9000+i);
            cbColor.setLayoutParams(params1);

			container.addView(cbColor);
			// map the stored theme index to the position of its check box
			int allreadySelectedColor=0;
			// Theme index and box position differ. For example, stored theme 6 checks box 3, and
			// saveConfiguration maps box 3 back to theme 6.
			switch (colorIndex){
				case  0:allreadySelectedColor=0;break;
				case  1:allreadySelectedColor=2;break;
				case  2:allreadySelectedColor=1;break;
				case  3:allreadySelectedColor=4;break;
				case  4:allreadySelectedColor=5;break;
				case  5:allreadySelectedColor=6;break;
				case  6:allreadySelectedColor=3;break;
			}
			if(allreadySelectedColor==i){
				cbColor.setChecked(true);
				finalColor = i;
			}

			// The listener is attached after setChecked, so setting the initial check does not run
			// it.
			onThemColorSeclted(cbColor);

		}
	}
	/**
	 * Makes the seven boxes act like radio buttons. Any change unchecks every box found by its
	 * 9000+i id, then restores this box to its new state. finalColor takes this box's position
	 * from its tag even when the box was just unchecked.
	 */
	private void onThemColorSeclted(final CheckBox cbColor) {
		cbColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for(int i=0;i<7;i++)
				{
					CheckBox cbfinalColor=(CheckBox) findViewById(9000+i);
					cbfinalColor.setChecked(false);
				}
				cbColor.setChecked(isChecked);
				// The tag is the position as text, so "4" gives finalColor 4.
				finalColor = Integer.parseInt(cbColor.getTag()+"");

			}
		});
	}
	/**
	 * While the screen is open this holds the box position 0 to 6 of the chosen theme color;
	 * saveConfiguration overwrites it with the theme index.
	 */
	int finalColor;
	/**
	 * Writes every control's value to Configuration: the refresh interval and the selected app
	 * without a widget id, and grouping, theme and day action for ConfigurationActivity.widgetId.
	 */
	private void saveConfiguration()
	{
		Configuration.getInstance(context).setRefreshInterval(sliderRefresh.getCurrent());
		Configuration.getInstance(context).setGroupEvents(toggleGroupEvents.isOn(), ConfigurationActivity.widgetId);
		// map the check box position back to the theme index
		switch (finalColor){
			case  0:finalColor=0;break;
			case  1:finalColor=2;break;
			case  2:finalColor=1;break;
			case  3:finalColor=6;break;
			case  4:finalColor=3;break;
			case  5:finalColor=4;break;
			case  6:finalColor=5;break;
		}
		Configuration.getInstance(context).setThemeIndex(finalColor, ConfigurationActivity.widgetId);
		Configuration.getInstance(context).setDayAction(dayAction, ConfigurationActivity.widgetId);
		// A negative index means no app is selected, and the stored app is left as it was.
		if(comboBoxInstalledApps.getSelectedIndex() >= 0)
		{
			ApplicationInfo appInfo = appsAdapter.getItem(comboBoxInstalledApps.getSelectedIndex());
			Configuration.getInstance(context).setSelectedApp(appInfo.packageName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results and results without data are ignored.
		if(resultCode == RESULT_OK && data != null)
		{
			Bundle bundle = data.getExtras();
			switch(requestCode)
			{
			case REQUEST_CODE_TEXT_COLOR:
				Configuration.getInstance(this).setTextColor(bundle.getInt(RESULT_COLOR), ConfigurationActivity.widgetId);
				// fall through
			case REQUEST_CODE_CALENDAR_COLOR:
				// A text-color result reaches this branch too. It is then also looked up as a
				// calendar through RESULT_ELEMENT_ID, and nothing more happens when
				// getCalendarForId returns null.
				int newColor = bundle.getInt(RESULT_COLOR);
				String calendarId = bundle.getString(RESULT_ELEMENT_ID);
				Calendar foundCalendar = getCalendarForId(ZenriRex.calendars, calendarId);
				if(foundCalendar != null)
				{
					foundCalendar.setColor(newColor);
					// The whole calendar list is stored, not only the changed calendar.
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(ZenriRex.calendars, ConfigurationActivity.widgetId);
					ZenriRex.adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Loads the calendars for the widget into the static list. It uses an empty list when
	 * RetrievingEventsException is thrown, so no rows are shown in that case. It then adds one row
	 * per calendar to listView.
	 */
	public void calenderlayout()
	{
		try
		{
			ZenriRex.calendars = CalendarsManager.getInstance(this).getCalendars(ConfigurationActivity.widgetId);
		} catch(RetrievingEventsException e)
		{
			ZenriRex.calendars = new ArrayList<Calendar>();
		}
		// Replaces the shared static list and adapter. Every color and visibility handler stores
		// ZenriRex.calendars for the current widget id.
		ZenriRex.adapter = new CalendarAdapter(this, R.layout.calendars_layout_raw, R.id.label, ZenriRex.calendars);
		listView = (LinearLayout)findViewById(R.id.list);
		for(int i = 0; i < ZenriRex.adapter.getCount(); i++)
		{
			// Rows are added to the existing children; handlers that redraw call removeAllViews
			// first.
			listView.addView(adapter.getView(i, null, null));
		}
	}

	/**
	 * Row factory for calendars. Each getView call inflates a new row and does not reuse
	 * convertView, so rebuilding every row through getView is valid.
	 */
	protected class CalendarAdapter extends ArrayAdapter<Calendar>
	{
		public CalendarAdapter(Context context, int resource, int textViewResourceId, List<Calendar> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Calendar calendar = getItem(position);
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.calendars_layout_raw, parent, false);
			TextView txtTitle = (TextView)rowView.findViewById(R.id.label);
			txtTitle.setText(calendar.getShortName());
			Button resetButton = (Button)rowView.findViewById(R.id.reset);
			// Reset is enabled, and drawn green, only when the calendar's color differs from its
			// default.
			boolean resetButtonEnabled = calendar.getColor() != calendar.getDefaultColor();
			resetButton.setBackgroundResource(resetButtonEnabled ? R.drawable.refresh_green : R.drawable.refresh_grey);
			resetButton.setEnabled(resetButtonEnabled);

			resetButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// reset calendar to default color
					calendar.setColor(calendar.getDefaultColor());
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(ZenriRex.calendars, ConfigurationActivity.widgetId);
					ZenriRex.adapter.notifyDataSetChanged();
					listView.removeAllViews();
					for(int i = 0; i < ZenriRex.adapter.getCount(); i++)
					{
						listView.addView(adapter.getView(i, null, null));
					}
				}
			});
			Button setButton = (Button)rowView.findViewById(R.id.set);
			setButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Opens the color popup with type "2" and this row's calendar id.
					Intent tocolorpopup = new Intent(getApplicationContext(), Colorpopup.class);
					tocolorpopup.putExtra("type", "2");
					tocolorpopup.putExtra("calenderID", calendar.getId());
					startActivity(tocolorpopup);

				}
			});
			final CheckBox visibleBox = (CheckBox)rowView.findViewById(R.id.visible);
			visibleBox.setChecked(calendar.isVisible());
			visibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b)
				{
					// Each toggle stores the whole list at once.
					calendar.setVisible(visibleBox.isChecked());
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(ZenriRex.calendars, ConfigurationActivity.widgetId);
				}
			});
			// set the calendar bar color
			LinearLayout bar = (LinearLayout)rowView.findViewById(R.id.bar_event);
			Drawable drawable = context.getResources().getDrawable(R.drawable.circleshape);
			// SRC_ATOP tints the circle shape with the calendar color while keeping the shape's
			// own transparency.
			drawable.setColorFilter(Utilities.maximizeColorAlpha(calendar.getColor()), PorterDuff.Mode.SRC_ATOP);

			bar.setBackgroundDrawable(drawable);
			return rowView;
		}

	}

	/**
	 * Linear search that returns the first calendar whose id equals calendarId. It returns null
	 * for an empty list or no match, skips calendars with a null id, and a null calendarId never
	 * matches.
	 */
	public static Calendar getCalendarForId(List<Calendar> calendars, String calendarId)
	{
		Calendar foundCalendar = null;
		for(Calendar calendar : calendars)
		{
			if(calendar.getId() != null && calendar.getId().equals(calendarId))
			{
				foundCalendar = calendar;
				break;
			}
		}
		return foundCalendar;
	}

	/**
	 * Type PARAM_TEXT_COLOR stores the picked color as the text color. Type PARAM_CALENDER_COLOR
	 * recolors the calendar with id calendarId and rebuilds the rows. Any other type only moves the
	 * tick.
	 */
	private void setDialog(final int type,final String calendarId)
	{
		// The dialog shows a grid of colors and stays open after a pick; only the cancel label
		// dismisses it.
		final Dialog dialog = new Dialog(ZenriRex.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid_view = li.inflate(R.layout.colorpicker_grid, null);
		dialog.setContentView(grid_view);

		TextView cancel = (TextView) grid_view.findViewById(R.id.txt_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		GridView grid = (GridView) grid_view.findViewById(R.id.gridView1);
		// A new adapter is created for each dialog, but pos is not reset, so the last picked cell
		// starts ticked.
		adp = new Color_Adap();
		grid.setAdapter(adp);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Updating pos and then notifying redraws the grid so the tick moves to the
				// clicked cell.
				pos = position;
				adp.notifyDataSetChanged();
				// Color.parseColor throws IllegalArgumentException for a string it cannot read, so
				// every color_code entry has to be a valid color.
				if(type==PARAM_TEXT_COLOR)
					Configuration.getInstance(context).setTextColor(Color.parseColor(color_code[position]), ConfigurationActivity.widgetId);
				else if(type==PARAM_CALENDER_COLOR)
				{
					int newColor = Color.parseColor(color_code[position]);
					Calendar foundCalendar = getCalendarForId(ZenriRex.calendars, calendarId);
					if(foundCalendar != null)
					{
						foundCalendar.setColor(newColor);
						Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(ZenriRex.calendars, ConfigurationActivity.widgetId);
						ZenriRex.adapter.notifyDataSetChanged();
						// Rows are rebuilt so the recolored bar and the reset button state show.
						listView.removeAllViews();
						for(int i = 0; i < ZenriRex.adapter.getCount(); i++)
						{
							listView.addView(adapter.getView(i, null, null));
						}
					}

				}

			}
		});

		// FILL_HORIZONTAL stretches the dialog window across the screen width.
		dialog.getWindow().setGravity(Gravity.FILL_HORIZONTAL);
		dialog.show();
	}

	/**
	 * Grid adapter over li_colors; position n here matches color_code[n].
	 */
	private class Color_Adap extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return li_colors.size();
		}

		@Override
		public Object getItem(int pstn)
		{
			return li_colors.get(pstn);
		}
		@Override
		public long getItemId(int pstn)
		{
			// indexOf returns the first occurrence, which equals pstn because each drawable id in
			// li_colors is distinct.
			return li_colors.indexOf( li_colors.get(pstn));
		}

		@Override
		public View getView(int pstn, View conView, ViewGroup parent)
		{
			LayoutInflater codeinflatexml = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new cell is inflated on each call and conView is not reused; the holder is stored
			// as the cell's tag.
			View convertview = codeinflatexml.inflate(R.layout.view_color_grid, null);

			ViewHolder holder = new ViewHolder();
			holder.img_color = (ImageView) convertview.findViewById(R.id.img_color);
			holder.tick = (ImageView) convertview.findViewById(R.id.img_tick);
			holder.img_color.setBackgroundResource(li_colors.get(pstn));
			// Only the cell at pos has its tick set visible here.
			if (pstn == pos)
			{
				holder.tick.setVisibility(View.VISIBLE);
			}
			convertview.setTag(holder);
			return convertview;
		}

		private class ViewHolder
		{
			ImageView img_color, tick;
		}
	}

	private void addColors()
	{
		// Fills the grid's color list with 28 drawables. color_code needs at least 28 entries so
		// that every grid position can be parsed in setDialog.
		color_code = getResources().getStringArray(R.array.colorslist);
		li_colors = new ArrayList<Integer>();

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

	/**
	 * Same save, broadcast, result and alarm-restart steps as the toolbar's up arrow, followed by
	 * the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		saveConfiguration();
		// Build response intent
		String widgetProviderClassName = AppWidgetManager.getInstance(context).getAppWidgetInfo(ConfigurationActivity.widgetId).provider.getClassName();
		try
		{
			Intent intent = new Intent(context, Class.forName(widgetProviderClassName));
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]
			{ ConfigurationActivity.widgetId });
			sendBroadcast(intent);
		} catch(ClassNotFoundException e)
		{
			Utilities.handleException(e, context);
		}
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ConfigurationActivity.widgetId);
		setResult(RESULT_OK, resultValue);
		AbstractWidgetProvider.stopAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
		AbstractWidgetProvider.startAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
		CalendarsManager.getInstance(context).initDateFormats(ConfigurationActivity.widgetId);
		super.onBackPressed();

	}

	// Ads
	private void createBanners()
	{
		// bottom Banner ads 320X50
		this.bottomBanner = new AdView(this);
		// The ad view is created in code and added to the bottomBanner layout before its ad
		// request is sent.
		this.bottomBanner.setAdSize(AdSize.BANNER);
		this.bottomBanner.setAdUnitId(BOTTOM_BANNER_ID);
		LinearLayout layout = (LinearLayout) findViewById(R.id.bottomBanner);
		layout.addView(this.bottomBanner);
		// load ad bottom Banner
		AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(TEST_DEVICE_ID).build();
		this.bottomBanner.loadAd(bottomBannerAdRequest);
	}

	@Override
	protected void onDestroy()
	{
		// The banner lets go of its resources and of this screen, and so do the static adapter and
		// rows unless a newer Widget Setup has set them already.
		this.bottomBanner.destroy();
		if (adapter != null && adapter.getContext() == this)
		{
			adapter = null;
		}
		if (listView != null && listView.getContext() == this)
		{
			listView = null;
		}
		super.onDestroy();
	}
}
