/*
 * Carries an error as a domain, message and numeric code, prints it to the debug log, and can be
 * passed across Android component or process boundaries by flattening its three fields into a
 * Parcel and rebuilding them from it.
 */
package com.eltanix.bf_core.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltanix.bf_core.debug.BFSDebug;

public class PlatformError implements Parcelable {
	// Private Members
	private String m_domain;
	private String m_errorMessage;
	private int m_errorCode;
	
	public PlatformError(String errorDomain, String errorMessage, int errorCode) {
		m_domain = errorDomain;
		m_errorMessage = errorMessage;
		m_errorCode = errorCode;
	}
	
	public String getDomain() {
		return m_domain;
	}
	
	public String getMessage() {
		return m_errorMessage;
	}
	
	public int getCode() {
		return m_errorCode;
	}
	
	@Override
	public String toString() {
		// Produces text such as "Network(code:404) - Not found" for domain Network, code 404 and
		// message Not found.
		return String.format("%s(code:%s) - %s", getDomain(), getCode(), getMessage());
	}
	
	public void printError() {
		BFSDebug.e(toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in the private Parcel constructor, because a
		// Parcel is read back in sequence.
		dest.writeString(m_domain);
		dest.writeString(m_errorMessage);
		dest.writeInt(m_errorCode);
	}
	
	public static final Parcelable.Creator<PlatformError> CREATOR
    	    = new Parcelable.Creator<PlatformError>() {
    	        @Override
    	        public PlatformError createFromParcel(Parcel in) {
    	            return new PlatformError(in);
    	        }
    	
    	        @Override
    	        public PlatformError[] newArray(int size) {
    	            return new PlatformError[size];
    	        }
    	    };

	private PlatformError(Parcel in) {
		m_domain = in.readString();
		m_errorMessage = in.readString();
		m_errorCode = in.readInt();
	}
}
