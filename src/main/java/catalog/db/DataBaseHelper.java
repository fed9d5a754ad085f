package catalog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * @brief: This is a database manager class which handles all the database data operations. We have singleton
 *         implementation for DatabaseHelper through DataBaseHelper static variable. The constructor has been
 *         made private so that no other class can instantiate this object. One can access this object by
 *         static getter getDataBaseHelper(). The whole database operation is managed from this class.
 *         
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**********************************************************************************************************
	 * Database Declaration
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Renaming this makes the app open a different, empty database file.
	 */
	public static final String DATABASE_NAME = "trailsofindia.db";
	private static DataBaseHelper dataBaseHelper = null;
	private static final String CLASS_TAG = "DataBaseHelper:";

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context.
     */
    public static synchronized DataBaseHelper getDataBaseHelper(Context context) {
		if (dataBaseHelper == null) {
			dataBaseHelper = new DataBaseHelper(context);
		}
		return dataBaseHelper;
	}

	/**********************************************************************************************************
	 * * Table Creation And Deletion Queries
	 */
	private String createTableTrails = "" + "CREATE TABLE IF NOT EXISTS WISHLIST( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "itemId TEXT UNIQUE NOT NULL, "
			+ "title TEXT NOT NULL, "
			+ "imageurl TEXT NOT NULL, "
			+ "actualPrice TEXT NOT NULL, "
			+ "price TEXT, "
			+ "componentJson TEXT, "
			+ "size TEXT, "
			+ "color TEXT, "
			+ "material TEXT, "
			+ "rating TEXT, "
			+ "quantity INTEGER"
			+ ");";

	/**********************************************************************************************************
	 * * Database operation methods
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS lets onUpgrade rerun this without failing on an existing table. Errors
			// are only logged.
			db.execSQL(createTableTrails);
			Log.i( CLASS_TAG, "DataBaseHelper:onCreate() done" );

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Rerunning onCreate keeps the existing table as it is, so a version bump adds no columns or
	 * data changes to WISHLIST.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {

            onCreate( db );

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

}
