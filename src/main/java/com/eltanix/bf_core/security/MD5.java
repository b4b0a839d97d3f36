/*
 * Computes MD5 digests with a java.security.MessageDigest, either in one step through digest or by
 * feeding data to update and then calling finish.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	public static int getDigestLength()
	{
		MD5 hash;
		try
		{
			hash = new MD5();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Returns 0 when the platform has no MD5 provider, so callers can test for
			// availability without handling an exception.
			return 0;
		}
		
		return hash.m_digester.getDigestLength();
	}
	
	public static byte[] digest(byte[] input) throws NoSuchAlgorithmException
	{
		MD5 hash = new MD5();
		
		hash.update(input);
		
		return hash.finish();
	}
	
    public MD5() throws NoSuchAlgorithmException
    {
        m_digester = MessageDigest.getInstance("MD5");
    }

    public void reset()
    {
        m_digester.reset();
    }

    public void update(byte[] input)
    {
        m_digester.update(input);
    }
    
    public void update(byte[] input, int offset, int len)
    {
        m_digester.update(input, offset, len);
    }
    
    public void update(ByteBuffer input)
    {
        m_digester.update(input);    	
    }
    
    /**
     * MessageDigest.digest resets the digester, so the instance can start a new hash right after
     * finish.
     */
    public byte[] finish()
    {   	
        return m_digester.digest();    	
    }
    
    private MessageDigest m_digester = null;
}
