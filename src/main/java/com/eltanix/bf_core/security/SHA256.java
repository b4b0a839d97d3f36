/*
 * Computes SHA256 digests with a java.security.MessageDigest, either in one step through digest or
 * by feeding data to update and then calling finish.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256
{
	public static int getDigestLength()
	{
		SHA256 hash;
		try
		{
			hash = new SHA256();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Returns 0 when getInstance cannot find the algorithm name, instead of throwing.
			return 0;
		}
		
		return hash.m_digester.getDigestLength();
	}
	
	public static byte[] digest(byte[] input) throws NoSuchAlgorithmException
	{
		SHA256 hash = new SHA256();
		
		hash.update(input);
		
		return hash.finish();
	}
	
    public SHA256() throws NoSuchAlgorithmException
    {
        m_digester = MessageDigest.getInstance("SHA256");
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
     * Returns the digest and resets the digester, so the same instance can hash new input.
     */
    public byte[] finish()
    {   	
        return m_digester.digest();    	
    }
    
    MessageDigest m_digester = null;
}
