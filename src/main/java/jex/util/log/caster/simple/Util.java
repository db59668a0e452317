/*
 * Static helpers shared by the filter and the viewer. They hold a user's log id as a session
 * attribute and the log directory that the filter's init sets.
 */
package jex.util.log.caster.simple;

import java.io.File;

import javax.servlet.http.HttpSession;

public class Util
{
	private static String _strLogPath = null;
	
	public static String getLogId(HttpSession session)
	{
		if(session == null)
		{
			return null;
		}
		return (String)session.getAttribute("_LOG_ID_");
	}
	
	public static void setLogId(HttpSession session, String id)
	{
		if(session == null || id == null)
		{
			return;
		}
		session.setAttribute("_LOG_ID_",id);
	}

	static void setLogPath(String path)
	{
		_strLogPath = path;
	}
	
	public static String getLogPath()
	{
		return _strLogPath;
	}
	
	public static void clearLog(String id)
	{
		if(id == null || getLogPath() == null)
		{
			return;
		}
		else
		{
			String strId = id;
			// Ids are accepted with or without the suffix: "abc" and "abc.log" both name abc.log.
			if( !strId.endsWith(".log"))
			{
				strId += ".log";
			}
			
			try
			{
				// only the bare file name is used so the id cannot leave the log directory
				File file = new File(getLogPath(), new File(strId).getName());
				System.out.println("clearLog :: " +id+":"+file.getAbsolutePath()  );
				// A missing file stays absent, while an existing one is deleted and recreated
				// empty, so an appending stream opened later starts fresh.
				if(file.exists())
				{
					file.delete();
					file.createNewFile();
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
