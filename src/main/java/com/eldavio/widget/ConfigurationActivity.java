/*
 * Lets the user set up the calendar widget: onCreate loads each stored setting from Configuration
 * into the sliders, radio buttons and toggles, and wires the save, store, rate and help buttons.
 * The result stays RESULT_CANCELED until save is pressed. Saving then goes through
 * finishAndUpdateWidget, which writes the controls back via saveConfiguration, returns RESULT_OK
 * with the widget id, sets the CalendarManager locale, restarts the alarm service in
 * CalendarWidgetProvider and closes. The view fields are set in onCreate and read when saving, so
 * saving depends on onCreate having run.
 */
package com.eldavio.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldavio.widget.widgets.SliderWithLabel;
import com.eldavio.widget.widgets.ToggleOption;

import java.util.Locale;

public class ConfigurationActivity extends Activity {
    /**
     * Empty intent passed with the cancelled result in onCreate; finishAndUpdateWidget builds its
     * own intent for the OK result instead of reusing this one.
     */
    private Intent resultValue;
    /**
     * Views found in onCreate and read back by saveConfiguration when the user saves.
     */
    private SliderWithLabel sliderEvents;
    private SliderWithLabel sliderRefresh;
    private RadioButton radioDayNew;
    private RadioButton radioDayAgenda;
    private ToggleOption toggleTimeFormat;
    private ToggleOption toggleFixAllDay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Context context = this.getApplicationContext();
        
        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        
        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        resultValue = new Intent();
        setResult(RESULT_CANCELED, resultValue);
        
        setContentView(R.layout.configuration_layout);
        
        sliderEvents = (SliderWithLabel) findViewById(R.id.sliderEvents);
        // Each control starts at its stored value, so saving without changes writes the same
        // settings back.
        sliderEvents.setCurrent(Configuration.getInstance(context).getEventsInterval());
        
        sliderRefresh = (SliderWithLabel) findViewById(R.id.sliderRefresh);
        sliderRefresh.setCurrent(Configuration.getInstance(context).getRefreshInterval());
        
        // Display density turns the extra 10 dp of left padding below into pixels, rounded by
        // adding 0.5 before truncating: at density 1.5, 10 × 1.5 + 0.5 = 15.5 gives 15 px; at 2.0
        // it gives 20 px.
        float scale = getResources().getDisplayMetrics().density;
        radioDayNew = (RadioButton) findViewById(R.id.radioDayNew);
        // Both radio buttons are checked from the stored day action; a stored value matching
        // neither leaves both unchecked, which saveConfiguration later stores as the new-event
        // action.
        radioDayNew.setChecked(Configuration.getInstance(context).getDayAction() == Configuration.OPTION_DAY_NEW);
        radioDayNew.setPadding(radioDayNew.getPaddingLeft() + (int)(10.0f * scale + 0.5f), radioDayNew.getPaddingTop(), radioDayNew.getPaddingRight(), radioDayNew.getPaddingBottom());
        radioDayAgenda = (RadioButton) findViewById(R.id.radioDayAgenda);
        radioDayAgenda.setChecked(Configuration.getInstance(context).getDayAction() == Configuration.OPTION_DAY_AGENDA);
        radioDayAgenda.setPadding(radioDayAgenda.getPaddingLeft() + (int)(10.0f * scale + 0.5f), radioDayAgenda.getPaddingTop(), radioDayAgenda.getPaddingRight(), radioDayAgenda.getPaddingBottom());
        // With no calendar package, only the new-event day action can be used. It is checked and
        // saved right away, and the agenda option is disabled.
        if (Configuration.getInstance(context).getCalendarPackage() == null) {
        	radioDayNew.setChecked(true);
        	radioDayAgenda.setEnabled(false);
    		Configuration.getInstance(context).setDayAction(Configuration.OPTION_DAY_NEW);
        }
        
