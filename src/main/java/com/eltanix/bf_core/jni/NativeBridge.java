package com.eltanix.bf_core.jni;

/**
 * Calls into the game's native library.
 */
public class NativeBridge
{
	public static native void nativeStart();
}
