package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files packed in the application's assets.
 */
public class BFSAssetFile
{
	/**
	 * @return The whole file, or null when it is absent or can't be read.
	 */
	public static byte[] readContentsOfFile(String path)
	{
		InputStream in = null;
		try
		{
			in = ApplicationContext.getMainAssetManager().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			BFSDebug.w("BFSAssetFile.readContentsOfFile(): " + e.toString());
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
