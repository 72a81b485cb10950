/*
 * Runs as a test so that Robolectric supplies the Android runtime, and leaves a screenshot and the
 * formatted readings behind.
 */
package norteza.weather.report.temperature.forecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command (README): launches MainActivity in Robolectric, gives the
 * device one fix from -Dlat and -Dlon, waits for the reading, writes what the window shows to
 * target/screen.png and prints the three widget texts. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		// Without -Dlat and -Dlon the location is 52.52, 13.40; a value that isn't a number throws
		// NumberFormatException before any location is given.
		Host.giveFix(Double.parseDouble(System.getProperty("lat", "52.52")), Double.parseDouble(System.getProperty("lon", "13.40")));
		
		// A missing reading only prints a hint, and the screenshot is still taken, with the
		// spinner and placeholder texts.
		if (!Host.waitFor(() -> activity.reading != null))
		{
			System.out.println("No reading: is the server of stubs/ running?");
		}
		
		View window = activity.getWindow().getDecorView();
		
		// The NATIVE graphics mode makes this bitmap hold real pixels, at the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		
		window.draw(new Canvas(bitmap));
		
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect, and the target folder must
			// already exist or the stream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		
		System.out.println("Temperature: " + MainActivity.temperatureText + ", pressure: " + MainActivity.pressureText + ", humidity: " + MainActivity.humidityText);
	}
}
