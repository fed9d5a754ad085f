/*
 * Holds SQL fragments and the WISHLIST column names used to build queries by string concatenation.
 * The clause constants carry their own surrounding spaces so they can be joined directly.
 */
package catalog.db;

public class MySqlConstants {
    // common clauses
    public static final String CLAUSE_EQUALS = " = ";
    public static final String CLAUSE_AND = " AND ";
    public static final String CLAUSE_SINGLE_QUOTE = "'";
    public static final String CLAUSE_QUESTION = "?";
    /**
     * Joined as CLAUSE_LIMIT + CLAUSE_LIMIT_START_INDEX + CLAUSE_LIMIT_ONE, they give " LIMIT 0,
     * 1 ", an offset of 0 and a count of 1.
     */
    public static final String CLAUSE_LIMIT = " LIMIT ";
    public static final String CLAUSE_NOT_IN = " != ";
    public static final String CLAUSE_ASC = " ASC";
    public static final String CLAUSE_LIMIT_START_INDEX = "0, ";
    public static final String CLAUSE_LIMIT_ONE = " 1 ";

    // common coloumn
    public static final String COLUMN_ID = "_id";
    /**
     * Same value as COLUMN_ID, the AUTOINCREMENT primary key.
     */
    public static final String ROW_ID = "_id";
    public static final String COLOUMN_ITEM_TITLE = "title";
    public static final String COLOUMN_ITEM_IMAGE_URL = "imageurl";
    public static final String COLOUMN_ITEM_ID = "itemId";
    public static final String COLOUMN_ITEM_ACTUAL_PRICE = "actualPrice";
    public static final String COLOUMN_ITEM_PRICE = "price";
    public static final String COLOUMN_COMPONENT_JSON = "componentJson";
    public static final String COLOUMN_ITEM_SIZE = "size";
    public static final String COLOUMN_ITEM_COLOR = "color";
    public static final String COLOUMN_ITEM_MATERIAL = "material";
    public static final String COLOUMN_ITEM_QUANTITY = "quantity";
    public static final String COLOUMN_RATING = "rating";
}
