package jex.util;

import java.io.Closeable;

public class JexUtil
{
	// closes quietly; does nothing for null
	public static void close(Closeable closeable)
	{
		if(closeable == null)
		{
			return;
		}
		// Any failure from close, even an Error, is swallowed.
		try
		{
			closeable.close();
		}
		catch(Throwable t)
		{
		}
	}
}
