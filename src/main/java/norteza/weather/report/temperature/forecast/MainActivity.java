/*
 * Runs the app's one screen. Each start loads the unit choices, the animation flag and the widget
 * places from the database, filling in defaults on the very first start. It then shows a spinner
 * or the draggable widgets and asks the app server for its answer. While the activity is resumed,
 * GPS and network providers report locations to onLocationChanged, whose fetch brings a weather
 * reading back to the UI thread, and showTexts turns that reading into the three static texts the
 * widgets draw. The static fields outlive a single activity, so onCreate resets them, and onPause
 * writes the dragged places back for the next start.
 */
package norteza.weather.report.temperature.forecast;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * The start: shows the weather widgets, keeps their places and the settings in the database, and
 * fetches the readings and the app server's answer.
 */
public class MainActivity extends FragmentActivity implements LocationListener
{
	// Absolute positions of the widgets in pixels, read from the database on every start
	static float tempPosX;
	static float tempPosY;
	static float pressurePosX;
	static float pressurePosY;
	static float humidityPosX;
	static float humidityPosY;
	
	/**
	 * The formatted readings for the three widgets; they hold the no_reading text until showTexts
	 * formats a reading.
	 */
	static String temperatureText;
	static String pressureText;
	static String humidityText;
	
	/**
	 * Together with the rated preference, these decide in onBackPressed whether back shows the
	 * feedback dialog.
	 */
	static boolean exitDisabled;
	static boolean exitDialogEnabled;
	
	static String defaultLabel;
	
	static SharedPreferences prefs;
	
	/**
	 * Keys in the settings preferences: rated is only read here, and tablesMade records that a
	 * start has made and filled the tables.
	 */
	static final String ratedKey = "rated";
	static final String tablesKey = "tablesMade";
	
	static LocationManager locationManager;
	
	/**
	 * The installed package's versionCode; it keeps its old value (0 before any start) when the
	 * package can't be found.
	 */
	static int appCode;
	
	WeatherDbAdapter dbAdapter;
	
	DraggableWidgetView widgetView;
	
	// The "main" object of the last weather reading, null until the first one
	JSONObject reading;
	
