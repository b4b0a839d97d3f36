package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//
//	BFSGroupedSecureDataStore class
//
//	Hash-verified SQLite data store whose values are stored under a key
//	and an optional group.
//
public class BFSGroupedSecureDataStore extends BFSSecureDataStore
{

	private static final String STRING_ENCODING = "UTF-8";
	private static final int DATABASE_VERSION = 1;

	// SQLite Table Info
	private static final String TABLE_NAME = "properties";
	/**
	 * Column order matters: readBytes and generateHash read the blob by index 2.
	 */
	private static final String COLUMNS[] = { "keygroup", "keyname", "data" };
	private static final String INDECES[] = { "group_index", "key_index" };

	// SQLite Table Creation Strings
	private static final String SQL_CREATE_TABLE = String.format("CREATE TABLE %s (%s TEXT, %s TEXT, %s BLOB)", TABLE_NAME, COLUMNS[0], COLUMNS[1], COLUMNS[2]);
	private static final String SQL_DROP_TABLE = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME );
	private static final String SQL_CREATE_GROUP_INDEX = String.format("CREATE INDEX %s ON %s (%s)", INDECES[0], TABLE_NAME, COLUMNS[0]);
	private static final String SQL_CREATE_KEY_INDEX = String.format("CREATE INDEX %s ON %s (%s)", INDECES[1], TABLE_NAME, COLUMNS[1]);
	private static final String SQL_DROP_GROUP_INDEX = String.format("DROP INDEX IF EXISTS %s", INDECES[0] );
	private static final String SQL_DROP_KEY_INDEX = String.format("DROP INDEX IF EXISTS %s", INDECES[1]);
	
	/**
	 * Group used by every single-argument read and write. A caller passing this same string as a
	 * group shares those entries.
	 */
	static private final String NULL_GROUP = "_____null";

	//
	//	Constructor
	//
	public BFSGroupedSecureDataStore( Context context, String path )
	{
	    super( context, path );
	}
	
	//
	//	writeFloat()
	//
	//	Function to write float data for given key.
	//
	@Override
	public void writeFloat( String key, Float data )
	{
	    this.writeFloat(key, NULL_GROUP, data );
	}
	
	public void writeFloat(String key, String group, Float data ) {
	    byte rawData[] = null;
	    
	    if ( data != null ) {
            // Stored as four big-endian bytes, the ByteBuffer default, so readFloat must decode
            // the same way.
            ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );  //32 bit float
            byteBuffer.putFloat( data.floatValue() );
            rawData = byteBuffer.array();
        }
        this.writeBytes(key, group, rawData);
	}

	//
	//	writeInt()
	//
	//	Function to write integer data for given key.
	//
	@Override
	public void writeInt( String key, Integer data )
	{
	    this.writeInt(key, NULL_GROUP, data );
	}
	
	public void writeInt(String key, String group, Integer data )
	{
		byte rawData[] = null;
		
		if ( data != null ) {
		    // Big-endian, so 1 is stored as 00 00 00 01.
		    ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );  //32 bit int
            byteBuffer.putInt( data.intValue() );
            rawData = byteBuffer.array();
		}
		this.writeBytes(key, group, rawData);
	}
	

	//
	//	writeString()
	//
	//	Function to write string data for given key.
	//
	@Override
	public void writeString( String key, String data )
	{
	    this.writeString(key, NULL_GROUP, data );
	}
	
	public void writeString(String key, String group, String data )
	{
		byte rawData[] = null;
		// A null string deletes the entry. An empty string stores a zero-length blob and reads
		// back as "".
		if ( data != null ) {
            try
            {
            	// UTF-8 is a charset every Java platform must support, so this does not leave
            	// rawData null for non-null input.
            	rawData = data.getBytes(STRING_ENCODING);
            }
            catch ( UnsupportedEncodingException ignore ) {}
        }
		
		this.writeBytes(key, group, rawData);
	}
	

	//
	//	writeData()
	//
	//	Function to write byte array of data for given key.
	//
	@Override
	public void writeData( String key, byte[] rawData )
	{
	    this.writeData(key, NULL_GROUP, rawData );
	}
	
	public void writeData(String key, String group, byte[] rawData )
	{
		this.writeBytes(key, group, rawData);
	}
	

	//
	//	writeObject()
	//
	//	Function to write serializable object data for given key.
	//
	@Override
	public void writeObject( String key, Object data )
	{
	    this.writeObject(key, NULL_GROUP, data );
	}
	
	public void writeObject(String key, String group, Object data )
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream	out = null;

		try
		{
			baos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(baos);
			// The object graph must be Serializable. On any failure nothing is written and the
			// error is only logged.
			out.writeObject( data );
			// Pushes buffered serialization bytes into baos before toByteArray reads them.
			out.flush();

			writeData(key, group, baos.toByteArray() );
		}
		catch(Exception e)
		{
			BFSDebug.e( "BFSGroupedSecureDataStore.writeObject()", e );
		}
		finally {
			try { if (out != null) out.close(); } catch  (Exception ignore) {}
			try { if (baos != null) baos.close(); } catch  (Exception ignore) {}
		}
	}
	

	//
	//	readString()
	//
	//	Function to read string data for given key.
	//
	@Override
	public String readString( String key )
	{
	    return this.readString(key, NULL_GROUP );
	}
	
	public String readString(String key, String group )
	{
		String returnValue = null;
		byte rawData[] = readBytes(key, group);
		if ( rawData != null ) {
            try {
            	returnValue = new String( rawData, STRING_ENCODING );
            } catch ( UnsupportedEncodingException ignore ) {}
        }
		return returnValue;
	}
	

	//
	//	readInt()
	//
	//	Function to read integer data for given key.
	//
	@Override
	public Integer readInt( String key )
	{
	    return this.readInt(key, NULL_GROUP );
	}
	
	public Integer readInt(String key, String group )
	{
		Integer returnValue = null;
        byte rawData[] = readBytes(key, group);
        if ( rawData != null ) {
            // A blob shorter than 4 bytes is padded with trailing zeros, so an empty blob reads as
            // 0. One longer than 4 bytes throws BufferOverflowException.
            ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );  //32 bit int
            byteBuffer.put( rawData );
            byteBuffer.rewind();
            returnValue = new Integer( byteBuffer.getInt() );
        }
		return returnValue;
	}
	

	//
	//	readFloat()
	//
	//	Function to read float data for given key.
	//
	@Override
	public Float readFloat( String key )
	{
	    return this.readFloat(key, NULL_GROUP );
	}
	
	public Float readFloat(String key, String group )
	{
	    Float returnValue = null;
        byte rawData[] = readBytes(key, group);
        if ( rawData != null ) {
            // Same 4-byte rules as readInt. Data written by writeInt reads back as its raw bits
            // taken as a float.
            ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );  //32 bit float
            byteBuffer.put( rawData );
            byteBuffer.rewind();
            returnValue = new Float( byteBuffer.getFloat() );
        }
        return returnValue;
	}

	//
	//	readData()
	//
	//	Function to read byte array of data for given key.
	//
	@Override
	public byte[] readData( String key )
	{
	    return this.readData(key, NULL_GROUP );
	}
	
	public byte[] readData(String key, String group )
	{
	    return readBytes(key, group);
	}
	

	//
	//	readObject()
	//
	//	Function to read serializable objects for given key.
	//
	@Override
	public Object readObject( String key ) 
	{
	    return this.readObject(key, NULL_GROUP );
	}
	
	public Object readObject(String key, String group )
	{
		Object obj = null;
		ObjectInputStream	in = null;
		ByteArrayInputStream bais = null;
		
		try
		{
			// A missing entry and a failed deserialization both return null.
			byte[] data = readData(key, group );
			if ( data != null )
			{
				bais= new ByteArrayInputStream( data );
				in = new ObjectInputStream(bais);
				obj = in.readObject();
			}
		}
		catch(Exception e)
		{
			BFSDebug.e( "BFSGroupedSecureDataStore.readObject()", e );
		}
		finally
		{
			if (in != null) {
				try { in.close(); } catch (Exception ignore) {}
			}
			if (bais != null) {
				try { bais.close(); } catch (Exception ignore) {}
			}
		}
		
		return obj;
	}

	//
	//	writeBytes()
	//
	//	Function to insert byte array for given group/key into the SQL table
	//	and mark the store as dirty so the hash gets updated on flush.
	//
	private void writeBytes(String key, String group, byte[] bytes )
	{
		// If bytes are null, then we are deleting them
		if ( bytes != null ) {
			ContentValues values = new ContentValues();
			values.put(COLUMNS[2], bytes);
			
			// Update first and insert only if no row matched. As long as all writes come through
			// here, each group/key pair has at most one row.
			int retval = mDb.update(TABLE_NAME, values, String.format("%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1]), new String[] {group, key});
			if ( retval <= 0 ) {  //if no updates were made, this is a new entry...
				values.put(COLUMNS[0], group);
				values.put(COLUMNS[1], key);
				mDb.insert(TABLE_NAME, null, values);
			}
		} 
		else 
		{
			// A null value removes the row rather than storing a null blob.
			mDb.delete(TABLE_NAME, String.format( "%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1]), new String[] { group, key });
		}
		
		// Set on deletes too. The stored hash is rewritten only by flush() or close().
		m_dirty = true;
	}
	
	//
	//	readBytes()
	//
	//	Function to retrieve byte array data for given group/key from SQL
	//	table.
	//
	private byte[] readBytes(String key, String group )
	{
		byte[] bs = null;
        Cursor c = null;
        try
        {
        	c = mDb.query( TABLE_NAME, COLUMNS, String.format( "%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1]), new String[] { group, key }, null, null, null, null);
            // Only the first matching row is read.
            if (c != null && c.moveToNext()) {
                bs = c.getBlob(2);
            }
        }
        finally
        {
            if (c != null) c.close();
        }
        
        return bs;
	}
	

	//
	//	generateHash()
	//
	//	Function to compute a SHA-1 hash over all stored data, ordered by
	//	group and key.
	//
	@Override
    protected byte[] generateHash()
	{
		byte[] hash = null;
		
        Cursor cursor = null;

        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            // Ordering by group then key makes the digest independent of storage order. Only the
            // data blobs are fed in, not the group or key text.
            cursor = mDb.query( TABLE_NAME, COLUMNS, null, null, null, null, String.format("%s, %s", COLUMNS[0], COLUMNS[1]), null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	byte [] data = cursor.getBlob(2);
                	digest.update( data, 0, data.length ); 
                }
            }
            
            // With no rows this is the SHA-1 of empty input, not null.
            hash = digest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            // On this path the method returns null.
            BFSDebug.e( "BFSSecureDataStore.updateHash()" );
        }
        finally
        {
        	if ( cursor != null) cursor.close();
        }

		return hash;
	}
	
	@Override
	protected void resetData(SQLiteDatabase db) {
		// The table is dropped before its indexes. Dropping a table also drops its indexes, so IF
		// EXISTS keeps the index drops from failing. The header table is left untouched.
		db.execSQL( SQL_DROP_TABLE );
		db.execSQL( SQL_DROP_KEY_INDEX );
		db.execSQL( SQL_DROP_GROUP_INDEX );
		db.execSQL( SQL_CREATE_TABLE );
		db.execSQL( SQL_CREATE_KEY_INDEX );
		db.execSQL( SQL_CREATE_GROUP_INDEX );
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
    	// We need to create our indexes as well
    	db.execSQL( SQL_CREATE_TABLE );
    	// Indexes are created after the table they refer to.
    	db.execSQL( SQL_CREATE_KEY_INDEX );
    	db.execSQL( SQL_CREATE_GROUP_INDEX );
    	
    }

    @Override
    protected void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
    	// Only one version so far, nothing to upgrade
    }

    @Override
    protected int getDatabaseVersion() {
    	// Stored in the header row and passed to SQLiteOpenHelper. Raising it leads the base
    	// constructor to call upgradeDatabase.
    	return DATABASE_VERSION;
    }
}
