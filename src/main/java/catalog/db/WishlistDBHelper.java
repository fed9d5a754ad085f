/*
 * Reads and writes the WISHLIST table, where itemId is unique. A single lazily created instance
 * wraps the DataBaseHelper singleton, and every operation takes the database from it. Several
 * methods close the database afterwards and rely on the helper to reopen it on the next call.
 * insert calls itemExists and then either updateItemAndGetRowId or a fresh insert, so adding an
 * item again overwrites its row instead of duplicating it.
 */
package catalog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import catalog.beans.WishItemBean;
import catalog.utils.Utility;

import com.dortevel.master.global.AppState;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistDBHelper {
    /**
     * Same schema as the table DataBaseHelper creates. Because itemId is UNIQUE, a second plain
     * insert of the same id fails.
     */
    protected static final String CREATE_WISHLIST_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS WISHLIST( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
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
    public static final String TABLE_WISHLIST = "WISHLIST";
    private static WishlistDBHelper wishlistDBHelper = null;
    private Context context;
    private DataBaseHelper dbHelper;

    /**
     * The context argument reaches only DataBaseHelper. The stored context comes from AppState's
     * main activity and is used only if dbHelper has to be recreated.
     */
    private WishlistDBHelper(Context context) {
        this.context = AppState.getInstance().mainActivity;
        dbHelper = DataBaseHelper.getDataBaseHelper( context );
    }

    /**
     * Not synchronized. After the first call, later context arguments are ignored.
     */
    public static WishlistDBHelper getInstance(Context context) {
        if(wishlistDBHelper == null)
            wishlistDBHelper = new WishlistDBHelper( context );
        return wishlistDBHelper;
    }

    /**
     * SQLiteOpenHelper returns its cached database and opens a new one once the previous one was
     * closed, so a close after any call affects every holder until the next open.
     */
    public SQLiteDatabase openWritableDatabase() {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper
                    .getDataBaseHelper(this.context);
        }
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase openReadableDatabase() {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper
                    .getDataBaseHelper(this.context);
        }
        return dbHelper.getReadableDatabase();
    }

    /**
     * Turns null componentJson, size, color and material into empty strings and an empty rating
     * into "0". A null rating throws at the last put; the exception is caught and the values
     * gathered so far are returned without a rating.
     */
    protected ContentValues getContentValues(WishItemBean bean) {
        ContentValues values = new ContentValues();
        try {
            values.put(MySqlConstants.COLOUMN_ITEM_TITLE, bean.getTitle());
            values.put(MySqlConstants.COLOUMN_ITEM_IMAGE_URL, bean.getImageUrl());
            values.put(MySqlConstants.COLOUMN_ITEM_ID, bean.getItemId());
            values.put(MySqlConstants.COLOUMN_ITEM_ACTUAL_PRICE, bean.getActualPrice());
            values.put(MySqlConstants.COLOUMN_ITEM_PRICE, bean.getPrice());
            values.put(MySqlConstants.COLOUMN_COMPONENT_JSON, String.valueOf( bean.getCommonComponent() == null ? "" : String.valueOf( bean.getCommonComponent() )));
            values.put(MySqlConstants.COLOUMN_ITEM_SIZE, bean.getSize() == null ? "" : bean.getSize());
            values.put(MySqlConstants.COLOUMN_ITEM_COLOR, bean.getColor() == null ? "" : bean.getColor());
            values.put(MySqlConstants.COLOUMN_ITEM_MATERIAL, bean.getMaterial() == null ? "" : bean.getMaterial());
            values.put(MySqlConstants.COLOUMN_ITEM_QUANTITY, bean.getQuantity());
            values.put(MySqlConstants.COLOUMN_RATING, bean.getRating().equalsIgnoreCase("") ? "0" : bean.getRating());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Upserts by itemId. On insert the result is the new row id; on update it is the count of
     * changed rows, 1 for a matched id. A caught SQLite error, including a NOT NULL or UNIQUE
     * violation, leaves 0.
     */
    public long insert(WishItemBean bean) {
        long rowId = 0;

        try {


            if (itemExists(bean)) { // item already exists in db : we need to update its quantity in that case
                rowId = updateItemAndGetRowId(bean);
            } else
                rowId = openWritableDatabase().insertOrThrow(TABLE_WISHLIST, null,
                        getContentValues(bean));
            openWritableDatabase().close();

        } catch (SQLiteException e) {
            e.printStackTrace();

        }

        finally {
            openWritableDatabase().close();
        }

        // Sets DO_ANIMATION after every call, whether or not the write succeeded. A failure here
        // is only logged and does not change the returned value.
        try {
            Utility.getAppPreferences(AppState.getInstance().mainActivity)
                    .edit()
                    .putBoolean("DO_ANIMATION", true)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    public boolean itemExists(WishItemBean bean) {
        SQLiteDatabase db;
        Cursor cursor = null;
        Boolean exists = Boolean.FALSE;

        try {
            String selection = MySqlConstants.COLOUMN_ITEM_ID + MySqlConstants.CLAUSE_EQUALS + "?";
            // String.valueOf turns a null itemId into the text "null", which is then matched
            // literally. Any query error is reported as false, which sends insert down the
            // plain-insert path.
            String[] selectionArgs = {String.valueOf( bean.getItemId() )};
            db = openWritableDatabase();
            cursor = db.query( TABLE_WISHLIST, new String[] {} ,
                    selection,selectionArgs, null, null, null );
            if (cursor.getCount() > 0) {
                exists = Boolean.TRUE;
            }
        } catch (Exception e) {
            exists = Boolean.FALSE;
        } finally {
            if (cursor != null) cursor.close();
            openWritableDatabase().close();
        }
        return exists;
    }

    /**
     * Overwrites every column of the matching row, quantity included, with the bean's values.
     * Returns 0 when no row matches or an error is caught.
     */
    public long updateItemAndGetRowId(WishItemBean bean) {
        long rowId = 0;

        try {

            String selection = MySqlConstants.COLOUMN_ITEM_ID + MySqlConstants.CLAUSE_EQUALS
                    + MySqlConstants.CLAUSE_QUESTION;
            String[] selectionArgs = { bean.getItemId() };

            rowId = openWritableDatabase().update(
                    TABLE_WISHLIST,
                    getContentValues(bean), selection,
                    selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Fills only the five base columns and leaves the database open. insert returns -1 instead of
     * throwing on a constraint failure, such as a duplicate itemId or a null title.
     */
    public long addWishList(String title, String imageUrl, String itemId,
                            String actualPrice, String price) {
        long rowIndex = -1;
        ContentValues values = new ContentValues();
        try {
            values.put("title", title);
            values.put("imageurl", imageUrl);
            values.put("itemId", itemId);
            values.put("actualPrice", actualPrice);
            values.put("price", price);
            rowIndex = openWritableDatabase().insert("WISHLIST", null,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIndex;
    }

    /**
     * Returns every row as a bean from the seven-argument constructor. An unparsable componentJson
     * stops the loop, and the rows read so far are returned.
     */
    public ArrayList<WishItemBean> getWishList() {
        ArrayList<WishItemBean> wishItems = new ArrayList<WishItemBean>();
        Cursor cursor = null;
        try {
            cursor = openReadableDatabase()
                    .query("WISHLIST",
                            new String[] { "title", "imageurl", "itemId",
                                    "actualPrice", "price", "componentJson", "title", "rating" },
                            null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Both a NULL and an empty componentJson become an empty JSONObject, matching
                    // the empty string getContentValues stores for a null component.
                    JSONObject json = cursor.isNull(cursor.getColumnIndex("componentJson")) || cursor.getString(cursor.getColumnIndex("componentJson")).equalsIgnoreCase("") ? new JSONObject("{}") : new JSONObject(cursor.getString(cursor.getColumnIndex("componentJson")));
                    WishItemBean bean = new WishItemBean(
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("imageurl")),
                            cursor.getString(cursor.getColumnIndex("itemId")),
                            cursor.getString(cursor.getColumnIndex("actualPrice")),
                            cursor.getString(cursor.getColumnIndex("price")),
                            json,
                            cursor.getString(cursor.getColumnIndex("rating")));
                    wishItems.add(bean);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return wishItems;
    }

    /**
     * Returns the ids in query order, or an empty list when the query fails.
     */
    public ArrayList<String> getWishItemIds() {
        ArrayList<String> wishItems = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = openReadableDatabase()
                    .query("WISHLIST", new String[] { "itemId" }, null, null, null,
                            null, null, null);
            if (cursor != null) {
                wishItems = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    wishItems.add(cursor.getString(cursor
                            .getColumnIndex("itemId")));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return wishItems;
    }

    public void deleteWishListItem(String itemId) {
        try {
            String[] itemIdArgs = {itemId};
            // SQLite matches column names case-insensitively, so itemid selects the itemId column.
            // An unknown id deletes nothing and raises no error.
            String selectionClause = "itemid =  ?";
            openWritableDatabase().delete(TABLE_WISHLIST, selectionClause,itemIdArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            openWritableDatabase().close();
        }

    }

    /**
     * count(*) always returns one row, so moveToFirst succeeds and an empty table gives 0. Errors
     * are not caught here and reach the caller.
     */
    public int getDatabaseSize(){
        Cursor countCursor= openWritableDatabase().rawQuery("SELECT count(*) FROM WISHLIST", null);
        countCursor.moveToFirst();
        int count= countCursor.getInt(0);
        countCursor.close();
        return count;
    }

    /**
     * A null where clause deletes every row and returns how many were removed. A caught
     * SQLiteException also yields 0.
     */
    public int clearTable() {
        int rowsEffected = 0;
        try {
            rowsEffected = openWritableDatabase().delete(TABLE_WISHLIST, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rowsEffected;
    }

}
