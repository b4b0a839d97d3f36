// Stand-in for Google Play services' PendingResult: a request's answer, handed to the callback on
// the main thread, as Play services deliver it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
	private final R m_result;

	public PendingResult(R result)
	{
		m_result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(m_result);
			}
		});
	}
}
