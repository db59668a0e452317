/*
 * Keeps one append-mode log file stream per thread so console text printed while a request runs
 * can be copied into a file named after a log id. The two-argument getLogContext creates and binds
 * a context on the first call for a thread that has an id. The no-argument form only looks one up
 * and returns null when none is bound. close must run on the same thread to unbind the context and
 * close its file.
 */
package jex.util.log.caster.simple;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

class LogContext
{
	private static ThreadLocal<LogContext> _local = new ThreadLocal<LogContext>();
	
	public static LogContext getLogContext()
	{
		return getLogContext(null, null);
	}
	
	static LogContext getLogContext(String rootPath, String id)
	{
		LogContext result = _local.get();
		if( result == null && id != null)
		{
			result = new LogContext(rootPath, id);
			_local.set(result);
		}
		return result;
	}
	
	
	
	private PrintStream  _stream = null;
	
	private LogContext(String rootPath, String id)
	{
		initStream(rootPath, id);
	}
	
	void print(String message)
	{
		if(getPrintStream() != null)
		{
			getPrintStream().print(message);	
		}
	}
	
	public void close()
	{
		_local.remove();
		closeStream();
	}
	
	PrintStream getPrintStream()
	{
		return _stream;
	}
	
	void initStream(String rootPath, String id)
	{
		// getName drops any directory part of the id, so id "a/b" writes b.log directly under
		// rootPath.
		File file = new File(rootPath, new File(id + ".log").getName());
		try
		{
			_stream = new PrintStream(new FileOutputStream(file, true));
		}
		catch (FileNotFoundException e)
		{
			// A failed open leaves _stream null, so print skips this context without error.
			e.printStackTrace();
			_stream = null;
		}
	}
	
	void closeStream()
	{
		if(_stream != null)
		{
			PrintStream tmpStream = _stream;
			_stream = null;
			try
			{
				tmpStream.close();
			}
			catch (Throwable e)
			{
			}
		}
	}
	
}
