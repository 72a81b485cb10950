/*
 * Reads and writes two tables on the database from DatabaseHelper: temp holds per-id settings as
 * integers, and placement holds per-id widget positions as text. open() must run before any other
 * method, since it sets the database field. Inserts return the new row id and updates return the
 * number of rows changed; each write returns -1 when SQLite throws. Queries return a cursor
 * already moved to its first row.
 */
package norteza.weather.report.temperature.forecast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WeatherDbAdapter
{
	private DatabaseHelper dbHelper;
	
	private SQLiteDatabase database;
	  
	final String tempTable = "temp";
	final String placementTable = "placement";
	final String idColumn = "_id";
	final String tempTypeColumn = "temp_type";
	final String pressTypeColumn = "press_type";
	final String animsColumn = "anims";	
	final String xPosTempColumn = "x_pos_t";
	final String yPosTempColumn = "y_pos_t";
	/**
	 * Pressure positions use the columns ending in _h and humidity positions those ending in _p,
	 * so read and write positions through these constants, not the raw names.
	 */
	final String xPosPressureColumn = "x_pos_h";
	final String yPosPressureColumn = "y_pos_h";
	final String xPosHumidityColumn = "x_pos_p";
	final String yPosHumidityColumn = "y_pos_p";
	
	private Context context;
	
	public WeatherDbAdapter(Context context)
	{		
		this.context = context;

	}
	
	/**
	 * Writes _id back with its own value and changes every row with that id; returns 0 when no row
	 * matches. The temp table from createTables has no key, so several rows may share an id, and
	 * all of them change.
	 */
	public long updateTempType(int id, int tempType)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		values.put(tempTypeColumn, tempType);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.updateWithOnConflict(tempTable, values, idColumn + "=" + id, null, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
	
	/**
	 * With no unique key in the schema createTables builds, inserting an id twice adds a second
	 * row instead of failing.
	 */
	public long insertTemp(int id, int tempType, int presType, int anims)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		values.put(tempTypeColumn, tempType);							            
	    values.put(pressTypeColumn, presType);							            
	    values.put(animsColumn, anims);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.insertWithOnConflict(tempTable, null, values, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
	
	/**
	 * A null argument stores NULL.
	 */
	public long insertPlacement(int id, String xPosTemp, String yPosTemp, String xPosHumidity, String yPosHumidity, String xPosPressure, String yPosPressure)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		
		values.put(xPosTempColumn, xPosTemp);							            
	    values.put(yPosTempColumn, yPosTemp);							            
	    values.put(xPosHumidityColumn, xPosHumidity);							            
	    values.put(yPosHumidityColumn, yPosHumidity);							            
	    values.put(xPosPressureColumn, xPosPressure);							            
	    values.put(yPosPressureColumn, yPosPressure);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.insertWithOnConflict(placementTable, null, values, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
	
	public Cursor getTemp(int id)
	{
		// With no matching row, moveToFirst fails and reading any column throws, so check
		// getCount() first. Column indexes are 0 _id, 1 temp_type, 2 press_type, 3 anims. The
		// caller must close the cursor.
		Cursor cursor = database.query(tempTable, new String[] { idColumn, tempTypeColumn, pressTypeColumn, animsColumn},
        		idColumn + "=" + id, null, null, null, null);
        
		cursor.moveToFirst();
        
		return cursor;
	}
	
	public WeatherDbAdapter open()
	{
		dbHelper = new DatabaseHelper(context);
		 
		// getWritableDatabase may create or upgrade the database file through the helper.
		database = dbHelper.getWritableDatabase();
			
		return this;		
	}
	
	/**
	 * Releases the helper and its database, which open() made.
	 */
	public void close()
	{
		dbHelper.close();
	}
	
	public long updatePressType(int id, int presType)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		values.put(pressTypeColumn, presType);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.updateWithOnConflict(tempTable, values, idColumn + "=" + id, null, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
	
	/**
	 * Overwrites all six position columns of every row with this id, so a null argument clears
	 * one. It returns 0 when the id has no row yet; insertPlacement must create the row first.
	 */
	public long updatePlacement(int id, String xPosTemp, String yPosTemp, String xPosHumidity, String yPosHumidity, String xPosPressure, String yPosPressure)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		
		values.put(xPosTempColumn, xPosTemp);							            
	    values.put(yPosTempColumn, yPosTemp);							            
	    values.put(xPosHumidityColumn, xPosHumidity);							            
	    values.put(yPosHumidityColumn, yPosHumidity);							            
	    values.put(xPosPressureColumn, xPosPressure);							            
	    values.put(yPosPressureColumn, yPosPressure);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.updateWithOnConflict(placementTable, values, idColumn + "=" + id, null, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
	
	public Cursor getPlacement(int id)
	{
		// Column indexes are 0 _id, 1–2 temperature x and y, 3–4 pressure x and y, 5–6 humidity x
		// and y, whatever the table's physical column order.
		Cursor cursor = database.query(placementTable, new String[] { idColumn, xPosTempColumn, yPosTempColumn, xPosPressureColumn, yPosPressureColumn, xPosHumidityColumn, yPosHumidityColumn},
				idColumn + "=" + id, null, null, null, null);
        
		cursor.moveToFirst();
        
		return cursor;
	}
	
	public void createTables()
	{
		// Drops and recreates both tables, so every stored setting and position is lost; IF EXISTS
		// lets it run on a fresh database.
		database.execSQL("DROP TABLE IF EXISTS temp");
		
		database.execSQL("create table temp (_id integer, temp_type int, press_type int, anims int)");
		
		database.execSQL("DROP TABLE IF EXISTS placement");
		
		database.execSQL("create table placement (_id integer, x_pos_t text, y_pos_t text, x_pos_p text, y_pos_p text, x_pos_h text, y_pos_h text)");
	}
	
	/**
	 * Like updateTempType, changes only its own column of matching rows and returns -1 only when
	 * SQLite throws.
	 */
	public long updateAnims(int id, int anims)
	{
		ContentValues values = new ContentValues();	
		
		values.put(idColumn, id);
		values.put(animsColumn, anims);							            
	    
	    long dbResult = -1L;
	    
	    try {
				    
		    dbResult = database.updateWithOnConflict(tempTable, values, idColumn + "=" + id, null, SQLiteDatabase.CONFLICT_ABORT);					    

	    } catch (android.database.SQLException e) {}
	    
		return dbResult;
	}
}
