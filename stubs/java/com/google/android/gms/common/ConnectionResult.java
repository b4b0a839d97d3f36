// Stand-in for Google Play services' ConnectionResult: the outcome of a connection to Play services
// on the device. Only the members that the project's code uses.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.google.android.gms.games.Games;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int DEVELOPER_ERROR = 10;
	public static final int CANCELED = 13;
	public static final int API_UNAVAILABLE = 16;

	private final int m_errorCode;
	private final String m_errorMessage;
	private final Intent m_resolution;

	public ConnectionResult(int errorCode, String errorMessage)
	{
		this(errorCode, null, errorMessage);
	}

	/** A failure that the user can resolve on the screen that the resolution intent starts. */
	public ConnectionResult(int errorCode, Intent resolution, String errorMessage)
	{
		m_errorCode = errorCode;
		m_resolution = resolution;
		m_errorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}

	public String getErrorMessage()
	{
		return m_errorMessage;
	}

	public boolean isSuccess()
	{
		return m_errorCode == SUCCESS;
	}

	public boolean hasResolution()
	{
		return m_resolution != null;
	}

	/**
	 * Starts the resolution screen (the Games sign-in screen); its answer comes back to the
	 * activity's onActivityResult, which the app hands on to its lifecycle listeners, the screen
	 * among them.
	 */
	public void startResolutionForResult(Activity activity, final int requestCode) throws IntentSender.SendIntentException
	{
		if (m_resolution == null)
			throw new IntentSender.SendIntentException("no resolution");
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override
			public void onActivityResult(int answeredCode, int resultCode, Intent data)
			{
				if (answeredCode != requestCode)
					return;
				ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
				Games.answerSignIn(resultCode);
			}
		});
		activity.startActivityForResult(m_resolution, requestCode);
	}
}