        toggleTimeFormat = (ToggleOption) findViewById(R.id.toggleTimeFormat);
        toggleTimeFormat.setOn(Configuration.getInstance(context).is24hFormat());
        
        toggleFixAllDay = (ToggleOption) findViewById(R.id.toggleFixAllDay);
        toggleFixAllDay.setOn(Configuration.getInstance(context).isAllDayFixEvents());
        
        Button buttonSave = (Button) findViewById(R.id.save);
        buttonSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.save, 0, 0, 0);
        buttonSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finishAndUpdateWidget(getApplicationContext());
            }
        });
        Button buttonBuy = (Button) findViewById(R.id.buy);
        buttonBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buy, 0, 0, 0);
        buttonBuy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		// Opens the store details page for the package id in the URI through an
        		// ACTION_VIEW intent.
        		intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
        		startActivity(intent);        		
            }
        });
        Button buttonRate = (Button) findViewById(R.id.rate);
        buttonRate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rate, 0, 0, 0);
        buttonRate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse("market://details?id=com.eldavio.widget"));
        		try {
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			// No app on the device opens the store link.
        			Utilities.handleException(e, ConfigurationActivity.this);
        		}
            }
        });
        Button buttonHelp = (Button) findViewById(R.id.help);
        buttonHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.help, 0, 0, 0);
        buttonHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	showPopupDialog(R.layout.help_dialog_layout, R.string.dialog_help_title);     		
            }
        });
        // Stays "?" when the package manager cannot find this package, since the catch below is
        // left empty.
        String version = "?";
        try {
        	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        	version =  info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
		}
        TextView labelVersion = (TextView) findViewById(R.id.labelVersion);
        labelVersion.setText(String.valueOf(version));
    }
    
    /**
     * Runs only from the save button; the settings are written before the result is set and before
     * the alarm service is restarted.
     */
    private void finishAndUpdateWidget(Context context) {
    	
    	saveConfiguration();
    	
        // The widget id stays 0 when the launching intent has no extras, and becomes
        // INVALID_APPWIDGET_ID when the extras lack the id key.
        int widgetId = 0;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
                
        // The widget host expects RESULT_OK with the widget id in EXTRA_APPWIDGET_ID to keep the
        // placed widget; this replaces the cancelled result set in onCreate.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        
        // Passes the device's current language code, for example "en", to CalendarManager.
        CalendarManager.getInstance(context).setLocale(Locale.getDefault().getLanguage());
        
    	// Stopping first and then starting again restarts the service after the new settings have
    	// been saved.
    	CalendarWidgetProvider.stopAlarmService(context);
    	CalendarWidgetProvider.startAlarmService(context);

        finish();
    }

    /**
     * Copies every control's current state into Configuration; it reads the view fields, so it
     * must run after onCreate has found them.
     */
    private void saveConfiguration() {
    
    	Context context = getApplicationContext();
        
        Configuration.getInstance(context).setEventsInterval(sliderEvents.getCurrent());
        Configuration.getInstance(context).setRefreshInterval(sliderRefresh.getCurrent());
        Configuration.getInstance(context).set24hFormat(toggleTimeFormat.isOn());
        Configuration.getInstance(context).setAllDayFixEvents(toggleFixAllDay.isOn());
        // The agenda action is stored only when its option is checked. Any other state stores the
        // new-event action.
        Configuration.getInstance(context).setDayAction(radioDayAgenda.isChecked() ? Configuration.OPTION_DAY_AGENDA : Configuration.OPTION_DAY_NEW);
    }
	    
	private void showPopupDialog(int viewId, int titleId) {
		
		View view = getLayoutInflater().inflate(viewId, null);
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			
		alertbox.setView(view);
		alertbox.setTitle(titleId);
		
		Context context = getApplicationContext();
		// The close listener does nothing because an AlertDialog button already dismisses the
		// dialog when pressed.
		alertbox.setNeutralButton(context.getText(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});

		alertbox.show();	
	}
}
