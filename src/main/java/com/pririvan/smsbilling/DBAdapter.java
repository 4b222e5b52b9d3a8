/*
 * Stores SMS purchase records in a SQLite table, one row per transaction holding a random string,
 * a product id and a transaction id. A nested SQLiteOpenHelper creates the table on first use.
 * Callers construct the adapter, call open() to get a writable database, run the insert, lookup
 * and delete methods, then call close(). Most lookups key on the random string. checkUnlockCode
 * finds which stored string matches an unlock code by passing each one through
 * Utilities.encryptServerKey.
 */
package com.pririvan.smsbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter 
{
    static final String TAG = " DBADAPTER@@@@@@@@ -----------------";
    static final String KEY_TID = "tID";
    static final String KEY_PRODUCTID = "productID";
    static final String KEY_RANDOMSTRING = "randomString";
    static final String KEY_ROWID = "_id";
    static final String DATABASE_NAME = "MyDB";
    static final String DATABASE_TABLE = "Transactions";
    static final int DATABASE_VERSION = 1;
    
    /**
     * The column order _id, randomString, productID, tID fixes the indexes 0 to 3 that the lookup
     * methods read from their SELECT * cursors.
     */
    static final String DATABASE_CREATE =
            "create table Transactions (_id integer primary key autoincrement, "+ "randomString text not null, productID text not null, "+"tID text not null);";
    

    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
    	DatabaseHelper(Context context)
        {
            // With DATABASE_VERSION at 1, onUpgrade runs only when this number is raised above the
            // version stored on the device.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
           // A SQLException here is printed, not rethrown, so getWritableDatabase still returns a
           // database.
           try 
           {
			db.execSQL(DATABASE_CREATE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            db.execSQL("DROP TABLE IF EXISTS contacts");
            onCreate(db);
        }
    }    

    final Context context; 
    
    DatabaseHelper DBHelper;
    /**
     * db is null until open() runs, so every query method requires open() first.
     */
    SQLiteDatabase db;

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
    
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // getWritableDatabase creates the file and calls onCreate on first use; returning this
        // allows new DBAdapter(ctx).open() in one expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // After this, open() must be called again before any further query.
        DBHelper.close();
    }

    //---insert a Transaction into the database---
    public long insertTransaction(String randomString, String productID,String transactionID) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RANDOMSTRING, randomString);
        initialValues.put(KEY_PRODUCTID, productID);
        initialValues.put(KEY_TID, transactionID);
        // Returns the new _id, or -1 if the insert fails; all three columns are NOT NULL, so a
        // null argument makes the insert fail.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular Transaction---
    public boolean deleteTransaction(long rowId) 
    {
        // rowId is a long, so the WHERE clause reads, for example, _id=42; the method returns true
        // when at least one row was deleted.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                          "=" + rowId, null) > 0;
    }
    
    //---deletes a particular Transaction---
    public boolean deleteParticularTransaction(String randomString) 
    {
        // Bound as a ? argument; String.valueOf turns a null argument into the text "null", which
        // matches only a row storing that text.
        return db.delete(DATABASE_TABLE, KEY_RANDOMSTRING  + 
                          "=?", new String[] { String.valueOf(randomString) }) > 0;
    }
    
    //---deletes a particular Transaction by TransactionID---
    public boolean deleteRecordByTID(String tID) 
    {
        // Removes every row with this tID, so all duplicates of one transaction id go at once.
        return db.delete(DATABASE_TABLE, KEY_TID  + 
                          "=?", new String[] { String.valueOf(tID) }) > 0;
    }

    //---checks particular Transaction exist---
    public boolean isExist(String randomString) 
    {
    	// LIKE in SQLite ignores ASCII case, so "AbC" also finds a row storing "abc".
    	String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_RANDOMSTRING + " like ?";
    	Cursor mCursor = db.rawQuery(Query, new String[] { String.valueOf(randomString) });
    	// True when any row matches; the cursor is positioned but never read.
    	if (mCursor != null && mCursor.getCount() > 0) 
    	{
			mCursor.moveToFirst();
			return true;
		}
    	return false;
    }
    
    //---finds the stored random string whose encrypted form matches the unlock code---
    public String checkUnlockCode(String unlockCode) 
    {
    	String Query = "SELECT * FROM " + DATABASE_TABLE;
    	String ans = null;
    	Cursor mCursor = db.rawQuery(Query, null);
    	// getCount() > 0 guarantees that moveToFirst lands on a row, which the do-while needs
    	// because its body runs before the first moveToNext.
    	if (mCursor != null && mCursor.getCount() > 0) 
    	{
			mCursor.moveToFirst();
			do
			{
				// Column 1 is randomString. With rows "r1" and "r2", where only r2's
				// encryptServerKey result equals the code ignoring case, the loop returns "r2".
				String query_unlockCode = mCursor.getString(1);
				ans = Utilities.encryptServerKey(query_unlockCode);
				if(ans.equalsIgnoreCase(unlockCode))
				{
					return query_unlockCode;
				}
			} while(mCursor.moveToNext());
		}
    	// Reached when the table is empty or no row's result matches.
    	return null;
    }
    
    public String getUnlockCode(String randomString) 
    {
    	String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_RANDOMSTRING + " like ?";
    	String ans = null;
    	Cursor mCursor = db.rawQuery(Query, new String[] { String.valueOf(randomString) });
    	if (mCursor != null && mCursor.getCount() > 0) 
    	{
			mCursor.moveToFirst();
			// Returns the stored randomString itself, which under LIKE can differ in case from the
			// argument; null when no row matches.
			ans = mCursor.getString(1);
		}
    	return ans;
    }

    public String getProductID(String randomString ) 
    {
    	String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_RANDOMSTRING + " like ?";
    	String ans = null;
    	Cursor mCursor = db.rawQuery(Query, new String[] { String.valueOf(randomString) });
    	if (mCursor != null && mCursor.getCount() > 0) 
    	{
			mCursor.moveToFirst();
			// Column 2 is productID of the first matching row; null when none matches.
			ans = mCursor.getString(2);
		}
    	return ans;
    }
    
    public String getTransactionID(String randomString ) 
    {
    	String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_RANDOMSTRING + " like ?";
    	String ans = null;
    	Cursor mCursor = db.rawQuery(Query, new String[] { String.valueOf(randomString) });
    	if (mCursor != null && mCursor.getCount() > 0) 
    	{
			mCursor.moveToFirst();
			// Column 3 is tID of the first matching row; null when none matches.
			ans = mCursor.getString(3);
		}
    	return ans;
    }
    
    //---retrieves all the Transactions---
    public Cursor getAllTransaction() 
    {
        // tID is not among the returned columns, so callers needing it use getTransactionID.
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_RANDOMSTRING,KEY_PRODUCTID}, 
                null, null, null, null, null);
    }

    //---retrieves a particular Transaction---
    public Cursor getTransaction(long rowId) throws SQLException 
    {
        // distinct=true with an _id filter yields at most one row; the cursor is moved to that row
        // when present, otherwise it is returned empty.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, 
                		KEY_RANDOMSTRING,KEY_PRODUCTID},  KEY_ROWID + "=" + rowId, null,
                		null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a Transaction---
    public boolean updateTransaction(long rowId, String randomString, 
        String productID) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_RANDOMSTRING, randomString);
        args.put(KEY_PRODUCTID, productID);
        // Leaves tID unchanged; returns true when the _id matched a row.
        return db.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
    }
}
