/*
 * Keeps one SQLite database file for the app: it copies a prebuilt database out of the app's
 * assets when the file is missing, migrates its columns, and then serves profile, gift, result and
 * event queries. The constructor runs openDataBase, which calls createDataBase (copy or column
 * probe) and only then opens the shared static handle. Every query method after that goes through
 * getDb, so all instances read and write through that single handle until close clears it.
 * Profiles live in MyProfiles. A user's saved gifts live in MyGifts, tied to a profile by
 * Profile_id. Recommendation rows live in ResultsTable, the gift catalogue in GiftsTable, and
 * event names and icons in Events.
 */
package com.dratarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper mainly for getWritableDatabase and its version check. The query methods
 * use the static handle opened in openDataBase, not the helper's own connection.
 */
public class DBExternal extends SQLiteOpenHelper{
	
	String TAG = "DBExternal";
	
	 /**
	  * The _v0/_v1 columns are filled from the profile getters called with index 0 and 1 in
	  * InsertProfile and UpdateProfile, and are read back by getProfileNames.
	  */
	 static final String colCulture_v0="Culture_v0";
	 static final String colCulture_v1="Culture_v1";
	 static final String colAdventure_v0="Adventure_v0";
	 static final String colAdventure_v1="Adventure_v1";
	 static final String colRomantic_v0="Romantic_v0";
	 static final String colRomantic_v1="Romantic_v1";
	 static final String colFunny_v0="Funny_v0";
	 static final String colFunny_v1="Funny_v1";
	 static final String colFreak_v0="Freak_v0";
	 static final String colFreak_v1="Freak_v1";
	 static final String colClassic_v0="Classic_v0";
	 static final String colClassic_v1="Classic_v1";
	/**
	 * Static and shared by every instance. It is opened once until close, so a later instance built
	 * with another database name still gets the first handle.
	 */
	public static SQLiteDatabase database;
	/**
	 * The version handed to the helper and used as the target in createDataBase. The blocks in
	 * onUpgrade cover stored versions 0 through 3.
	 */
	private static final int DATABASE_VERSION = 4;

	  
	 static final String profilesTable = "MyProfiles";
	 static final String colName = "Name";
	 static final String colGender = "Gender";
	 static final String colAge = "Age";
	 static final String colSport = "Sport";
	 static final String colCulture = "Culture";
	 static final String colAdventure = "Adventure";
	 static final String colRomantic = "Romantic";
	 static final String colTech = "Tech";
	 static final String colFreak = "Freak";
	 static final String colClassic = "Classic";
	 static final String colFunny = "Funny";
	 static final String colImage = "Image";
	 static final String colPersonality = "Personality";
	 
	
	static final String resultsTable = "ResultsTable";
	
	static final String giftsTable = "GiftsTable";
	
	 static final String mygiftsTable = "MyGifts";
	 static final String colNumgifts = "Numgifts";

	
	
	 static final String eventsTable = "Events";
	 /**
	  * colEventImageId and colImageId hold the same string, so event icon ids and gift image ids
	  * are written to one Image_id column.
	  */
	 static final String colEventImageId = "Image_id";
	 static final String colEvent = "Event";
	
	 static final String colDateDay = "DateDay";
	 static final String colDateMonth = "DateMonth";
	 static final String colDateYear = "DateYear";
	 
	 static final String colProfileSportsTag = "Sports";
	 static final String colProfileHobbiesTag = "Hobbies";
	 static final String colImageId = "Image_id";
	 static final String colUser = "User";
	 static final String colLink = "link";
	 static final String colGalleryURL = "galleryURL";
	 static final String colProduct = "Product";
	 static final String colMinPrice = "MinPrice";
	 static final String colCurrency = "Currency";
	 static final String colPhoto = "Photo";
	 /**
	  * Links rows in MyGifts and ResultsTable to the _id of a row in MyProfiles. deleteProfileById
	  * and getGiftNames filter on it.
	  */
	 static final String colProfile = "Profile_id";
	 static final String colFinished = "Finished";
	 static final String colNumRecommendedGifts = "NumRecommendedGifts";
	 static final String colStatus = "Status";
	 static final String colRank = "Rank";
	 static final String colDescription = "Description";
	 static final String colModel = "Model";
	 static final String colBrand = "Brand";
	 
	 static final String colSetAlarm = "SetAlarm";
	 static final String colAnimal = "Animal";
	 static final String colMusic = "Music";
	 static final String colRelation = "Relation";
	 static final String colPhotoPath = "PhotoPath";
	 static final String colBirthdayMonth = "BirthdayMonth";
	 static final String colBirthdayDay = "BirthdayDay";
	 static final String colDrink = "Drink";
	 
	 static final String colGiftid = "Giftid";
	 
	 static final String colToAdd = "ToAdd";
	 static final String colTag1 = "Tag1";
	 static final String colTag2 = "Tag2";
	 static final String colSportTag = "SportTag";
	 static final String colHobbyTag = "HobbyTag";
	 
	 static final String colExcludinglist = "Excludinglist";
	
	 /**
	  * GetVisibleUsers treats profiles whose value in this column is below 0 as the set that
	  * getGiftNames may return gifts for.
	  */
	 static final String colPassword = "password";
	 
	 static final String colShoesSize = "shoes_size";
	 static final String colUsualSize = "usual_size";
	 
