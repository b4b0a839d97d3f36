// Stand-in for Google Play services' exception thrown when Play services need a repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
	public GooglePlayServicesRepairableException(int errorCode, String message)
	{
		super(message + " (" + errorCode + ")");
	}
}
