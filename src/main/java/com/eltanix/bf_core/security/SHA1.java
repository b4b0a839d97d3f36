/*
 * Computes SHA1 digests with a java.security.MessageDigest, either in one step through digest or
 * by feeding data to update and then calling finish.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1
{
	public static int getDigestLength()
	{
		SHA1 hash;
		try
		{
			hash = new SHA1();
		}
		catch (NoSuchAlgorithmException e)
		{
			// A length of 0 means the provider lookup failed, not a valid digest size.
			return 0;
		}
		
		return hash.m_digester.getDigestLength();
	}
	
	public static byte[] digest(byte[] input) throws NoSuchAlgorithmException
	{
		SHA1 hash = new SHA1();
		
		hash.update(input);
		
		return hash.finish();
	}
	
    public SHA1() throws NoSuchAlgorithmException
    {
        m_digester = MessageDigest.getInstance("SHA1");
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
     * The digester resets after this call, so later update calls begin a new hash.
     */
    public byte[] finish()
    {
        return m_digester.digest();    	
    }
    
    private MessageDigest m_digester = null;
}
