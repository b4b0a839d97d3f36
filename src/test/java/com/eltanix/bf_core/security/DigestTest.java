/*
 * Checks the one-shot MD5, SHA1 and SHA256 digests of "abc" against fixed hex strings. It also
 * checks that an incremental SHA256 fed a slice of a larger array gives the same digest.
 */
package com.eltanix.bf_core.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DigestTest
{
	private static String hex(byte[] digest, int length)
	{
		// BigInteger(1, ...) reads the bytes as an unsigned number. The width restores any leading
		// zeros BigInteger drops: a 32-byte digest gives "%064x".
		return String.format("%0" + (length * 2) + "x", new BigInteger(1, digest));
	}

	@Test
	public void digestsOfGivenBytes() throws Exception
	{
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MD5.digest(abc), MD5.getDigestLength()));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(SHA1.digest(abc), SHA1.getDigestLength()));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(SHA256.digest(abc), SHA256.getDigestLength()));

		SHA256 hash = new SHA256();
		// Offset 1 and length 3 of "xabcx" select exactly "abc".
		hash.update("xabcx".getBytes(StandardCharsets.US_ASCII), 1, 3);
		assertEquals(hex(SHA256.digest(abc), 32), hex(hash.finish(), 32));
	}
}