	 /**
	  * colMinAge maps to the column MinRange. colMatchGender is the same string as colGender and
	  * is used for GiftsTable rows.
	  */
	 static final String colMinAge = "MinRange";
	 static final String colMaxAge = "MaxAge";
	 static final String colMaxPrice = "MaxPrice";
	 static final String colMatchGender = "Gender";
	 
	 public final Context context;
	
	final static String dbName = "DB";
	final static int dbVersion = 1;
	
	/**
	 * Static and reassigned by every constructor, so the most recently built instance decides
	 * which path openDataBase and copyDataBase use.
	 */
	public static String DB_PATH;
	public static String DB_NAME;
	
	public static String myDataBasePath;
	
	/**
	 * Per instance, unlike DB_PATH and DB_NAME. Only checkDataBase reads it.
	 */
	File dbFile;
	
	/**
	 * Construction does all the file work on the calling thread. It may copy the asset, insert the
	 * initial events and alter tables, so databaseName must also name an asset file whenever the
	 * database file is missing.
	 */
	public DBExternal(Context input_context, String databaseName){
		
	super(input_context, databaseName, null, DATABASE_VERSION);
	
	context = input_context;
	
	// The folder of dbFile, because the existence check uses dbFile while opening and copying use
	// this string.
	DB_PATH = input_context.getDatabasePath(databaseName).getParent() + "/";
	
	DB_NAME = databaseName;
	
	dbFile = input_context.getDatabasePath(DB_NAME);
	
	// Opening here lets getDb return a usable handle straight after construction, unless close has
	// run since.
	openDataBase();
	
	}
	
	public SQLiteDatabase getDb()
	{		
		// Returns null after close until some instance calls openDataBase again.
		return database;
	}
	
	public SQLiteDatabase openDataBase() throws SQLException{ 
		// createDataBase runs before the handle is assigned, so copying and migration finish
		// before any query can use the handle.
		if (database==null) {
			createDataBase();
			database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}
	
	public void createDataBase() {
		
		boolean dbExist = checkDataBase();
		
		if (!dbExist) {
			 // si no existe, a copiar

			Log.i(TAG, "Database didnt exist");
			// Makes the helper create the database file and its folder. copyDataBase then
			// overwrites that empty file with the asset's bytes.
			getWritableDatabase();
			try {
				copyDataBase(); // copia el archivo a database vacia
			} catch (IOException e) {
				Log.e(this.getClass().toString(), "Copying error");
				// Thrown as Error rather than an Exception, so catch blocks written for exceptions
				// do not catch it and construction stops.
				throw new Error("Error copying database!");
			}		
			// Opened directly rather than through the helper so that getVersion returns the
			// version stored in the copied asset, not the helper's.
			SQLiteDatabase Db =  SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		
			// Passes this handle because the static database is still null at this point. getDb
			// would return null here.
			setInitialEvents(Db);
			
			// The asset's stored version picks the migration blocks. For example, an asset at
			// version 2 runs the <=2 and <=3 blocks, an asset at 0 runs all three, and one at 4
			// runs none.
			onUpgrade(Db, Db.getVersion(), DATABASE_VERSION);
			// Closes only this temporary connection. openDataBase then opens the file again for
			// the shared handle.
			Db.close();
					
		}
		else{

			// For an existing file the helper compares its stored version with DATABASE_VERSION
			// and calls onUpgrade itself when the stored one is lower. The Currency probe below
			// runs on every start whatever the version.
			SQLiteDatabase Db = getWritableDatabase();
			// Does the column Currency exist?
		    String CheckQuery = "SELECT  * FROM " +mygiftsTable;  
            // The cursor carries the table's column names even with zero rows, so getColumnIndex
            // returns -1 exactly when the column is absent.
            Cursor probe = Db.rawQuery(CheckQuery, null);
            int colIndex = probe.getColumnIndex(colCurrency);
            probe.close();
            if (colIndex<0){
            	// Currency is added to all three tables at once, but the probe looks only at
            	// MyGifts.
            	Db.execSQL("ALTER TABLE "+giftsTable+" ADD COLUMN "+colCurrency+" TEXT");	            				
	    		Db.execSQL("ALTER TABLE "+mygiftsTable+" ADD COLUMN "+colCurrency+" TEXT");					
	    		Db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colCurrency+" TEXT");	
            }
		
			Log.i(TAG, "Database already exists");
		}
	}
	
	private boolean checkDataBase() {
		// Only checks that the file exists. Any file at the path, whatever its size or content,
		// skips the copy.
		return dbFile.exists();
	}
	
