package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltanix.bf_core.debug.BFSDebug;

import java.security.MessageDigest;

//
//	BFSSecureDataStore class
//
//	Base class for persisting data in a local SQLite database whose
//	contents are verified against a stored hash.
//
public abstract class BFSSecureDataStore
{
    // SQLite Info
    private static final int CORE_DATABASE_VERSION = 1;
	/**
	 * Key of the single header row that holds both the hash and the version.
	 */
	private static final String COLUMN_KEY = "com.backlfipstudios.android.data.metadata";

	// SQLite Table Info
	private static final String TABLE_NAME = "header";
	private static final String COLUMNS[] = { "key", "st", "version" };

    // SQLite Table Creation Strings
    private static final String SQL_CREATE_TABLE = String.format("CREATE TABLE %s (%s TEXT, %s BLOB, %s INTEGER)", TABLE_NAME, COLUMNS[0], COLUMNS[1], COLUMNS[2]);

	// Database, programming contexts and handlers
	protected SQLiteDatabase mDb = null;
	protected DatabaseHelper mDatabaseHelper = null;
	/**
	 * True after a write whose change is not yet reflected in the stored hash.
	 */
	protected boolean m_dirty = false;

	/**
	 * Constructor. Opens the database, verifies its hash and either upgrades
	 * or resets the stored data.
	 */
	public BFSSecureDataStore( Context context, String path )
	{
        // Overrides called from this constructor run before the subclass constructor body, so they
        // may rely only on static state.
        mDatabaseHelper = new DatabaseHelper( context, path );

		// open database
        mDb = mDatabaseHelper.getWritableDatabase();

        // A store reopened after writes with no flush has a stale hash. It fails here and all data
        // is reset.
        if ( verifyHash() ) {
            Integer oldDbVersion = this.readVersion();
            int newDbVersion = getDatabaseVersion();
            // The Integer is unboxed, so this compares by value. Null means no header row yet, as
            // in a fresh database, so no upgrade runs.
            if ( oldDbVersion != null && oldDbVersion != newDbVersion ) {
            	upgradeDatabase( mDb, oldDbVersion );
            }
        } else {
            resetData(mDb);
        }
		
        // Always rewritten, so the header row exists before any hash is written by flush.
        writeVersion( getDatabaseVersion() );
	}
	
	public void checkIntegrity() {
		// On a mismatch all subclass data is reset.
		if (!verifyHash()) {
            resetData(mDb);
        }
	}

	//
	//	close()
	//
	//	Function to flush the hash and close the database
	//
	public void close()
	{
		// The hash is written first, while the database is still open.
		flush();
		mDatabaseHelper.close();
	}
	
	//
	//	flush()
	//
	//	Function to force current hash out to the database
	//
	public void flush()
	{
		if ( m_dirty ) {
			updateHash();
			m_dirty = false;
		}
	}

	
	//
	//	writeFloat()
	//
	//	Function to write float data for given key.
	//
	public abstract void writeFloat( String key, Float data );
	

	//
	//	writeInt()
	//
	//	Function to write integer data for given key.
	//
	public abstract void writeInt( String key, Integer data );
	

	//
	//	writeString()
	//
	//	Function to write string data for given key.
	//
	public abstract void writeString( String key, String data );
	

	//
	//	writeData()
	//
	//	Function to write byte array of data for given key.
	//
	public abstract void writeData( String key, byte[] data );

	//
	//	writeObject()
	//
	//	Function to write serializable object data for given key.
	//
	public abstract void writeObject( String key, Object obj );

	//
	//	readString()
	//
	//	Function to read string data for given key.
	//
	public abstract String readString( String key );

	//
	//	readInt()
	//
	//	Function to read integer data for given key.
	//
	public abstract Integer readInt( String key );	

	//
	//	readFloat()
	//
	//	Function to read float data for given key.
	//
	public abstract Float readFloat( String key );

	//
	//	readData()
	//
	//	Function to read byte array of data for given key.
	//
	public abstract byte[] readData( String key );

