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

/**
 * Keeps every value as a BLOB in one row of the "properties" table, keyed by a string. Each typed
 * writer encodes to bytes, and the matching reader decodes them, so a key must be read back with
 * the same type it was written with.
 */
public class BFSSimpleSecureDataStore extends BFSSecureDataStore
{
    // Constants
    private static final String STRING_ENCODING         = "UTF-8";

    private static final int DATABASE_VERSION           = 1;
    private static final String TABLE_NAME              = "properties";
    private static final String[] COLUMNS               = { "key", "data" };
    /**
     * The key column has no UNIQUE constraint. One row per key holds only because writeBytes
     * updates before it inserts.
     */
    private static final String SQL_CREATE_TABLE        = String.format("CREATE TABLE %s (%s TEXT, %s BLOB)", TABLE_NAME, COLUMNS[0], COLUMNS[1]);
    private static final String SQL_DROP_TABLE          = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);

    // Methods

    /**
     *  Constructor
     * @param context      The application context.
     * @param databasePath The database file name.
     */
    public BFSSimpleSecureDataStore(Context context, String databasePath)
    {
        super(context, databasePath);
    }

    /**
     * Writes a floating point value to the storage.
     * @param key The key when reading the value back
     * @param value The floating point value to store
     */
    @Override
    public void writeFloat(String key, Float value)
    {
        byte[] bytes = null;

        // A null value becomes a null array, which makes writeBytes delete the key.
        if(value != null)
        {
            // Four bytes in ByteBuffer's default big-endian order, so 1.0f is stored as 3F 80 00
            // 00.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putFloat(value.floatValue());
            bytes = buffer.array();
        }

        writeBytes(key, bytes);
    }

    /**
     * Writes an integer value to the storage.
     * @param key The key when reading the value back
     * @param value The integer value to store
     */
    @Override
    public void writeInt(String key, Integer value)
    {
        byte[] bytes = null;

        if(value != null)
        {
            // Four bytes in big-endian order, so 1 is stored as 00 00 00 01 and -1 as FF FF FF FF.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(value.intValue());
            bytes = buffer.array();
        }

        writeBytes(key, bytes);
    }

    /**
     * Writes a string to the storage.
     * @param key The key when reading the value back
     * @param value The string to store
     */
    @Override
    public void writeString(String key, String value)
    {
        byte[] bytes = null;

        if(value != null)
        {
            try
            {
                // If the encoding is unavailable, bytes stays null and the key is deleted instead
                // of written.
                bytes = value.getBytes(STRING_ENCODING);
            }
            catch(UnsupportedEncodingException e)
            {
            }
        }

        writeBytes(key, bytes);
    }

    /**
     * Writes a byte array to the storage.
     * @param key The key when reading the value back
     * @param value The array to store
     */
    @Override
    public void writeData(String key, byte[] value)
    {
        writeBytes(key, value);
    }

    /**
     * Writes a serializable object to the storage.
     * @param key The key when reading the value back
     * @param value The object to store
     */
    @Override
    public void writeObject(String key, Object value)
    {
        byte[] data = null;
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;

        try
        {
            // A null object, or one that fails to serialize, leaves data null, so the key is
            // removed.
            if(value != null)
            {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                oos.flush();
                data = baos.toByteArray();
            }
        }
        catch(Exception e)
        {
            BFSDebug.e("BFSSimpleSecureDataStore.writeObject()", e);
        }
        finally
        {
            if(oos != null)
            {
                try { oos.close(); } catch(Exception e) {}
            }

            if(baos != null)
            {
                try { baos.close(); } catch(Exception e) {}
            }
        }

        // The stream is closed before this point, so data already holds every byte that was
        // serialized.
        writeData(key, data);
    }

    /**
     * Returns a string from storage, null if not found.
     * @param key The key used when writing the value
     * @return The string read from storage
     */
    @Override
    public String readString(String key)
    {
        byte[] data = readBytes(key);
        String value = null;

        if(data != null)
        {
            try
            {
                value = new String(data, STRING_ENCODING);
            }
            catch(UnsupportedEncodingException e)
            {
            }
        }

        return value;
    }

    /**
     * Returns an integer from storage, null if not found.
     * @param key The key used when writing the value
     * @return The integer read from storage
     */
    @Override
    public Integer readInt(String key)
    {
        byte[] data = readBytes(key);
        Integer value = null;

        if(data != null)
        {
            // The stored bytes are copied into a fresh 4-byte buffer. Rewinding moves the position
            // back to 0, so getInt reads them instead of running past the end.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(data);
            buffer.rewind();
            value = new Integer(buffer.getInt());
        }

        return value;
    }

    /**
     * Returns a floating point number from storage, null if not found.
     * @param key The key used when writing the value
     * @return The float read from storage
     */
    @Override
    public Float readFloat(String key)
    {
        byte[] data = readBytes(key);
        Float value = null;

        if(data != null)
        {
            // This decodes the same way as readInt, using the big-endian layout written by
            // writeFloat.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(data);
            buffer.rewind();
            value = new Float(buffer.getFloat());
        }

        return value;
    }

    /**
     * Returns an array of bytes from the database, null if not found.
     * @param key The key used when writing the value
     * @return The byte array read from storage
     */
    @Override
    public byte[] readData(String key)
    {
        return readBytes(key);
    }

    /**
     * Returns an object from the database, null if not found.
     * @param key The key used when writing the value
     * @return The object read from storage
     */
    @Override
    public Object readObject(String key)
    {
        Object object = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        try
        {
            byte[] data = readData(key);

            if(data != null)
            {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                // Any failure, such as a missing or changed class, is logged and null is returned,
                // the same as a missing key.
                object = ois.readObject();
            }
        }
        catch(Exception e)
        {
            BFSDebug.e("BFSSimpleSecureDataStore.readObject()", e);
        }
        finally
        {
            if(ois != null)
            {
                try { ois.close(); } catch(Exception e) {}
            }

            if(bais != null)
            {
                try { bais.close(); } catch(Exception e) {}
            }
        }

        return object;
    }

    /**
     * Writes a byte array to the database.
     * @param key The string key to store the data under
     * @param value The data to store
     */
    private void writeBytes(String key, byte[] value)
    {
        if(value != null)
        {
            ContentValues values = new ContentValues();
            values.put(COLUMNS[1], value);

            // The existing row is updated first. A row is inserted only when no row matched, which
            // keeps each key to a single row.
            int rowsUpdated = mDb.update(TABLE_NAME,
                                         values,
                                         String.format("%s = ?", COLUMNS[0]),
                                         new String[] {key});

            // If we didn't update any rows, then there was no row inserted
            // yet. Let's add that here.
            if(rowsUpdated <= 0)
            {
                // The key column is needed only for the insert. The update already selected the
                // row by key.
                values.put(COLUMNS[0], key);
                mDb.insert(TABLE_NAME, null, values);
            }
        }
        else
        {
            // The actual value is null, so we're just effectively nuking this
            // key.

            mDb.delete(TABLE_NAME,
                       String.format("%s = ?", COLUMNS[0]),
                       new String[] {key});
        }

        // The flag is set after every write and every delete.
        m_dirty = true;
    }

    /**
     * Returns a byte array from the storage, null if not found.
     * @param key The key under which the data was saved
     */
    private byte[] readBytes(String key)
    {
        byte[] value = null;
        Cursor cursor = null;

        try
        {
            cursor = mDb.query(TABLE_NAME,
                               COLUMNS,
                               String.format("%s = ?", COLUMNS[0]),
                               new String[] {key},
                               null,
                               null,
                               null,
                               null);

            // A missing key leaves value null.
            if(cursor != null && cursor.moveToNext())
            {
                value = cursor.getBlob(1);
            }

            // A second row for the same key breaks the one-row-per-key rule, so reading fails
            // instead of picking one of the rows.
            if(cursor.moveToNext())
            {
                // We queried for a unique key. If we've found more than one, we 
                // have big problems.

                throw new IllegalStateException("There shouldn't ever be more "
                                              + "than one result returned.");
            }
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Generates a hash for data in the database.
     */
    @Override
    protected byte[] generateHash()
    {
        MessageDigest md = null;
        byte[] hash = null;
        Cursor cursor = null;

        try
        {
            // If SHA-1 is unavailable, the error is logged and null is returned.
            md = MessageDigest.getInstance("SHA-1");

            // Walk the entire database in order based on key and update the
            // digest.

            cursor = mDb.query(TABLE_NAME,
                               COLUMNS,
                               null,
                               null,
                               null,
                               null,
                               COLUMNS[0],
                               null);

            // Only the data column goes into the digest, and the rows are ordered by key. Two
            // stores with the same values under the same key order therefore produce the same
            // hash, and the key names never affect it.
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    byte[] bytes = cursor.getBlob(1);
                    md.update(bytes, 0, bytes.length);
                }
            }

            // Complete the hash.
            hash = md.digest();
        }
        catch(NoSuchAlgorithmException e)
        {
            BFSDebug.e("BFSSecureDataStore.updateHash()");
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return hash;
    }

    
    @Override
    protected void resetData(SQLiteDatabase db)
    {
        // The drop must come first. CREATE TABLE fails if the table still exists.
        db.execSQL(SQL_DROP_TABLE);
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    protected void createTables(SQLiteDatabase db)
    {
        // A plain CREATE TABLE, which fails if the table already exists.
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    protected int getDatabaseVersion()
    {
        return DATABASE_VERSION;
    }

    @Override
    protected void upgradeDatabase(SQLiteDatabase db, int oldVersion)
    {
    }
}
