/*
 * Runs each test on a freshly opened adapter whose tables createTables has just made empty, and
 * checks every call by the row count it returns or the values it reads back.
 */
package norteza.weather.report.temperature.forecast;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeatherDbAdapter's public calls, as their comments say they behave.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDbAdapterTest
{
	WeatherDbAdapter dbAdapter;
	
	@Before
	public void setUp()
	{
		dbAdapter = new WeatherDbAdapter(RuntimeEnvironment.getApplication()).open();
		
		// Robolectric gives each test its own database, and createTables runs here as MainActivity
		// runs it on a first start.
		dbAdapter.createTables();
	}
	
	@Test
	public void tempRowIsInsertedUpdatedAndRead()
	{
		dbAdapter.insertTemp(1, 0, 0, 1);
		
		// Each update returns how many rows it changed, which is 1 for the row with id 1.
		assertEquals(1, dbAdapter.updateTempType(1, 1));
		assertEquals(1, dbAdapter.updatePressType(1, 1));
		assertEquals(1, dbAdapter.updateAnims(1, 0));
		
		Cursor cursor = dbAdapter.getTemp(1);
		
		assertEquals(1, cursor.getInt(1));
		assertEquals(1, cursor.getInt(2));
		assertEquals(0, cursor.getInt(3));
		
		// An unknown id updates no row and reads an empty cursor
		assertEquals(0, dbAdapter.updateTempType(2, 1));
		assertEquals(0, dbAdapter.updateAnims(2, 1));
		assertEquals(0, dbAdapter.getTemp(2).getCount());
	}
	
	@Test
	public void placementIsWrittenTemperatureHumidityPressureAndReadTemperaturePressureHumidity()
	{
		// The places are written as temperature (1, 2), humidity (3, 4), pressure (5, 6) and read
		// back as temperature, pressure, humidity, hence 1 2 5 6 3 4.
		dbAdapter.insertPlacement(1, "1", "2", "3", "4", "5", "6");
		
		Cursor cursor = dbAdapter.getPlacement(1);
		
		assertEquals("1 2 5 6 3 4", cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4) + " " + cursor.getString(5) + " " + cursor.getString(6));
		
		assertEquals(1, dbAdapter.updatePlacement(1, "7", "8", "9", "10", "11", "12"));
		assertEquals(0, dbAdapter.updatePlacement(2, "7", "8", "9", "10", "11", "12"));
		
		cursor = dbAdapter.getPlacement(1);
		
		// After the update with 7 to 12, column 3 holds the pressure x, 11, and column 5 the
		// humidity x, 9.
		assertEquals("11", cursor.getString(3));
		assertEquals("9", cursor.getString(5));
	}
	
	@Test
	public void createTablesDropsTheStoredRows()
	{
		dbAdapter.insertTemp(1, 1, 1, 0);
		dbAdapter.insertPlacement(1, "1", "2", "3", "4", "5", "6");
		
		// A second createTables on filled tables leaves both of them empty.
		dbAdapter.createTables();
		
		assertEquals(0, dbAdapter.getTemp(1).getCount());
		assertEquals(0, dbAdapter.getPlacement(1).getCount());
	}
}
