/*
 * Holds a native handle as a long, with -1 meaning no handle. set fills the wrapper only while it
 * is empty, and swap moves the handle into a new wrapper and leaves this one empty.
 */
package com.eltanix.bf_core.jni;

public class NativeHandle
{
	private static final long INVALID_HANDLE = -1;
	
	private long m_handle;
	
	public NativeHandle()
	{
		m_handle = INVALID_HANDLE;
	}
	
	public NativeHandle(long handle)
	{
		m_handle = handle;
	}

	public synchronized boolean set(long handle)
	{
		// Once a handle is stored it is never overwritten; the caller gets false and must swap it
		// out first.
		if (INVALID_HANDLE != m_handle)
			return false;
		
		m_handle = handle;
		
		return true;
	}
	
	public synchronized NativeHandle swap()
	{
		NativeHandle swapped_handle = new NativeHandle();
		
		swapped_handle.m_handle = m_handle;
		m_handle = INVALID_HANDLE;
		
		return swapped_handle;
	}
	
	public boolean isValid()
	{
		return INVALID_HANDLE != m_handle;
	}
	
	public long get()
	{
		return m_handle;
	}
}