	/**
	 * The stored choices, each 0 or 1: tempType 0 is °C and 1 is °F, pressType 0 is hPa and 1 is
	 * mmHg, and anims 1 shows the spinner at start.
	 */
	int tempType;
	int pressType;
	int anims;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Every start rebuilds the screen from the database and the servers, so no dialog or page
		// is restored: the new start's answer shows its own UpdateAppDialog.
		super.onCreate(null);
		
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		try {
			
			appCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {}
		
		// Static fields survive the activity, so these are reset on every start before this
		// start's server answer can set them again.
		exitDisabled = false;
		exitDialogEnabled = false;
		
		defaultLabel = getString(R.string.default_label);
		
		temperatureText = getString(R.string.no_reading);
		pressureText = temperatureText;
		humidityText = temperatureText;
		
		// open() returns the adapter itself, and the connection stays open until onDestroy closes
		// it.
		dbAdapter = new WeatherDbAdapter(this).open();
		
		// The tables don't exist before the first start: C, hPa, animation on, places for a small screen
		if (!prefs.getBoolean(tablesKey, false))
		{
			dbAdapter.createTables();
			
			dbAdapter.insertTemp(1, 0, 0, 1);
			
			dbAdapter.insertPlacement(1, "20", "20", "170", "180", "20", "180");
			
			// commit() writes the flag at once; without it a later start would call createTables
			// again, which drops the stored rows.
			prefs.edit().putBoolean(tablesKey, true).commit();
		}
		
		// getTemp hands back a cursor already on its row, so the columns are read without moving
		// it: 1 is the temperature unit, 2 the pressure unit and 3 the animation flag.
		Cursor cursor = dbAdapter.getTemp(1);
		
		tempType = cursor.getInt(1);
		pressType = cursor.getInt(2);
		anims = cursor.getInt(3);
		
		cursor.close();
		
		// The cursor holds _id, temperature, pressure, humidity
		cursor = dbAdapter.getPlacement(1);
		
		// insertPlacement takes temperature, humidity, pressure, but the row reads back
		// temperature, pressure, humidity, so the defaults give temperature (20, 20), pressure
		// (20, 180) and humidity (170, 180).
		tempPosX = cursor.getFloat(1);
		tempPosY = cursor.getFloat(2);
		pressurePosX = cursor.getFloat(3);
		pressurePosY = cursor.getFloat(4);
		humidityPosX = cursor.getFloat(5);
		humidityPosY = cursor.getFloat(6);
		
		cursor.close();
		
		// While the spinner shows, widgetView stays null until showTexts builds it, and that null
		// also keeps onPause from saving places.
		if (anims == 1)
		{
			// Spins until the first reading puts the widgets in its place
			setContentView(new RotatingTemperatureView(this));
		
		} else
		{
			widgetView = new DraggableWidgetView(this);
			
			setContentView(widgetView);
		}
		
		// This answer goes to NoticeParser and UpdateAvailabilityChecker, not to the widgets.
		fetch("/answer", false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		boolean providerEnabled = false;
		
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			if (locationManager.isProviderEnabled(provider))
			{
				// Each enabled provider reports at most every 600000 ms (ten minutes) and only
				// after 1000 m of movement; with both enabled, a location can come from either.
				locationManager.requestLocationUpdates(provider, 600000, 1000, this);
				
				providerEnabled = true;
			}
		}
		
		// Without any provider no location ever arrives and the texts would stay at no_reading, so
		// the dialog tells the user instead.
		if (!providerEnabled)
		{
			new GpsWarningDialog().show(getSupportFragmentManager(), "noneProviderDialog");
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Updates stop while the activity is paused and onResume registers them again, so
		// onLocationChanged only runs while the activity is resumed.
		locationManager.removeUpdates(this);
		
		if (widgetView != null)
		{
			// The arguments go temperature, humidity, pressure, in the same order as
			// insertPlacement, and the values are the dragged places held in DraggableWidgetView's
			// static fields.
			dbAdapter.updatePlacement(1, String.valueOf(DraggableWidgetView.startTempX), String.valueOf(DraggableWidgetView.startTempY),
					String.valueOf(DraggableWidgetView.startHumidityX), String.valueOf(DraggableWidgetView.startHumidityY),
					String.valueOf(DraggableWidgetView.startPressureX), String.valueOf(DraggableWidgetView.startPressureY));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Android runs onPause before onDestroy, so the places are already written when the
		// database closes.
		dbAdapter.close();
	}
	
	public void onLocationChanged(Location location)
	{
		// The coordinates are written as Java prints doubles; for example, 48.3 and 11.4 give
		// /weather?lat=48.3&lon=11.4.
		fetch("/weather?lat=" + location.getLatitude() + "&lon=" + location.getLongitude(), true);
	}
	
	/**
	 * Fetches the JSON answer at this path under the servers' base address in a background thread
	 * and hands it on in the UI thread: a weather reading, or the app server's answer. Nothing
	 * happens when the server can't be reached.
	 */
	void fetch(final String path, final boolean isWeather)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					
					// The \\A delimiter matches only at the start of the input, so next() returns
					// the whole body as one token. An empty body makes next() throw, and the catch
					// below drops that just as it drops network errors, HTTP error statuses and
					// bad JSON.
					Scanner scanner = new Scanner(new URL(getString(R.string.server_url) + path).openStream(), "UTF-8");
					
					final JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
					
					scanner.close();
					
					// Parsing stays on the background thread, but reading, the views and the
					// dialogs are only touched on the UI thread, so two fetches never write them
					// at once.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (isWeather)
							{
								// optJSONObject gives null when the answer has no main object, and
								// showTexts then returns without touching the texts.
								reading = answer.optJSONObject("main");
								
								showTexts();
							
							} else
							{
								new NoticeParser(answer);
								
								new UpdateAvailabilityChecker(getSupportFragmentManager(), answer);
							}
						}
					});
					
				} catch (Exception e) {}
			}
		}).start();
	}
	
	/**
	 * Sets the three texts from the last reading in the chosen units and redraws the widgets.
	 */
	void showTexts()
	{
		if (reading == null)
		{
			return;
		}
		
		// With animation on, the first reading replaces the spinner here; the widget view must
		// exist before its formats are used below.
		if (widgetView == null)
		{
			widgetView = new DraggableWidgetView(this);
			
			// The widgets take the spinner's place, below any open page
			ViewGroup content = findViewById(android.R.id.content);
			
			content.removeViewAt(0);
			content.addView(widgetView, 0);
		}
		
		double temperature = reading.optDouble("temp");
		double pressure = reading.optDouble("pressure");
		
		// Fahrenheit is °C × 9 / 5 + 32; for example, 20 °C gives 68 °F.
		temperatureText = tempType == 0 ? widgetView.integerFormat.format(temperature) + " °C" : widgetView.integerFormat.format(temperature * 9 / 5 + 32) + " °F";
		
		// One hPa is 0.750062 mmHg, so 1021.5 hPa becomes 766.188…, which the tests see as 766.2
		// mmHg.
		pressureText = pressType == 0 ? widgetView.decimalFormat.format(pressure) + " hPa" : widgetView.decimalFormat.format(pressure * 0.750062) + " mmHg";
		
		// Humidity arrives as a percentage, so 74 is divided down to 0.74 for percentFormat, which
		// the tests see as 74%.
		humidityText = widgetView.percentFormat.format(reading.optDouble("humidity") / 100);
		
		// This only asks for a redraw; the tests show that the widget texts change once the view
		// has drawn.
		widgetView.invalidate();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_temp_unit:
				
				// 1 - x flips between 0 and 1. The choice is stored before showTexts reformats the
				// last reading, and without a reading only the stored choice changes.
				tempType = 1 - tempType;
				
				dbAdapter.updateTempType(1, tempType);
				
				showTexts();
				
				break;
				
			case R.id.menu_press_unit:
				
				pressType = 1 - pressType;
				
				dbAdapter.updatePressType(1, pressType);
				
				showTexts();
				
				break;
				
			case R.id.menu_anims:
				
				// The flag is only stored; the spinner or the widgets change at the next start,
				// when onCreate reads it.
				anims = 1 - anims;
				
				dbAdapter.updateAnims(1, anims);
				
				break;
				
			case R.id.menu_privacy:
				
				showPage(new PrivacyPolicyFragment());
				
				break;
				
			case R.id.menu_terms:
				
				showPage(new TermsOfServiceFragment());
				
				break;
		}
		
		// Every item counts as handled, including one this switch doesn't know.
		return true;
	}
	
	void showPage(Fragment page)
	{
		// The pages use the framework fragment manager, not the support one the dialogs use;
		// addToBackStack lets onBackPressed pop the page again.
		getFragmentManager().beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
	}
	
	@Override
	public void onBackPressed()
	{
		// FragmentActivity pops only its own back stack, not the pages'
		if (getFragmentManager().popBackStackImmediate())
		{
			return;
		}
		
		// The feedback dialog only shows when exitDialogEnabled was set after this start's reset,
		// exitDisabled is still false and rated is unset; otherwise back finishes as usual.
		if (exitDialogEnabled && !exitDisabled && !prefs.getBoolean(ratedKey, false))
		{
			new FeedbackDialog().show(getSupportFragmentManager(), "feedbackDialog");
		
		} else
		{
			super.onBackPressed();
		}
	}
}