	private boolean checkDataBase_old() {
		SQLiteDatabase checkDb = null;
		try {
			checkDb = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			Log.e(this.getClass().toString(), "Error while checking db");
		}
		
		if (checkDb != null) {
			checkDb.close();
		}
		return checkDb == null ? false : true;
	}
	
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream externalDbStream = context.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream localDbStream = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		
		// read returns -1 at the end of the stream, which ends the loop. Each pass writes only the
		// bytes actually read, up to 1024.
		while ((length = externalDbStream.read(buffer)) > 0) {
			localDbStream.write(buffer, 0, length);
		}
		// Close the streams
		localDbStream.flush();
		localDbStream.close();
		externalDbStream.close();

	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		// Resetting to null makes the next openDataBase open the file again instead of returning a
		// closed handle.
		database = null;
		// Closes the helper's own connection, the one that getWritableDatabase opened in
		// createDataBase.
		super.close();
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {		
		Log.d("Debug", "onUpgrade; oldversion "+oldversion+" newVersion "+newVersion);
		// With equal versions nothing runs. The blocks are cumulative, so stored version 1 runs
		// both the <=2 and the <=3 steps.
		if (newVersion>oldversion){
	    	
			// Only a version-0 database gets the Currency columns here. createDataBase's else
			// branch repeats the same probe on every start.
			if (oldversion==0){
	            // Does the column Currency exist?
			    String CheckQuery = "SELECT  * FROM " +mygiftsTable;  
	            Cursor probe = db.rawQuery(CheckQuery, null);
	            int colIndex = probe.getColumnIndex(colCurrency);
	            probe.close();
	            if (colIndex<0){
	            	db.execSQL("ALTER TABLE "+giftsTable+" ADD COLUMN "+colCurrency+" TEXT");	            				
		    		db.execSQL("ALTER TABLE "+mygiftsTable+" ADD COLUMN "+colCurrency+" TEXT");					
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colCurrency+" TEXT");	
	            }
			}
			if (oldversion<=2){
	            // Does the column Tech exist?
			    String CheckQuery = "SELECT  * FROM " +resultsTable;  
	            Cursor probe = db.rawQuery(CheckQuery, null);
	            // The Tech column's presence stands for the whole group of ten ResultsTable
	            // columns added below.
	            int colIndex = probe.getColumnIndex(colTech);
	            probe.close();
	            if (colIndex<0){
		            Log.d("Debug","Updating data base from <= 2");
		            db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colTech+" INTEGER");	            				
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colFreak+" INTEGER");					
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colRomantic+" INTEGER");	
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colClassic+" INTEGER");
		            db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colCulture+" INTEGER");	            				
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colAdventure+" INTEGER");					
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colSport+" INTEGER");	
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colDrink+" INTEGER");					
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colHobbyTag+" TEXT");		    		
		    		db.execSQL("ALTER TABLE "+resultsTable+" ADD COLUMN "+colSportTag+" TEXT");		    		
	            }
			}
			if (oldversion<=3){
	            // Does the column NumRecommendedGifts exist?
			    String CheckQuery = "SELECT  * FROM " +profilesTable;  
	            Cursor probe = db.rawQuery(CheckQuery, null);
	            int colIndex = probe.getColumnIndex(colNumRecommendedGifts);
	            probe.close();
	            if (colIndex<0){
		            Log.d("Debug","Updating data base from <= 3");
		            // Each block probes before altering, so running the migration on a database
		            // that already has the column adds nothing.
		            db.execSQL("ALTER TABLE "+profilesTable+" ADD COLUMN "+colNumRecommendedGifts+" INTEGER");	            						
	            }
			}
			
	    }		
	}
	
	public Cursor getProfileNames(){	// Obtiene cursor a lista de profiles.				

		// Positions in the returned cursor follow this array's order, with _id at 0. Excludinglist
		// is not selected.
		String[] columns = {"_id",colName, colGender, colAge, colBirthdayMonth, colBirthdayDay, colSport, colCulture,  colAdventure,colRomantic, colTech, colFreak, colClassic, colFunny, colImage,
		colAdventure_v0, colAdventure_v1, colCulture_v0, colCulture_v1, colRomantic_v0, colRomantic_v1, colFreak_v0, colFreak_v1, colFunny_v0, colFunny_v1, colClassic_v0, colClassic_v1,
		colProfileHobbiesTag, colProfileSportsTag, colDrink, colFinished, colSetAlarm, colNumgifts, colMusic, colAnimal, colRelation, colPhotoPath, colPassword, colShoesSize, colUsualSize, colNumRecommendedGifts }; 


		// Returns every profile row. The caller owns the cursor and must close it.
		Cursor myCursor =  getDb().query(profilesTable, columns, null, null, null, null, null);
		return myCursor;
	}
	
	// Counts number of profiles.
	public int getNumProfiles(){
		String countQuery = "SELECT  * FROM " + profilesTable;
        // Counts by fetching every row and taking the cursor's count.
        Cursor cursor = getDb().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;			
	}
	
	
	// returns the user name of the profile _id = id
	public String getProfileUserName(int id){
		String[] columns = {"_id", colName}; 
		Cursor c = getDb().query(profilesTable, columns, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
		// The id must exist: the result of moveToFirst is not checked before reading. Index 1 is
		// Name because _id is at 0.
		c.moveToFirst();
		String name = c.getString(1);
		c.close();
		return name;
	}
	
	// Put a new user profile in the profile table	
	public long InsertProfile(Profile profile){
		// Numgifts, NumRecommendedGifts and Excludinglist are not written, so a new row takes the
		// table's defaults for them.
		ContentValues values = new ContentValues();
		values.put(colName, profile.getName());
		values.put(colGender, profile.getGender());
		values.put(colAge, profile.getAge());
		values.put(colSport, profile.getSport());
		values.put(colCulture, profile.getCulture());
		values.put(colAdventure, profile.getAdventure());
		values.put(colRomantic, profile.getRomantic());		
		values.put(colTech, profile.getTech());
		values.put(colFreak, profile.getFreak());
		values.put(colClassic, profile.getClassic());
		values.put(colFunny, profile.getFunny());
		values.put(colImage, profile.getImage());
		values.put(colBirthdayMonth, profile.getBirthdayMonth()); 
		values.put(colBirthdayDay, profile.getBirthdayDay());
		values.put(colAdventure_v0, profile.getAdventure_v(0)); 
		values.put(colAdventure_v1, profile.getAdventure_v(1));
		values.put(colCulture_v0, profile.getCulture_v(0)); 
		values.put(colCulture_v1, profile.getCulture_v(1));
		values.put(colRomantic_v0, profile.getRomantic_v(0)); 
		values.put(colRomantic_v1, profile.getRomantic_v(1));
		values.put(colFreak_v0, profile.getFreak_v(0)); 
		values.put(colFreak_v1, profile.getFreak_v(1));
		values.put(colFunny_v0, profile.getFunny_v(0)); 
		values.put(colFunny_v1, profile.getFunny_v(1));
		values.put(colClassic_v0, profile.getClassic_v(0)); 
		values.put(colClassic_v1, profile.getClassic_v(1));
		values.put(colProfileHobbiesTag, profile.getHobbies());
		values.put(colProfileSportsTag, profile.getSports());
		values.put(colDrink, profile.getDrink());
		values.put(colFinished, profile.getFinished());
		values.put(colSetAlarm, profile.getSetAlarm());
		values.put(colAnimal, profile.getAnimal());
		values.put(colMusic, profile.getMusic());
		values.put(colRelation, profile.getRelation());
		values.put(colPhotoPath, profile.getPhotoPath());
		values.put(colPassword, profile.getPassword());
		values.put(colShoesSize, profile.getShoesSize());
		values.put(colUsualSize, profile.getUsualSize());
		// Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
		long id = getDb().insert(profilesTable, null, values);
		return id;
	}
	
	// Update the user profile with _id = id
	public void UpdateProfile(Profile profile, int id){
		// Writes every field that InsertProfile writes plus NumRecommendedGifts. Numgifts and
		// Excludinglist keep their stored values.
		ContentValues values = new ContentValues();
		values.put(colName, profile.getName());
		values.put(colGender, profile.getGender());
		values.put(colAge, profile.getAge());
		values.put(colSport, profile.getSport());
		values.put(colCulture, profile.getCulture());
		values.put(colAdventure, profile.getAdventure());
		values.put(colRomantic, profile.getRomantic());		
		values.put(colTech, profile.getTech());
		values.put(colFreak, profile.getFreak());
		values.put(colClassic, profile.getClassic());
		values.put(colFunny, profile.getFunny());
		values.put(colImage, profile.getImage());
		values.put(colBirthdayMonth, profile.getBirthdayMonth()); 
		values.put(colBirthdayDay, profile.getBirthdayDay());
		values.put(colAdventure_v0, profile.getAdventure_v(0)); 
		values.put(colAdventure_v1, profile.getAdventure_v(1));
		values.put(colCulture_v0, profile.getCulture_v(0)); 
		values.put(colCulture_v1, profile.getCulture_v(1));
		values.put(colRomantic_v0, profile.getRomantic_v(0)); 
		values.put(colRomantic_v1, profile.getRomantic_v(1));
		values.put(colFreak_v0, profile.getFreak_v(0)); 
		values.put(colFreak_v1, profile.getFreak_v(1));
		values.put(colFunny_v0, profile.getFunny_v(0)); 
		values.put(colFunny_v1, profile.getFunny_v(1));
		values.put(colClassic_v0, profile.getClassic_v(0)); 
		values.put(colClassic_v1, profile.getClassic_v(1));
		
		values.put(colProfileHobbiesTag, profile.getHobbies());
		values.put(colProfileSportsTag, profile.getSports());
		values.put(colDrink, profile.getDrink());
		values.put(colFinished, profile.getFinished());
		values.put(colSetAlarm, profile.getSetAlarm());
		values.put(colAnimal, profile.getAnimal());
		values.put(colMusic, profile.getMusic());
		values.put(colRelation, profile.getRelation());
		values.put(colPhotoPath, profile.getPhotoPath());
		values.put(colPassword, profile.getPassword());
		values.put(colShoesSize, profile.getShoesSize());
		values.put(colUsualSize, profile.getUsualSize());		
		values.put(colNumRecommendedGifts, profile.getNumRecommendedGifts());
		
		// The id is concatenated into the where clause. An id that matches no row changes nothing.
		getDb().update(profilesTable, values, "_id="+ id, null);		
	}
	
	// Update the preference fields of the user profile with _id = id
		public void UpdateProfileShort(Profile profile, int id){
			// Rewrites only the preference scores, image, tags, drink, finished flag and
			// recommended count. Name, age, birthday, password and sizes stay as stored.
			ContentValues values = new ContentValues();
			
			values.put(colSport, profile.getSport());
			values.put(colCulture, profile.getCulture());
			values.put(colAdventure, profile.getAdventure());
			values.put(colRomantic, profile.getRomantic());		
			values.put(colTech, profile.getTech());
			values.put(colFreak, profile.getFreak());
			values.put(colClassic, profile.getClassic());
			values.put(colFunny, profile.getFunny());
			values.put(colImage, profile.getImage());
			values.put(colProfileHobbiesTag, profile.getHobbies());
			values.put(colProfileSportsTag, profile.getSports());
			values.put(colDrink, profile.getDrink());
			values.put(colFinished, profile.getFinished());
			values.put(colNumRecommendedGifts, profile.getNumRecommendedGifts());
						
			getDb().update(profilesTable, values, "_id="+ id, null);		
		}
		
		// Param: id to modify profile; must receive a object profile full filled with the relevant information, only the basic info will be changed
		public void UpdateBasicProfile(Profile profile, int id){
			// Music, password, sizes, preference scores and tags are not touched.
			ContentValues values = new ContentValues();
			values.put(colName, profile.getName());
			values.put(colGender, profile.getGender());
			values.put(colAge, profile.getAge());
			values.put(colImage, profile.getImage());
			values.put(colBirthdayMonth, profile.getBirthdayMonth()); 
			values.put(colBirthdayDay, profile.getBirthdayDay());
			values.put(colFinished, profile.getFinished());
			values.put(colSetAlarm, profile.getSetAlarm());
			values.put(colAnimal, profile.getAnimal());
			values.put(colRelation, profile.getRelation());
			values.put(colPhotoPath, profile.getPhotoPath());
			
			getDb().update(profilesTable, values, "_id="+ id, null);		
		}
	
	public void UpdateProfileNumGifts(int numgifts, int User_id){
				
		// -1 is the "no particular user" value used elsewhere, for example in getNumGiftsInUser,
		// so it is skipped here.
		if (User_id !=-1){

			ContentValues values = new ContentValues();		
			values.put(colNumgifts, numgifts);
			getDb().update(profilesTable, values, "_id="+ User_id, null);
		}
	}
	
	// Update the excluding lista of gift ids for a target user
	void SetExcludingList(int User_id, String excluding_list){
				
			ContentValues values = new ContentValues();		
			values.put(colExcludinglist, excluding_list);
			getDb().update(profilesTable, values, "_id="+ User_id, null);
	}
	
	
	public ArrayList<Integer> GetVisibleUsers(){
		String[] columns = {"_id",colPassword}; 		
		// Rows whose password is NULL are left out, because NULL < 0 is not true in SQL.
		Cursor c = getDb().query(profilesTable, columns, colPassword+" < 0", null, null, null, null);
		ArrayList<Integer> lista = new ArrayList<Integer>(c.getCount());
		// Collects the ids in cursor order by moving to each position in turn.
		for (int i=0; i< c.getCount(); i++){			
			c.moveToPosition(i);		
			int id = c.getInt(0);
			lista.add(id);			
		}
		c.close();
		return lista;
	}
	 // Obtain the gifts in the user's wishlist, the date, the event icon and the Id, ordered by group
	public Cursor getGiftNames(int User_id, String group, String event, boolean all){
		String[] columns = { "_id",  colProduct, colMinPrice, colImageId, colStatus, colDateDay, colDateMonth, colDateYear, colRank, colPhoto, colDescription, colEvent, colLink, colCurrency}; 
	
		ArrayList<Integer> list_visible_users = GetVisibleUsers();
		// ArrayList.toString gives "[3, 7]". Stripping the brackets leaves "3, 7", which goes
		// inside IN (...). With no matching users the clause becomes IN (), which SQLite accepts
		// and which matches no rows.
		String list_visible_str = list_visible_users.toString();
		if (list_visible_str.endsWith("]"))
			list_visible_str = list_visible_str.substring(0, list_visible_str.length()-1);
		if (list_visible_str.startsWith("["))
			list_visible_str = list_visible_str.substring(1);
		
		// Four branches. User_id -1 selects every listed user, and a real id adds an equality
		// test. all=false also filters on the event text, bound as a parameter. The group argument
		// is used as ORDER BY. A user whose id is not in the list gets an empty cursor: with ids
		// [3, 7] and User_id 5 the clause is "Profile_id= 5 AND Profile_id IN (3, 7)".
		if (User_id == -1)
			if (all)
				return getDb().query(mygiftsTable, columns, colProfile+ " IN ("+list_visible_str+")", null, null, null, group);			
			else
				return getDb().query(mygiftsTable, columns, colEvent+ " = ? AND " + colProfile+ " IN ("+list_visible_str+")", new String[]{String.valueOf(event)}, null, null, group);			
		else
			if (all)
				return getDb().query(mygiftsTable, columns, colProfile+ "= " + User_id + " AND " + colProfile+ " IN ("+list_visible_str+")", null, null, null, group);
			else
				return getDb().query(mygiftsTable, columns, colProfile+ "= " + User_id + " AND "+ colEvent+ " = ? AND " + colProfile+ " IN ("+list_visible_str+")", new String[]{String.valueOf(event)}, null, null, group);
		
	}
	
	// Put a new gift into myGift table
	public void InsertGift(String name, double price, int User_id, String event, int event_image_id, int date_day, int date_month, int date_year, String Description, String Link, byte[] photo, String Currency){
		// Status is always "idea" for gifts added this way. event_image_id lands in the shared
		// Image_id column.
		ContentValues values = new ContentValues();
		values.put(colProduct, name);
		values.put(colMinPrice, price);
		values.put(colProfile, User_id);
		values.put(colEvent, event);
		values.put(colEventImageId, event_image_id);
		values.put(colDateDay, date_day);
		values.put(colDateMonth, date_month);
		values.put(colDateYear, date_year);
		values.put(colStatus, "idea");
		values.put(colDescription, Description);
		values.put(colLink, Link);
		values.put(colPhoto, photo);
		values.put(colCurrency, Currency);
		
		getDb().insert(mygiftsTable, null, values);
		
	}
		
	// Delete a profile given its id and the gifts in myGifts whose profile is trhe deleted profile
	public void deleteProfileById(int id){
		// Also removes that profile's gifts from MyGifts. ResultsTable rows with this Profile_id
		// are left in place.
		getDb().delete(profilesTable, "_id=" + id, null);
		getDb().delete(mygiftsTable, colProfile + "=" + id, null);	
	}
	
	// delete a gift in myGifts table
	public void deleteGiftById(int id){
		getDb().delete(mygiftsTable, "_id=" + id, null);
	}
	
	// Change the information of a gift 
	public void UpdateMyGift(Gift gift, int id){
		// Profile_id and the date columns are not written, so the gift keeps its owner and dates.
		ContentValues values = new ContentValues();
		values.put(colProduct, gift.getProduct());
		values.put(colModel, gift.getModel());
		values.put(colBrand, gift.getBrand());
		values.put(colMinPrice, gift.getMinPrice());
		values.put(colImageId, gift.getImageId());
		values.put(colStatus, gift.getStatus());
		values.put(colEvent, gift.getEvent());
		values.put(colRank, gift.getRank());
		values.put(colDescription, gift.getDescription());
		values.put(colLink, gift.getLink());
		values.put(colPhoto, gift.getPhoto());
		values.put(colCurrency, gift.getCurrency());
		
		getDb().update(mygiftsTable, values, "_id="+ id, null);		
		
	}
	
	// update all the gifts with an specific event
	public void UpdateGiftsEvent(String event_text, String event_text_new, int image_id_event){
		String[] columns = { "_id",  colEvent}; 
		// Gifts store the event as text, so they are matched on the old name and not on an Events
		// _id.
		Cursor c = getDb().query(mygiftsTable, columns, colEvent+" = ?", new String[]{String.valueOf(event_text)}, null, null, null);
		ContentValues values = new ContentValues();
		
		for (int i=0; i<c.getCount(); i++){
			c.moveToPosition(i);		
			int id = c.getInt(0);
			// The same values go into every row, so reusing one ContentValues across passes is
			// harmless.
			values.put(colEventImageId, image_id_event);
			values.put(colEvent, event_text_new);
			getDb().update(mygiftsTable, values, "_id="+ id, null);		
		}
		c.close();
	}
	
	// Put a new gift into myGift table
	public void InsertMyGift(Gift gift, int UserId){
		// Unlike InsertGift, the status comes from the Gift and no date columns are set.
		ContentValues values = new ContentValues();
		values.put(colProduct, gift.getProduct());
		values.put(colModel, gift.getModel());
		values.put(colBrand, gift.getBrand());
		values.put(colMinPrice, gift.getMinPrice());
		values.put(colImageId, gift.getImageId());
		values.put(colStatus, gift.getStatus());
		values.put(colEvent, gift.getEvent());
		values.put(colRank, gift.getRank());
		values.put(colDescription, gift.getDescription());
		values.put(colLink, gift.getLink());
		values.put(colPhoto, gift.getPhoto());
		values.put(colProfile, UserId);
		values.put(colCurrency, gift.getCurrency());
		getDb().insert(mygiftsTable, null, values);
	}
	
	
		
	// count the ummber of gifts in  myGift table
	public int getNumMyGifts(){
		String countQuery = "SELECT  * FROM " + mygiftsTable;
        // Counts every row in MyGifts, whoever owns it.
        Cursor cursor = getDb().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;

		
	}
	// count the gidts in mgifgit corresponding to a certian user_id. User_id=-1 means that ignore DB_id
	public int getNumGiftsInUser(int User_id){		
		String[] columns = { "_id"}; 
		Cursor cursor;
		// -1 counts rows for all users, and any other value counts only rows with that Profile_id.
		if (User_id== -1)
			 cursor =  getDb().query(mygiftsTable, columns, null, null, null, null, null);
		else
			 cursor =  getDb().query(mygiftsTable, columns, colProfile + "= " + User_id, null, null, null, null);
		int cnt=0;
		if (cursor !=null){
			cnt = cursor.getCount();
			cursor.close();
		}
		return cnt;

	}
	
		
	// Obtain the gifs in the results and its image event
	public Cursor getGiftResults(){
		// Positions: Currency 9, HobbyTag 10, SportTag 11. getGiftResultsLong puts eight score
		// columns before the tags, moving them to 18 and 19.
		String[] columns = { "_id",  colProduct, colMinPrice, colProfile, colEventImageId, colDescription, colGiftid, colLink, colGalleryURL, colCurrency, colHobbyTag, colSportTag}; 
		Cursor c = getDb().query(resultsTable, columns, null, null, null, null, null);		
		return c;		
	}
	
	// Obtain the gifs in the results and its image event, with the category scores
		public Cursor getGiftResultsLong(){
			// Uses the score columns that onUpgrade adds to ResultsTable for databases from
			// version 2 or older.
			String[] columns = { "_id",  colProduct, colMinPrice, colProfile, colEventImageId, colDescription, colGiftid, colLink, colGalleryURL, colCurrency, 
				colTech, colFreak, colRomantic, colCulture, colAdventure, colSport, colClassic, colDrink, colHobbyTag, colSportTag}; 
			Cursor c = getDb().query(resultsTable, columns, null, null, null, null, null);		
			return c;		
		}
	
	public void InsertResult(String name, double price, int User_id, int event_image_id, int date_day, int date_month, int date_year, String description, int Id, String Link, String galleryURL, String Currency
			,String hobby_tag, String sport_tag){
		// The day, month and year are stored but neither results query selects them.
		ContentValues values = new ContentValues();
		values.put(colProduct, name);
		values.put(colMinPrice, price);
		values.put(colProfile, User_id);
		values.put(colEventImageId, event_image_id);
		values.put(colDateDay, date_day);
		values.put(colDateMonth, date_month);
		values.put(colDateYear, date_year);
		values.put(colDescription, description);
		values.put(colGiftid, Id);
		values.put(colLink, Link);
		values.put(colGalleryURL, galleryURL);
		values.put(colCurrency, Currency);
		values.put(colHobbyTag, hobby_tag);
		values.put(colSportTag, sport_tag);
		
		getDb().insert(resultsTable, null, values);
		
	}
	
	public void InsertResultLong(String name, double price, int User_id, int event_image_id, int date_day, int date_month, int date_year, String description, int Id, String Link, String galleryURL, String Currency,
			int tech, int freak, int romantic, int culture, int adventure, int sport, int classic, int drink 
			,String hobby_tag, String sport_tag){
		// Same as InsertResult plus the eight integer scores, in the column order that
		// getGiftResultsLong reads.
		ContentValues values = new ContentValues();
		values.put(colProduct, name);
		values.put(colMinPrice, price);
		values.put(colProfile, User_id);
		values.put(colEventImageId, event_image_id);
		values.put(colDateDay, date_day);
		values.put(colDateMonth, date_month);
		values.put(colDateYear, date_year);
		values.put(colDescription, description);
		values.put(colGiftid, Id);
		values.put(colLink, Link);
		values.put(colGalleryURL, galleryURL);
		values.put(colCurrency, Currency);
		values.put(colTech, tech);
		values.put(colFreak, freak);
		values.put(colRomantic, romantic);
		values.put(colCulture, culture);
		values.put(colAdventure, adventure);
		values.put(colSport, sport);
		values.put(colClassic, classic);
		values.put(colDrink, drink);
		values.put(colHobbyTag, hobby_tag);
		values.put(colSportTag, sport_tag);
		
		getDb().insert(resultsTable, null, values);
		
	}
	
	
	
	// delete a result gift
	public void deleteResultById(int id){
		getDb().delete(resultsTable, "_id=" + id, null);
	}
	
	// delete all result gifts
	public void deleteResults(){
		// A null where clause deletes every row in ResultsTable.
		getDb().delete(resultsTable, null, null);
	}
	
	public int getNumGifts(){
		String countQuery = "SELECT  * FROM " + giftsTable;
        Cursor cursor = getDb().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;

	}
	
	// Return the gift with _id=id
	public Cursor addGift(int id){
		// "*" returns all GiftsTable columns. The cursor is empty when no row has that id, and the
		// caller must close it.
		String[] columns = { "*"}; 
		return getDb().query(giftsTable, columns, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
		
	}
	
	public void InsertNewGift(Gift gift){
		// ToAdd controls whether getGiftsToAdd lists this gift. The User column is not written
		// here.
		ContentValues values = new ContentValues();
		values.put(colProduct, gift.getProduct());
		values.put(colModel, gift.getModel());
		values.put(colBrand, gift.getBrand());
		values.put(colMatchGender, gift.getGender());
		values.put(colMinAge, gift.getMinAge());
		values.put(colMaxAge, gift.getMaxAge());
		values.put(colMinPrice, gift.getMinPrice());
		values.put(colMaxPrice, gift.getMaxPrice());
		values.put(colSport, gift.getSport());
		values.put(colCulture, gift.getCulture());
		values.put(colAdventure, gift.getAdventure());
		values.put(colRomantic, gift.getRomantic());
		values.put(colTech, gift.getTech());
		values.put(colFreak, gift.getFreak());
		values.put(colClassic, gift.getClassic());
		values.put(colHobbyTag, gift.getHobbyTag());
		values.put(colSportTag, gift.getSportTag());
		values.put(colTag1, gift.getTag1());
		values.put(colTag2, gift.getTag2());
		values.put(colDrink, gift.getDrink());
		values.put(colToAdd, gift.getToAdd());
		values.put(colStatus, gift.getStatus());
		values.put(colCurrency, gift.getCurrency());
		
		getDb().insert(giftsTable, null, values);
	}
	
	public void UpdateNewGift(Gift gift, int id){
		// Overwrites every catalogue field that InsertNewGift writes, including ToAdd.
		ContentValues values = new ContentValues();
		values.put(colProduct, gift.getProduct());
		values.put(colModel, gift.getModel());
		values.put(colBrand, gift.getBrand());
		values.put(colMatchGender, gift.getGender());
		values.put(colMinAge, gift.getMinAge());
		values.put(colMaxAge, gift.getMaxAge());
		values.put(colMinPrice, gift.getMinPrice());
		values.put(colMaxPrice, gift.getMaxPrice());
		values.put(colSport, gift.getSport());
		values.put(colCulture, gift.getCulture());
		values.put(colAdventure, gift.getAdventure());
		values.put(colRomantic, gift.getRomantic());
		values.put(colTech, gift.getTech());
		values.put(colFreak, gift.getFreak());
		values.put(colClassic, gift.getClassic());
		values.put(colHobbyTag, gift.getHobbyTag());
		values.put(colSportTag, gift.getSportTag());
		values.put(colTag1, gift.getTag1());
		values.put(colTag2, gift.getTag2());
		values.put(colDrink, gift.getDrink());
		values.put(colToAdd, gift.getToAdd());
		values.put(colStatus, gift.getStatus());
		values.put(colCurrency, gift.getCurrency());
		getDb().update(giftsTable, values, "_id="+ id, null);		
	}
	
	// Change the column toAdd to 0 
	public void UpdateNewGiftToAdded(int id){
		
		// Setting ToAdd to 0 drops the row out of getGiftsToAdd, which selects ToAdd=1.
		ContentValues values = new ContentValues();		
		values.put(colToAdd, 0);
		getDb().update(giftsTable, values, "_id="+ id, null);		
	}
	
	public Cursor getGiftsToAdd(){		
		
		// Positions here match getGiftToEdit, which adds Rank at the end.
		String[] columns = { "_id", colProduct, colModel, colBrand, colMatchGender, colMinPrice, colMaxPrice, colMinAge, colMaxAge, colSport, colCulture, colAdventure, colRomantic, colTech, colFreak, colClassic, colHobbyTag, colSportTag, colTag1, colTag2, colDrink, colToAdd, colUser
		};
		return getDb().query(giftsTable, columns, colToAdd+"=1", null, null, null, null);
		

	}
	
	public Cursor getGiftToEdit(int id){		
		
		String id_str= id+"";
		String[] columns = { "_id", colProduct, colModel, colBrand, colMatchGender, colMinPrice, colMaxPrice, colMinAge, colMaxAge, colSport, colCulture, colAdventure, colRomantic, colTech, colFreak, colClassic, colHobbyTag, colSportTag, colTag1, colTag2, colDrink, colToAdd, colUser, colRank
		};
		// The id is concatenated into the where clause rather than bound as a parameter.
		return getDb().query(giftsTable, columns, "_id= "+id_str, null, null, null, null);
		

	}
	
	
	public void setInitialEvents(SQLiteDatabase db){
		
    	// The nine names and the nine drawables are paired by index. Both arrays must keep the
    	// same length as the loop bound below.
    	String[] spinner_event_values = {context.getResources().getString(R.string.all), context.getResources().getString(R.string.birthday), context.getResources().getString(R.string.christmas), context.getResources().getString(R.string.valentine),
    			context.getResources().getString(R.string.calendar), context.getResources().getString(R.string.wedding), context.getResources().getString(R.string.momday), context.getResources().getString(R.string.dadday), context.getResources().getString(R.string.other)}; 		

		int[] images_event = {R.drawable.all2, R.drawable.birthday, R.drawable.christmas, R.drawable.valentine,
				R.drawable.calendar,  R.drawable.wedding, R.drawable.userfemale4, R.drawable.userman3, R.drawable.question};
		
		ContentValues values = new ContentValues();
		// One ContentValues is reused. Both keys are overwritten on every pass, so no value leaks
		// from one row into the next.
		for (int i=0;i<9;i++){		
			values.put(colName, spinner_event_values[i]);
			values.put(colEventImageId, images_event[i]);
	        db.insert(eventsTable, null, values);
		};
	}
	
	public Cursor getEvents(){
		String[] columns = { "_id",  colName, colEventImageId}; 
		// If Events started empty when setInitialEvents ran, rowids begin at 1, so the first entry
		// (R.string.all) has _id 1. This query leaves it out and getEventsAndAll keeps it.
		return getDb().query(eventsTable, columns, "_id > 1", null, null, null, null);
		
	}
	
	public Cursor getEventsAndAll(){
		String[] columns = { "_id",  colName, colEventImageId}; 
		return getDb().query(eventsTable, columns, null, null, null, null, null);
		
	}
	
	// change event information
	public void UpdateEvent(int id, String event, int image_id){
		// Only the Events row changes. Gifts hold the event name as text, so UpdateGiftsEvent has
		// to rename them separately.
		ContentValues values = new ContentValues();		
		values.put(colName, event);
		values.put(colEventImageId, image_id);
		getDb().update(eventsTable, values, "_id="+ id, null);
	}
	
	// insert a new event
		public void InsertEvent( String event, int image_id){
			// The new row gets the next rowid, so it appears in getEventsAndAll and also in
			// getEvents whenever that id is above 1.
			ContentValues values = new ContentValues();		
			values.put(colName, event);
			values.put(colEventImageId, image_id);
			getDb().insert(eventsTable, null, values);
		}

}
