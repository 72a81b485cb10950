/*
 * Opens the SQLite file weather.db at version 1 for WeatherDbAdapter.
 */
package norteza.weather.report.temperature.forecast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database file. WeatherDbAdapter.createTables() makes the tables on the first
 * start, so there is nothing to create or upgrade here.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		// The version is always 1, so onUpgrade never runs; a higher number would call the empty
		// onUpgrade and keep the old tables as they are.
		super(context, "weather.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
