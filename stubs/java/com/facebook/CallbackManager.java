// Stand-in for the Facebook SDK's CallbackManager: the activity hands it the results of the
// stand-in's dialogs, and it passes each to what was registered for that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new Registry();
		}
	}

	/** The stand-in's manager: a dialog registers a handler for its request code. */
	class Registry implements CallbackManager
	{
		public interface Handler
		{
			void onResult(int resultCode, Intent data);
		}

		private final Map<Integer, Handler> m_handlers = new HashMap<Integer, Handler>();

		public synchronized void register(int requestCode, Handler handler)
		{
			m_handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Handler handler;
			synchronized (this)
			{
				handler = m_handlers.get(requestCode);
			}
			if (handler == null)
				return false;
			handler.onResult(resultCode, data);
			return true;
		}

		/** Ends a dialog: the activity gets its result on the main thread, as from the system. */
		public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data)
		{
			new android.os.Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					try
					{
						Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
						onActivityResult.setAccessible(true);
						onActivityResult.invoke(activity, requestCode, resultCode, data);
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			});
		}
	}
}
