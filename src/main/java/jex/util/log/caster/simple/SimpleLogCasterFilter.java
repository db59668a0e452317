/*
 * In debug mode with a "path" init parameter, init records the log directory and swaps System.out
 * and System.err for LogPrintStream wrappers, and destroy puts the wrapped originals back. For
 * each HTTP request whose existing session carries a log id, doFilter binds a LogContext to the
 * thread before the chain runs. Its finally block closes that context after the chain returns, so
 * the next request on the same thread starts unbound. Without a path, the streams stay unwrapped
 * and doFilter only passes the request on.
 */
package jex.util.log.caster.simple;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jex.sys.JexSystem;

public class SimpleLogCasterFilter implements Filter
{
	private String _strPath = null;

	@Override
	public void init(FilterConfig config) throws ServletException
	{
		if(JexSystem.isDebugMode())
		{
			_strPath = config.getInitParameter("path");
			if(_strPath != null)
			{
				Util.setLogPath(_strPath);
				LogPrintStream out = new LogPrintStream(System.out);
				System.setOut(out);
				LogPrintStream err = new LogPrintStream(System.err);
				System.setErr(err);
			}
		}
	}

	@Override
	public void destroy()
	{
		if(System.out instanceof LogPrintStream)
		{
			LogPrintStream out = (LogPrintStream) System.out;
			if(out.getPrintStream() != null )
			{
				System.setOut(out.getPrintStream());
			}
		}
		if(System.err instanceof LogPrintStream)
		{
			LogPrintStream err = (LogPrintStream) System.err;
			if(err.getPrintStream() != null)
			{
				System.setErr(err.getPrintStream());
			}
		}
	}

	public String getPath()
	{
		return _strPath;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
	        ServletException
	{
		LogContext context = null;
		try
		{
			if(JexSystem.isDebugMode())
			{
				if(getPath() != null)
				{
					if(req instanceof HttpServletRequest)
					{
						HttpServletRequest request = (HttpServletRequest) req;
						// getSession(false) creates no session, so requests without one are never
						// captured.
						HttpSession session = request.getSession(false);
						String strLogId = Util.getLogId(session);
						if(strLogId != null)
						{
							// The context is kept only so finally can close it; output finds it
							// through the thread-local lookup.
							context = LogContext.getLogContext(getPath(), strLogId);
						}
					}
				}
			}
			chain.doFilter(req, res);
		}
		finally
		{
			if(context != null)
			{
				context.close();
			}
		}
	}
}
