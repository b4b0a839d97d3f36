// Stand-in for Google Play services' ImageManager: loads the images that Play Games names by URI.
// The local player's images (Player) load as a plain placeholder drawable of their size; any other
// URI fails, the listener getting no drawable.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Player;

public final class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private ImageManager()
	{
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager();
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				int size = Player.imageSize(uri);
				if (size <= 0)
				{
					listener.onImageLoaded(uri, null, false);
					return;
				}
				GradientDrawable placeholder = new GradientDrawable();
				placeholder.setColor(Color.GRAY);
				placeholder.setSize(size, size);
				listener.onImageLoaded(uri, placeholder, true);
			}
		});
	}
}
