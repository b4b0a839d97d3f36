// Stand-in for Google Play services' GoogleApiClient: the app's connection to Play services. A plain
// stand-in: connect() finishes on the main thread, connected when the Games sign-in service
// (Games.signIn) signs in the device's local player, or failed with its ConnectionResult.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * No server is reached: every API other than Games.API connects with success and no check, and
 * onConnectionSuspended is never called, though the SDK can suspend a live connection.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final GoogleApiClient m_client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_client.m_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_client.m_failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api)
		{
			m_client.m_apis.add(api);
			return this;
		}

		/**
		 * The scope is dropped here, while the SDK's builder adds it to what the sign-in asks the
		 * user for.
		 */
		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return m_client;
		}
	}

	private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();
	private final List<Api> m_apis = new ArrayList<Api>();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private boolean m_connected = false;
	private boolean m_connecting = false;
	private int m_attempt = 0; // a disconnect drops the attempt in progress

	private GoogleApiClient()
	{
	}

	public synchronized void connect()
	{
		if (m_connected || m_connecting)
			return;
		m_connecting = true;
		final int attempt = ++m_attempt;
		m_handler.post(new Runnable()
		{
			public void run()
			{
				ConnectionResult result = m_apis.contains(Games.API) ? Games.signIn() : new ConnectionResult(ConnectionResult.SUCCESS, null);
				synchronized (GoogleApiClient.this)
				{
					if (attempt != m_attempt)
						return;
					m_connecting = false;
					m_connected = result.isSuccess();
				}
				if (result.isSuccess())
				{
					for (ConnectionCallbacks callbacks : m_callbacks)
						callbacks.onConnected(null);
				}
				else
				{
					for (OnConnectionFailedListener listener : m_failedListeners)
						listener.onConnectionFailed(result);
				}
			}
		});
	}

	public synchronized void disconnect()
	{
		m_attempt++;
		m_connected = false;
		m_connecting = false;
	}

	public synchronized boolean isConnected()
	{
		return m_connected;
	}

	public synchronized boolean isConnecting()
	{
		return m_connecting;
	}

	public synchronized ConnectionResult getConnectionResult(Api api)
	{
		if (!m_connected)
			throw new IllegalStateException("GoogleApiClient is not connected");
		return new ConnectionResult(m_apis.contains(api) ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE, null);
	}
}
