/*
 * Wraps an original console stream so each flushed chunk of text goes to that stream and also to
 * the current thread's LogContext file, when one is bound.
 */
package jex.util.log.caster.simple;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LogPrintStream extends PrintStream
{
	private PrintStream _pw = null;
	
	public LogPrintStream(PrintStream out)
	{
		// Autoflush makes println reach flush, which is where the copying happens.
		super(new LogOutputStream(out), true);
		_pw = out;
	}
	
	public PrintStream getPrintStream()
	{
		return _pw;
	}
	
	static class LogOutputStream extends ByteArrayOutputStream
	{
		private PrintStream _pw = null;
		
		LogOutputStream(PrintStream pw)
		{
			_pw = pw;
		}
		
		public PrintStream getPrintStream()
		{
			return _pw;
		}
		@Override
		public void flush()
		{
			String log = super.toString();
			// The buffer is emptied before printing, so each chunk is copied once.
			super.reset();
			
			getPrintStream().print(log);
			
			LogContext context = LogContext.getLogContext();
			if(context != null)
			{
				context.print(log);
			}
		}
		
	}
}
