/*
 * Configuration screen for a home-screen app widget: it reads the widget id from the launching
 * intent and wires buttons to rate, filter calendars, open help, save, back up and restore
 * settings for that id. The result stays RESULT_CANCELED until Save calls finishAndUpdateWidget,
 * which returns RESULT_OK with the id, sends an update broadcast to the widget's provider,
 * restarts the alarm service and finishes. In the free version, onCreate starts a Notify banner
 * and disables filtering. Pressing back there shows an interstitial marker, and the screen is
 * closed by mHandler messages instead of the default back handling.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.config.ConfigurationBackupRestore;
import com.eldavio.widget.list.ICallbackable;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.pro.activities.CalendarsActivity;
import com.eldavio.widget.pro.activities.HelpDialog;
import com.eldavio.widget.providers.AbstractWidgetProvider;
import com.eldavio.widget.widgets.Button;
import com.notifymob.android.Notify;
import com.notifymob.android.NotifyMarker;
import com.notifymob.android.NotifyMarkerListener;

@SuppressWarnings("deprecation")
public class Test extends Activity implements ICallbackable{

	public static final String MARKET_URL = "market://details?id=com.eldavio.widget.pro";
	/**
	 * Holds INVALID_APPWIDGET_ID when the extra is absent; every button handler and
	 * finishAndUpdateWidget use this value.
	 */
	private int widgetId;
	private Intent resultValue;
	private Button buttonFilter;
	private Button buttonRate;
	private Button buttonHelp;
	private Button buttonSave;
	private Button buttonBackup;
	private Button buttonRestore;
	/**
	 * Assigned only in createBanners, so it is null in the paid version; onDestroy checks for
	 * that.
	 */
	private Notify notify;
	/**
	 * Replaced on each free-version back press; mHandler reads the latest one when message 0
	 * arrives.
	 */
	private NotifyMarker exitBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cancelled result is set first, so leaving by any path other than Save reports
		// RESULT_CANCELED to the widget host.
		setResult(RESULT_CANCELED);
	    resultValue = new Intent();
	    setResult(RESULT_CANCELED, resultValue);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		widgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		setContentView(R.layout.configuration_layout);
		
		// Runs before the buttons are looked up; createBanners appends a view to
		// configurationContents.
		if(Configuration.getInstance(this).isFreeVersion()) {
			createBanners();
		}
		
	    buttonRate = (Button) findViewById(R.id.rate);
	    buttonRate.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(MARKET_URL));
	            // If no installed app handles the link, ActivityNotFoundException is caught and
	            // passed to Utilities.handleException.
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                // No app on the device opens the store link.
	                Utilities.handleException(e, Test.this);
	            }
	        }
	    });
	    
	    buttonFilter = (Button) findViewById(R.id.filter);
	    buttonFilter.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent(Test.this, CalendarsActivity.class);
	    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    		// CLEAR_TOP with SINGLE_TOP reuses a CalendarsActivity already in the task instead
	    		// of stacking a second copy.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(intent);
	        }
	    });
	    
	    buttonHelp = (Button) findViewById(R.id.help);
	    buttonHelp.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent(Test.this, HelpDialog.class);
	    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    		startActivity(intent);
	        }
	    });
	    
	    buttonSave = (Button) findViewById(R.id.save);
	    buttonSave.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finishAndUpdateWidget(getApplicationContext());
	        }
	    });
	    
	    buttonBackup = (Button) findViewById(R.id.backup);
	    buttonBackup.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	ConfigurationBackupRestore.getInstance(Test.this).backup(widgetId);
	        }
	    });
	    
	    buttonRestore = (Button) findViewById(R.id.restore);
	    buttonRestore.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	ConfigurationBackupRestore.getInstance(Test.this).restore(widgetId);
	        	// recreate() runs onCreate again, so the screen is rebuilt after the restore.
	        	recreate();
	        }
	    });
	    
	    // Stays "?" if the package lookup throws NameNotFoundException, which is swallowed.
	    String version = "?";
	    try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {	}
	    
	    TextView labelVersion = (TextView) findViewById(R.id.labelVersion);
	    labelVersion.setText(String.valueOf(version));
	    
		if(Configuration.getInstance(this).isFreeVersion()) {
			disableInFreeVersion();
		}
		
		callback(0 , 0);
	}

	private void finishAndUpdateWidget(Context context) {
		saveConfiguration();
		
		// The provider class registered for widgetId is resolved by name, so the broadcast below
		// is an explicit intent to that provider; ClassNotFoundException is reported and the
		// remaining steps still run.
		String widgetProviderClassName = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId).provider.getClassName();
		try {
			Intent intent = new Intent(context, Class.forName(widgetProviderClassName));
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// EXTRA_APPWIDGET_IDS takes an int array, so the single id is wrapped, for example id
			// 7 becomes {7}.
			int[] ids = { widgetId };
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
		} catch (ClassNotFoundException e) {
            Utilities.handleException(e, context);
		}
		// This local shadows the field and adds the widget id that the RESULT_OK reply carries.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		
		//refresh widget and calendar service
		AbstractWidgetProvider.stopAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Stopping before starting restarts the alarm service; both calls pass
		// INVALID_APPWIDGET_ID, not widgetId.
		AbstractWidgetProvider.startAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
		CalendarsManager.getInstance(context).initDateFormats(widgetId);
		
		finish(); //finish the configuration and show widget!
	}
	
	private void saveConfiguration() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void callback(int id, int callbackType) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// notify is null in the paid version, where createBanners never runs.
		if(notify != null) {
			notify.stopAllMarkers();
		}
	}
	
	// what 0: finish unless the exit ad is showing; what 1: finish unconditionally
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 closes the screen only when the exit banner is not displayed; message 1
			// always closes it.
			if(msg.what == 0) {
			    if (!exitBanner.isDisplayed()) {
	        	    finish();
			    }
			} else if(msg.what == 1) {
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		if(Configuration.getInstance(this).isFreeVersion()) {
	        // In the free version super is not called, so back does not close the screen directly;
	        // only mHandler finishes it.
	        exitBanner = notify.startMarker("interstitial_exitad", 16);
	        // Example: after back, message 0 arrives at 1250 ms. If the banner is not showing, the
	        // screen finishes. If it is showing, the screen closes on dismissal, on a followed
	        // link, or at 5000 ms through message 1.
	        mHandler.sendEmptyMessageDelayed(0, 1250);
	        mHandler.sendEmptyMessageDelayed(1, 5000);

	        exitBanner.setListener(new NotifyMarkerListener() {
	        	@Override
	        	public void onDismissed() {
	        		mHandler.sendEmptyMessage(1);
	        	}

	        	@Override
	        	public void onLinkFollowed() {
	        		mHandler.sendEmptyMessage(1);
	        	}
	        });
		} else {
			super.onBackPressed();
		}
	}
	
	private void disableInFreeVersion() {
		buttonFilter.setEnabled(false);
	}
	
	private void createBanners() {
		notify = new Notify(this, "DEV_ID");
		notify.startMarker("banner", 32);
		
		LinearLayout contents = (LinearLayout) findViewById(R.id.configurationContents);
		LinearLayout bannerBackground = new LinearLayout(this);
		// A 50-pixel-high empty strip is appended to the end of the configuration contents.
		bannerBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,50));
		contents.addView(bannerBackground);
	}

}
