// Stand-in for the Fuse SDK's FuseError: the error a failed SDK request reports.
package com.fusepowered;

public class FuseError
{
	public final int errorCode;

	public FuseError(int errorCode)
	{
		this.errorCode = errorCode;
	}
}
