/*
 * Supplies the device and the server for the tests and for StartApp. startServer runs
 * stubs/WeatherServer.java as a child process on a temporary folder, and notice rewrites that
 * folder's notice.json, so startServer must run first. giveFix hands a location to the manager
 * that MainActivity registered with, and waitFor pumps the main looper while the app's background
 * fetches finish.
 */
package norteza.weather.report.temperature.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part in tests and the start command: location fixes, and waiting while the app's
 * background threads fetch. Tests also start the server of stubs/ here, on the port of the
 * server_url setting, with its places and a notice of their own.
 */
class Host
{
	static Process server;
	
	static Path folder;
	
	static void startServer() throws Exception
	{
		// Each server gets a fresh folder, so notice can overwrite notice.json without touching
		// stubs/.
		folder = Files.createTempDirectory("server");
		
		Files.copy(Paths.get("stubs/places.txt"), folder.resolve("places.txt"));
		
		notice("1");
		
		// The same JDK's java launcher runs the single source file directly. The port 8765 must
		// match server_url, and merging stderr lets a startup error arrive as the first line.
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "stubs/WeatherServer.java", "8765", folder.toString()).redirectErrorStream(true).start();
		
		// It prints one line once it listens, or why it can't
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		
		// readLine blocks until that line arrives; null means the process ended without printing.
		if (line == null || !line.startsWith("Listening"))
		{
			throw new IllegalStateException("The server of stubs/ did not start: " + line);
		}
	}
	
	/**
	 * Writes the answer of the app's server, with this newest versionCode.
	 */
	static void notice(String vers) throws Exception
	{
		// The server reads notice.json on each request, so the next /answer fetch gets the new
		// version.
		Files.writeString(folder.resolve("notice.json"), "{\"main\": {\"vers\": \"" + vers + "\", \"pack\": \"com.example.newer\", \"text\": \"Notice " + vers + "\"}}");
	}
	
	static void giveFix(double lat, double lon)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		
		// The location only reaches the activity while it is resumed, since onResume registers the
		// listener and onPause removes it.
		shadowOf(MainActivity.locationManager).simulateLocation(location);
	}
	
	/**
	 * Runs the main looper until the condition holds, for five seconds at the most.
	 */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The loop runs at most 100 rounds of 50 ms; the sleep gives the fetch thread time, and
		// the idle runs what it posted with runOnUiThread.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			
			// Lets the clock run, so that frames are drawn too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		
		// The condition is checked once more after the last round, and false is returned rather
		// than thrown, so a caller can wait out the full time on purpose.
		return condition.getAsBoolean();
	}
}
