/*
 * Drives MainActivity through Robolectric against the server Host starts, one behaviour per test.
 * Every test gets a fresh app data folder, so the first start's tables and defaults come back each
 * time. The static fields of MainActivity and DraggableWidgetView carry over between activities
 * within one test. Background fetches are waited for with Host.waitFor, and dialogs and fragment
 * transactions run by idling the main looper.
 */
package norteza.weather.report.temperature.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * Each job as the app runs it from MainActivity, against the server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		// The server starts once and is restarted only after a test such as noServerLeavesTheTexts
		// has killed it.
		if (Host.server == null || !Host.server.isAlive())
		{
			Host.startServer();
		}
		
		// Version 1 gives no update prompt, as serverAnswerReachesBothParsersOnlyWhenNewer shows,
		// so a test only sees a prompt when it writes a higher version.
		Host.notice("1");
	}
	
	@AfterClass
	public static void tearDown()
	{
		Host.server.destroy();
	}
	
	static View content(MainActivity activity)
	{
		// Child 0 of the content frame is the spinner or the widget view, and a page is added
		// after it.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	static MainActivity readingNear(double lat, double lon) throws Exception
	{
		// setup() runs onResume, so the location updates are registered before the location is
		// given.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		Host.giveFix(lat, lon);
		
		assertTrue(Host.waitFor(() -> activity.reading != null));
		
		return activity;
	}
	
	static void back(MainActivity activity)
	{
		activity.onBackPressed();
		
		// Idling runs what back posted, such as showing a dialog or popping a page.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void firstStartMakesTablesAndReadsDefaults()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		Cursor temp = activity.dbAdapter.getTemp(1);
		
		assertEquals(1, temp.getCount());
		// Row 1 holds °C, hPa and the animation turned on.
		assertEquals(0, temp.getInt(1));
		assertEquals(0, temp.getInt(2));
		assertEquals(1, temp.getInt(3));
		
		assertEquals(20f, MainActivity.tempPosX, 0);
		assertEquals(20f, MainActivity.pressurePosX, 0);
		assertEquals(170f, MainActivity.humidityPosX, 0);
		assertEquals(180f, MainActivity.humidityPosY, 0);
		
		// A second start keeps the rows
		activity.dbAdapter.updateTempType(1, 1);
		
		// The new activity reads the changed unit, which shows that the tablesMade flag kept the
		// tables from being made again.
		assertEquals(1, Robolectric.buildActivity(MainActivity.class).setup().get().tempType);
	}
	
	@Test
	public void fixShowsTheNearestPlacesReading() throws Exception
	{
		MainActivity activity = readingNear(48.3, 11.4);
		
		assertEquals("3 °C", MainActivity.temperatureText);
		assertEquals("1,021.5 hPa", MainActivity.pressureText);
		assertEquals("74%", MainActivity.humidityText);
		
		// The widgets show them once drawn
		content(activity).draw(new Canvas());
		
		assertEquals("3 °C", DraggableWidgetView.tempText.getText().toString());
	}
	
	@Test
	public void noServerLeavesTheTexts() throws Exception
	{
		Host.server.destroy();
		// Waiting for the exit makes the fetches below fail, and setUp starts the server again for
		// the next test.
		Host.server.waitFor();
		
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		Host.giveFix(48.3, 11.4);
		
		// The condition is always false, so this waits the full five seconds while the failing
		// fetches finish.
		Host.waitFor(() -> false);
		
		assertEquals("--", MainActivity.temperatureText);
		// Without a reading showTexts never ran, so the spinner stays and the texts keep their
		// placeholder.
		assertTrue(content(activity) instanceof RotatingTemperatureView);
	}
	
	@Test
	public void spinnerShowsUntilTheFirstReadingWhileAnimationIsOn() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		assertTrue(content(activity) instanceof RotatingTemperatureView);
		
		// The default animation flag is on, so the first reading is what swaps out the spinner.
		Host.giveFix(-33.9, 151.2);
		
		assertTrue(Host.waitFor(() -> content(activity) instanceof DraggableWidgetView));
	}
	
	@Test
	public void draggedWidgetsComeBackAfterARestart()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		
		// This turns the animation off in the database, so the next start shows the widgets at
		// once.
		shadowOf(controller.get()).clickMenuItem(R.id.menu_anims);
		
		controller.pause().stop().destroy();
		
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		
		// With animation off the widgets show from the start
		View widgets = content(controller.get());
		
		assertTrue(widgets instanceof DraggableWidgetView);
		
		// The temperature widget from (20, 20), then the humidity widget from (170, 180)
		widgets.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
		widgets.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 70, 0));
		
		widgets.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 280, 0));
		widgets.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 280, 300, 0));
		
		// onPause stores the dragged places and the third start reads them back into the static
		// fields, while the untouched pressure widget stays at (20, 180).
		controller.pause().stop().destroy();
		
		Robolectric.buildActivity(MainActivity.class).setup();
		
		assertEquals(50f, MainActivity.tempPosX, 0);
		assertEquals(60f, MainActivity.tempPosY, 0);
		assertEquals(180f, MainActivity.humidityPosX, 0);
		assertEquals(200f, MainActivity.humidityPosY, 0);
		assertEquals(20f, MainActivity.pressurePosX, 0);
		assertEquals(180f, MainActivity.pressurePosY, 0);
	}
	
	@Test
	public void menuChangesAndStoresTheUnits() throws Exception
	{
		MainActivity activity = readingNear(48.3, 11.4);
		
		// From the reading near 48.3, 11.4: 1021.5 hPa × 0.750062 = 766.19, shown as 766.2 mmHg,
		// and the °C reading turned into °F shows as 38.
		shadowOf(activity).clickMenuItem(R.id.menu_temp_unit);
		shadowOf(activity).clickMenuItem(R.id.menu_press_unit);
		
		assertEquals("38 °F", MainActivity.temperatureText);
		assertEquals("766.2 mmHg", MainActivity.pressureText);
		
		Cursor temp = activity.dbAdapter.getTemp(1);
		
		assertEquals(1, temp.getInt(1));
		assertEquals(1, temp.getInt(2));
	}
	
	@Test
	public void warningShowsWhileBothProvidersAreOff()
	{
		// Only onCreate runs here, so both providers can be switched off before onResume checks
		// them.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		
		shadowOf(MainActivity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(MainActivity.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		
		MainActivity activity = controller.start().resume().visible().get();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("noneProviderDialog"));
		
		// The negative button leads to a second dialog, whose positive button opens the location
		// settings.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
		
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
	
	@Test
	public void serverAnswerReachesBothParsersOnlyWhenNewer() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		// This waits the full five seconds so that the /answer fetch has come back.
		Host.waitFor(() -> false);
		
		assertFalse(MainActivity.exitDialogEnabled);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("calceloldparking"));
		
		// A newer version makes the next start show the prompt tagged calceloldparking and enable
		// the exit dialog, and the notice's text becomes defaultLabel.
		Host.notice("2");
		
		MainActivity outdated = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		assertTrue(Host.waitFor(() -> outdated.getSupportFragmentManager().findFragmentByTag("calceloldparking") != null));
		assertTrue(MainActivity.exitDialogEnabled);
		assertEquals("Notice 2", MainActivity.defaultLabel);
	}
	
	@Test
	public void backShowsTheFeedbackDialogOnceThenCloses() throws Exception
	{
		Host.notice("2");
		
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		// The answer with version 2 must arrive before back can show the feedback dialog.
		assertTrue(Host.waitFor(() -> MainActivity.exitDialogEnabled));
		
		back(activity);
		
		assertFalse(activity.isFinishing());
		
		DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog");
		
		Intent email = new Intent(Intent.ACTION_SEND).setType("*/*");
		
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "Compose";
		
		// This registers a mail app for ACTION_SEND so that the email intent can resolve.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(email, mailApp);
		
		AlertDialog dialog = (AlertDialog) feedback.getDialog();
		
		// Both clicks are taken before the dialog closes
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		// The last started comes first
		assertEquals("Weather v1Note 3", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://play.google.com/store/apps/details?id=norteza.weather.report.temperature.forecast", shadowOf(activity).getNextStartedActivity().getDataString());
		
		// After the dialog's buttons, the second back finishes the activity.
		back(activity);
		
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void updatePromptOpensTheStoreAndComesBack() throws Exception
	{
		Host.notice("2");
		
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		
		MainActivity activity = controller.get();
		
		assertTrue(Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("calceloldparking") != null));
		
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		// The store link carries the package named in notice.json.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.newer", shadowOf(activity).getNextStartedActivity().getDataString());
		
		// The prompt shows again after the store has been opened.
		assertTrue(ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
		
		// The old activity goes with the dialog up, and the new one has one prompt, which survives a
		// dismissal
		controller.recreate();
		
		assertTrue(Host.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("calceloldparking") != null));
		
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		
		// Dismissing the prompt brings it straight back.
		ShadowDialog.getLatestDialog().dismiss();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		
		// A tap that lands as the activity leaves, after its state is saved
		controller.pause().saveInstanceState(new Bundle());
		
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		
		shadowOf(Looper.getMainLooper()).idle();
		
		controller.stop().start().resume();
		
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void menuOpensThePagesAndBackCloses() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		shadowOf(activity).clickMenuItem(R.id.menu_privacy);
		
		// Framework fragment transactions run later, so this makes the page's WebView exist before
		// it is read.
		activity.getFragmentManager().executePendingTransactions();
		
		assertEquals("https://privacy.example/home", shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl());
		
		back(activity);
		
		// Back popped the page from the framework back stack without finishing the activity.
		assertNull(activity.findViewById(R.id.myWebView));
		assertFalse(activity.isFinishing());
		
		Locale locale = Locale.getDefault();
		
		try {
			
			// The terms page follows the default locale, which is JVM-wide and is restored in
			// finally.
			Locale.setDefault(Locale.GERMANY);
			
			shadowOf(activity).clickMenuItem(R.id.menu_terms);
			
			activity.getFragmentManager().executePendingTransactions();
			
			assertEquals("http://vendor.example/tos/carlocator/tos-de.html", shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl());
			
		} finally {
			
			Locale.setDefault(locale);
		}
	}
}
