/*
 * Defines the SQLite schema of three tables: profiles, saved gifts, and a gift table with price,
 * age, gender and interest columns. It also gives static access to one shared helper and
 * connection. init must run before any static call, because getDb opens its connection from the
 * helper that init stores. The connection is opened lazily on first use and reused by the static
 * insert and name-query methods. deactivate closes it and drops the helper, so the next init
 * starts over. UpdateProfile and DeleteProfile are instance methods that ask their own helper for
 * a writable database instead.
 */
package com.dratarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {
	static final String dbName = "DB";
	static final String mygiftsTable = "MyGifts";
	static final String giftsTable = "GiftsTable";
	static final String profilesTable = "MyProfiles";
	static final String colName = "Name";
	static final String colGender = "Gender";
	static final String colAge = "Age";
	static final String colPersonality = "Personality";
	static final String colSport = "Sport";
	static final String colCulture = "Culture";
	static final String colAdventure = "Adventure";
	static final String colStatus = "Status";
	static final String colTech = "Tech";
	static final String colFreak = "Freak";
	static final String colRomantic = "Romantic";
	static final String colProduct = "Product";
	static final String colModel = "Model";
	static final String colBrand = "Brand";
	static final String colMinPrice = "MinPrice";
	static final String colMaxPrice = "MaxPrice";
	static final String colEvent = "Event";
	static final String colMinAge = "MinAge";
	static final String colMaxAge = "MaxAge";
	static final String colProfile = "Profile";
	static final String colDate = "Date";
	static final String colRate = "Rate";
	/**
	 * Both match constants hold the same text as colGender and colPersonality, so they name
	 * identical columns.
	 */
	static final String colMatchGender = "Gender";
	static final String colMatchPersonality = "Personality";
	static final int dbVersion = 1;

	/**
	 * Connection opened by getDb on first use and cleared by deactivate; it comes from the helper
	 * stored in instance.
	 */
	static SQLiteDatabase db=null;
	
	DBAdapter(Context context) {
	super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	// IF NOT EXISTS lets each statement run without failing on a database that already holds that
	// table.
	db.execSQL("CREATE TABLE IF NOT EXISTS " + profilesTable + " (_id integer primary key autoincrement, "
			+colName+" TEXT NOT NULL, "
			+colGender+" TEXT NOT NULL, "
			+colAge+" INTEGER, "
			+colPersonality+" TEXT NOT NULL, "
			+colSport+" INTEGER, "
			+colCulture+" INTEGER, "
			+colAdventure+" INTEGER, "
			+colTech+" INTEGER, "
			+colFreak+" INTEGER, "
			+colRomantic+" INTEGER, "
			+colStatus+" TEXT NOT NULL)");
	
	db.execSQL("CREATE TABLE IF NOT EXISTS " + mygiftsTable + " (_id integer primary key autoincrement, "
			+colProduct+" TEXT NOT NULL, "
			+colModel+" TEXT NOT NULL, "
			+colBrand+" TEXT NOT NULL, "
			+colMinPrice+" INTEGER, "
			+colProfile+" TEXT NOT NULL, "
			+colDate+" TEXT NOT NULL, "
			+colEvent+" TEXT NOT NULL, "
			+colRate+" INTEGER)");
			
	db.execSQL("CREATE TABLE IF NOT EXISTS " + giftsTable + " (_id integer primary key autoincrement, "
			+colProduct+" TEXT NOT NULL, "
			+colModel+" TEXT NOT NULL, "
			+colBrand+" TEXT NOT NULL, "
			+colMinPrice+" INTEGER, "
			+colMaxPrice+" INTEGER, "
			+colEvent+" TEXT NOT NULL, "
			+colMatchGender+" TEXT NOT NULL, "
			+colMinAge+" INTEGER, "
			+colMaxAge+" INTEGER, "
			+colSport+" INTEGER, "
			+colCulture+" INTEGER, "
			+colAdventure+" INTEGER, "
			+colTech+" INTEGER, "
			+colFreak+" INTEGER, "
			+colRomantic+" INTEGER, "
			+colStatus+" TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops all three tables with their rows and recreates them empty. With
		// dbVersion at 1, this only runs once that constant is raised.
		db.execSQL("DROP TABLE IF EXISTS " + profilesTable);
		db.execSQL("DROP TABLE IF EXISTS " + mygiftsTable);
		db.execSQL("DROP TABLE IF EXISTS " + giftsTable);
		onCreate(db);
	}

	/**
	 * Repeated calls keep the first helper and ignore the new context; after deactivate, the next
	 * call creates a new one.
	 */
	public static void init(Context context) {
		if (instance == null) 
			instance = new DBAdapter(context);	
	}

	public static SQLiteDatabase getDb() {
		// init must have run first, or instance is still null here.
		if (db == null) 
			db = instance.getWritableDatabase();
		return db;
	}

	public static void deactivate() {
		// Clearing db as well as instance makes the next getDb, after a new init, open a fresh
		// connection instead of returning the closed one.
		if (db != null && db.isOpen())
			db.close();
		db = null;
		instance = null;	
	}
	
	static DBAdapter instance = null;


//METHODS***********************************************************************************************//

public static long createProfileEntry(String name, String gender, int age, String personality, 
									String sport, String culture, String adventure, String status) {

	ContentValues cv = new ContentValues();
	cv.put(colName, name);
	cv.put(colGender, gender);
	cv.put(colAge, age);
	cv.put(colPersonality, personality);
	cv.put(colSport, sport);
	cv.put(colCulture, culture);
	cv.put(colAdventure, adventure);
	cv.put(colStatus, status);
	// insert returns the new row id, or -1 if the row can't be written, for example when name,
	// gender, personality or status is null and breaks NOT NULL. Tech, Freak and Romantic are not
	// set and stay NULL.
	return getDb().insert(profilesTable, null, cv);

}


public int UpdateProfile(int Id, String name, String gender, int age, String personality, 
									String sport, String culture, String adventure, String status) {

	SQLiteDatabase db = getWritableDatabase();
	ContentValues cv = new ContentValues();
	cv.put(colName, name);
	cv.put(colGender, gender);
	cv.put(colAge, age);
	cv.put(colPersonality, personality);
	cv.put(colSport, sport);
	cv.put(colCulture, culture);
	cv.put(colAdventure, adventure);
	cv.put(colStatus, status);
	
	// Returns the number of rows changed, so 0 means no profile has that id; Tech, Freak and
	// Romantic keep their stored values.
	return db.update(profilesTable, cv, "_id=?", new String[] {String.valueOf(Id)});

}

public void DeleteProfile(int Id) {

	SQLiteDatabase db = getWritableDatabase();

	db.delete(profilesTable, "_id=?", new String[] {String.valueOf(Id)});
	
}

public static long createGiftEntry(String product, String model, String brand, 
		float min_price, String profile, String date, String event, String rate) {
	
	ContentValues cv = new ContentValues();
	cv.put(colProduct, product);
	cv.put(colModel, model);
	cv.put(colBrand, brand);
	cv.put(colMinPrice, min_price);
	cv.put(colProfile, profile);
	cv.put(colDate, date);
	cv.put(colEvent, event);
	cv.put(colRate, rate);
	// Writes to the MyGifts table, not GiftsTable. The rate arrives as a String for an INTEGER
	// column, where SQLite stores text that looks like a number as a number.
	return getDb().insert(mygiftsTable, null, cv);
	
	}

public static Cursor getProfileNames ( )
{
String[] columns = new String [] {"_id","Name"};
   // Returns every profile row in no set order, with only _id and Name; the caller is left holding
   // the open cursor.
   return getDb().query(profilesTable, columns , null , null, null , null,null);
}  

public static Cursor getGiftNames ( )
{
String[] columns = new String [] {"_id","Product"};
   return getDb().query(mygiftsTable, columns , null , null, null , null,null);
}

}
