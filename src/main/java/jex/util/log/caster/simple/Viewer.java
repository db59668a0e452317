/*
 * Debug-only servlet that renders a page for choosing a log id, listing the .log files in the log
 * directory, viewing one, or clearing one. The page's script sets a hidden "type" field before
 * posting, and the next request acts on it. "set" stores setid in the session through Util so the
 * filter starts capturing, "clear" empties the selected file, and "view" prints its lines into the
 * textarea. Outside debug mode the response is a bare 404.
 */
package jex.util.log.caster.simple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class Viewer extends HttpServlet
{
	private static final long serialVersionUID = 5592227095220380686L;

	private String _strCharSet = null;
	
	public void init(ServletConfig config)
	{
		// A blank charSet falls back to UTF-8; the value sets both the response encoding and the
		// meta tag.
		String strTmp = config.getInitParameter("charSet");
		if(StringUtil.isBlank(strTmp))
		{
			_strCharSet = "UTF-8";
		}
		else
		{
			_strCharSet = strTmp;
		}
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	        IOException
	{
		if(!JexSystem.isDebugMode())
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return ;
		}
		// The encoding is set before getWriter, because the writer's charset is fixed when it is
		// obtained.
		response.setCharacterEncoding(_strCharSet);
		PrintWriter out = response.getWriter();

		BufferedReader br = null;

		String viewId = request.getParameter("viewid");
		String type = request.getParameter("type");
		String setId = request.getParameter("setid");

		System.out.println("viewId : " + viewId);
		System.out.println("type : " + type);
		System.out.println("setId : " + setId);

		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"> ");
		out.println("<html style=\"height:100%;\">");
		out.println("<head> ");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + _strCharSet + "\">");
		out.println("<title>Personal Log Viewer</title> ");
		out.println("<script type=\"text/javascript\">");
		out.println("function setId() ");
		out.println("{");
		out.println("    document.getElementById(\"type\").value = \"set\"; ");
		out.println("    document.getElementById(\"viewer\").submit() ");
		out.println("}");
		out.println("function view()");
		out.println("{");
		out.println("    document.getElementById(\"type\").value = \"view\";");
		out.println("    document.getElementById(\"viewer\").submit() ");
		out.println("}");
		out.println("function clearLog()");
		out.println("{");
		out.println("    document.getElementById(\"type\").value = \"clear\";");
		out.println("    document.getElementById(\"viewer\").submit() ;");
		out.println("}");
		out.println("</script>");
		out.println("type : " + escapeHtml(type));
		out.println("viewId : " + escapeHtml(request.getParameter("viewid")));
		out.println("setId : " + escapeHtml(setId));
		// An empty string keeps the input's value attribute from rendering as "null", since
		// escapeHtml returns null for null.
		if(setId == null)
		{
			setId = "";
		}
		// Actions run before the form is written. The filter has already run for this request, so
		// an id set here takes effect from the next request.
		if(type != null)
		{
			if(type.equals("set"))
			{
				if(!StringUtil.isBlank(setId))
				{
					// getSession() creates a session if none exists, so a first-time visitor can
					// still store an id.
					Util.setLogId(request.getSession(), setId);	
				}
			}
			else if("clear".equals(type))
			{
				// viewId comes from the select, whose options are .log file names, so clearLog
				// adds no suffix.
				if(viewId != null)
				{
					Util.clearLog(viewId);
				}
			}
		}
		out.println("</head>");
		
		out.println("<body style=\"height:100%;\">");
		out.println("<form id=\"viewer\" method=\"post\"> ");
		out.println("Set ID : <input type=\"text\" name=\"setid\" id=\"setid\" value=\"" + escapeHtml(setId) + "\"/> ");
		out.println("<input type=\"button\" id=\"btn_set\" value=\"Set\" onclick=\"javascript:setId();\"/>");
		out.println("View ID : <select name=\"viewid\" id=\"viewid\"> ");
		// The listing depends on the filter's init having set the log path.
		String logDirPath = Util.getLogPath();
		File logDir = new File(logDirPath);
		if(logDir.exists() )
		{
			String fileName = null;
			for(File logFile : logDir.listFiles())
			{
				if(logFile.isFile() && logFile.getName().endsWith(".log"))
				{
					fileName =logFile.getName();
					// The chosen file is marked selected, so it stays chosen across posts.
					if(viewId != null && viewId.equals(fileName))
					{
						out.println("<option value=\""+ escapeHtml(fileName) + "\" selected>" + escapeHtml(fileName) + "</option>");	
					}
					else
					{
						out.println("<option value=\""+ escapeHtml(fileName) + "\">" + escapeHtml(fileName) + "</option>");	
					}
				}
			}
		}
		out.println("</select>");
		out.println("<input type=\"button\" name=\"btn_view\" value=\"View\"  onclick=\"javascript:view();\"/>");
		out.println("<input type=\"button\" name=\"btn_clear\" value=\"Clear\"  onclick=\"javascript:clearLog();\"/>");
		out.println("<input type=\"hidden\" name=\"type\" id=\"type\" value=\"\"/>");
		out.println("</form>");
		
		out.println("<textarea id=\"logarea\" style=\"width:100%; height:100%;\"> ");
		if(!StringUtil.isBlank(type) && type.equals("view"))
		{
			out.println("viewId : " + escapeHtml(viewId));
			// only a bare file name inside the log directory may be viewed
			if(viewId != null && viewId.equals(new File(viewId).getName()))
			{
				// For example, log path "/logs" and viewId "a.log" give "/logs/a.log".
				String logFilePath = Util.getLogPath() + File.separator +viewId;
				File logFile = new File(logFilePath);
				if(logFile.exists())
				{
					try
					{
						// InputStreamReader here decodes with the platform default charset, not
						// _strCharSet.
						br = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
						String readLine = null;
						while((readLine = br.readLine()) != null)
						{
							// Each line is escaped, so markup in log text such as "</textarea>"
							// stays literal inside the textarea.
							out.println(escapeHtml(readLine));
						}
					}
					finally
					{
						// The reader is closed in finally, so it is released even when reading
						// throws.
						JexUtil.close(br);
					}
				}
			}
		}
		out.println("</textarea>");
		out.println("</body>"); 
		out.println("</html>");
	}
	
	// escapes text for HTML element content and quoted attribute values; null stays null
	private static String escapeHtml(String text)
	{
		if(text == null)
		{
			return null;
		}
		// For example, a<"b" becomes a&lt;&quot;b&quot;; the builder starts at the input length
		// and grows as entities are added.
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
