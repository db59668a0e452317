/*
 * Integration tests that run the webapp in an embedded Jetty server and drive its log viewer over
 * HTTP. Each test sets jex.debug, starts the server, then posts forms to /viewer with a cookie
 * session. It checks the resulting log files under target and the captured console. System.out and
 * System.err are swapped for in-memory streams before each test, and the originals are put back
 * after the server stops.
 */
package jex.util.log.caster.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// runs the real src/main/webapp/WEB-INF/web.xml in Jetty; its log folder "path" is target
public class SimpleLogCasterTest
{
	/**
	 * kept so stop can restore them after the webapp has replaced the console streams
	 */
	private final PrintStream _originalOut = System.out;
	private final PrintStream _originalErr = System.err;
	/**
	 * only stdout is collected for assertions; stderr goes to its own buffer, which is never read
	 */
	private final ByteArrayOutputStream _console = new ByteArrayOutputStream();
	private PrintStream _consoleOut = null;
	private PrintStream _consoleErr = null;
	private Server _server = null;

	@Before
	public void captureConsole()
	{
		// autoflush so every println reaches the buffer before a test searches it
		_consoleOut = new PrintStream(_console, true);
		_consoleErr = new PrintStream(new ByteArrayOutputStream(), true);
		System.setOut(_consoleOut);
		System.setErr(_consoleErr);
	}

	@After
	public void stop() throws Exception
	{
		// stopping first means the webapp hands streams back while the capture streams are still
		// installed, which destroyGivesTheStreamsBack relies on
		_server.stop();
		// cleared so a later test never inherits this test's debug setting
		System.clearProperty("jex.debug");
		System.setOut(_originalOut);
		System.setErr(_originalErr);
	}

	private void start(boolean debug) throws Exception
	{
		// must be set before start so the webapp sees it during startup
		System.setProperty("jex.debug", String.valueOf(debug));
		// port 0 lets the system pick a free port; post reads the real one back from the connector
		_server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// parent-first loading lets the test's instanceof checks and the webapp share one
		// LogPrintStream class
		context.setParentLoaderPriority(true);
		_server.setHandler(context);
		_server.start();
		newSession();
	}

	private void newSession()
	{
		// HttpURLConnection uses the default CookieHandler, so a new manager drops the session
		// cookie and the next post starts a fresh session
		CookieHandler.setDefault(new CookieManager());
	}

	// posts the form to the Viewer; answers the page, or the status code when it is not 200
	private String post(String body) throws Exception
	{
		int port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/viewer").openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		if(con.getResponseCode() != 200)
		{
			return String.valueOf(con.getResponseCode());
		}
		Scanner scanner = new Scanner(con.getInputStream(), "UTF-8");
		// the \A delimiter makes the whole response a single token
		return scanner.useDelimiter("\\A").next();
	}

	private String logOf(String id) throws Exception
	{
		return new String(Files.readAllBytes(new File("target", id + ".log").toPath()), "UTF-8");
	}

	private String textarea(String page)
	{
		// drops the option list, which also holds file names, so checks see only the shown log
		return page.substring(page.indexOf("<textarea"));
	}

	@Test
	public void captureGoesToTheSessionsLogAndTheConsole() throws Exception
	{
		new File("target", "alice.log").delete();
		start(true);
		post("type=set&setid=alice");
		post("type=view&setid=second");
		assertTrue(logOf("alice").contains("setId : second"));
		assertTrue(_console.toString("UTF-8").contains("setId : second"));

		newSession();
		String[] before = new File("target").list();
		// a blank id ("%20%20" decodes to two spaces) must create no file, and the next capture
		// must not reach alice's log
		post("type=set&setid=%20%20");
		post("type=view&setid=third");
		assertEquals(Arrays.asList(before), Arrays.asList(new File("target").list()));
		assertFalse(logOf("alice").contains("third"));
	}

	@Test
	public void viewListsTheLogsAndShowsTheChosenOneEscaped() throws Exception
	{
		new File("target", "bob.log").delete();
		// a second file proves the list shows more than the session's own log
		new File("target", "other.log").createNewFile();
		start(true);
		post("type=set&setid=bob");
		String page = post("type=view&viewid=bob.log&setid=" + URLEncoder.encode("café 한글 <b>", "UTF-8"));
		assertTrue(page.contains("<option value=\"bob.log\" selected>bob.log</option>"));
		assertTrue(page.contains("<option value=\"other.log\">other.log</option>"));
		assertTrue(textarea(page).contains("setId : café 한글 &lt;b&gt;"));

		// a path that climbs out with .. must show no log content
		assertFalse(textarea(post("type=view&viewid=../target/bob.log")).contains("setId :"));
	}

	@Test
	public void clearEmptiesTheLogInsideTheFolderOnly() throws Exception
	{
		File outside = File.createTempFile("carol", ".log");
		outside.deleteOnExit();
		Files.write(outside.toPath(), "kept".getBytes("UTF-8"));
		start(true);
		post("type=set&setid=carol");
		// the path from target to the temp file, which leaves target through one or more ".."
		String strPath = new File("target").getAbsoluteFile().toPath().relativize(outside.toPath()).toString();
		post("type=clear&viewid=" + URLEncoder.encode(strPath, "UTF-8"));
		// still 4 bytes, so "kept" survived the clear
		assertEquals(4, outside.length());

		String page = post("type=clear&viewid=carol.log");
		assertEquals("", logOf("carol"));
		assertTrue(page.contains("carol.log</option>"));
	}

	@Test
	public void debugOffAnswers404AndCapturesNothing() throws Exception
	{
		start(false);
		// with debug off the viewer answers 404 and the console streams stay untouched
		assertEquals("404", post("type=set&setid=dave"));
		assertSame(_consoleOut, System.out);
		assertSame(_consoleErr, System.err);
	}

	@Test
	public void destroyGivesTheStreamsBack() throws Exception
	{
		start(true);
		assertTrue(System.out instanceof LogPrintStream);
		assertTrue(System.err instanceof LogPrintStream);
		_server.stop();
		assertSame(_consoleOut, System.out);
		assertSame(_consoleErr, System.err);
	}
}