	//
	//	readObject()
	//
	//	Function to read serializable objects for given key.
	//
	public abstract Object readObject( String key );

	//
	//	updateHash()
	//
	//	Function to write current hash value back to database.
	//
	private void updateHash()
	{
		// update our hash
		writeHash( generateHash() );
	}
	
	//
	//	verifyHash()
	//
	//	Function to compare the stored hash with a freshly generated one.
	//	Returns false only if a stored hash exists and does not match.
	//
	private boolean verifyHash()
	{
		// A missing hash or an SQLException counts as verified.
		boolean returnValue = true;  // assume all is well...
		try
		{

			byte[] databaseHash = readHash();			
			
			if ( databaseHash != null ) { // if we have no hash, we're still good
			    // Generate the hash from our local storage and compare it to the stored one
			    
			    if ( !MessageDigest.isEqual(databaseHash, generateHash()) ) {
			    	BFSDebug.w( "BFSSecureDataStore.verifyHash(): Verification failed, nuking data." );
					returnValue = false;  //yikes!!
				}
			}
		}
		catch (SQLException e)
		{
			BFSDebug.e( "BFSSecureDataStore.verifyHash()" );
		}
		
		return returnValue;
	}
	
	//
	//	generateHash()
	//
	//	Function to compute the hash over the stored data
	//
	protected abstract byte[] generateHash();
	
	protected abstract void resetData(SQLiteDatabase db);
	protected abstract void createTables(SQLiteDatabase db);
	protected abstract int getDatabaseVersion();
	protected abstract void upgradeDatabase( SQLiteDatabase db, int oldDatabaseVersion);

	private Integer readVersion()
	{
        Cursor c = null;
        Integer version = null;
        
        try
        {
        	c = mDb.query( TABLE_NAME, COLUMNS, String.format( "%s = ?", COLUMNS[0] ), new String[] { COLUMN_KEY }, null, null, null, null );
        	if (c != null && c.moveToNext()) {
        		version = new Integer( c.getInt(2) );
            }
        }
        finally
        {
            if (c != null) c.close();
        }
        		
		return version;
	}
	
	private void writeVersion( int version ) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], COLUMN_KEY);
		values.put(COLUMNS[2], version );
		
		// With no where clause every header row is updated. The header holds one row: the first
		// write inserts it and later writes update it.
		int retval = mDb.update(TABLE_NAME, values, null, null);
		if ( retval <= 0 ) {  //if no updates were made, this is a new entry...
			mDb.insert(TABLE_NAME, null, values);
		}
	}
	
	//
	//	writeHash()
	//
	//	Function to store the hash value in the header table
	//
	private void writeHash( byte[] data )
	{
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], COLUMN_KEY);
		values.put(COLUMNS[1], data);
		
		// The same single-row update-then-insert as writeVersion. The version column keeps its
		// value when the row exists.
		int retval = mDb.update(TABLE_NAME, values, null, null);
		if ( retval <= 0 ) {  //if no updates were made, this is a new entry...
			mDb.insert(TABLE_NAME, null, values);
		}
	}
	
	//
	//	readHash()
	//
	//	Function to read byte value for hash information
	//
	private byte[] readHash()
	{
		byte[] bs = null;
        Cursor c = null;
        try
        {
        	c = mDb.query( TABLE_NAME, COLUMNS, String.format( "%s = ?", COLUMNS[0] ), new String[] { COLUMN_KEY }, null, null, null, null );
        	if (c != null && c.moveToNext()) {
                bs = c.getBlob( 1 );
            }
        }
        finally
        {
            if (c != null) c.close();
        }
        
        return bs;
	}
	
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper( Context context, String path ) {
            // The helper's version follows the subclass. onUpgrade does nothing, because version
            // changes are handled in the constructor through the header row.
            super(context, path, null, getDatabaseVersion());
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The header table is created before the subclass tables.
            db.execSQL( SQL_CREATE_TABLE );
        	createTables( db );
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    };
}
