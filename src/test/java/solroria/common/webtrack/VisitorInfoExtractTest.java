/*
 * Checks VisitorInfoExtract against exact expected strings: browser and platform ids parsed from
 * real user-agent strings, JavaScript and HTML escaping in the generated scripts and form fields,
 * referrer, search-phrase and host lookups, and the visitor database calls made through a
 * connection from standin.OracleDataSource. Any change to spacing, quoting or escaping in the
 * generated output fails these assertions.
 */
package solroria.common.webtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import solroria.common.WebApp;
import standin.OracleDataSource;

public class VisitorInfoExtractTest {

	/**
	 * Under JUnit's default per-method lifecycle, each test method gets a new instance of this
	 * class and so its own extractor.
	 */
	private final VisitorInfoExtract extract = new VisitorInfoExtract();

	/* user agent, navigator.appVersion's major and minor number, browser id, platform id */
	private static final String[][] AGENTS = {
			{ "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)", "4", "4.0", "IE6_Internet Explorer 6 ", "WINXP_Windows XP " },
			{ "Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)", "4", "4.0", "IE55_Internet Explorer 5.5 ", "WIN98_Windows 98 " },
			{ "Mozilla/4.79 [en] (X11; U; Linux 2.4.18 i686)", "4", "4.79", "NS4_Netscape 4.79", "LNX_Linux  " },
			{ "Opera/7.23 (Windows NT 5.0; U)  [en]", "7", "7.23", "OP7.23_Opera 7.23", "WIN2K_Windows 2000 " },
			{ "Mozilla/5.0 (Macintosh; U; PPC Mac OS X Mach-O; en-US; rv:1.0.2) Gecko/20030208 Netscape/7.02", "5", "5.0",
					"NSGECKO7_Netscape gecko 7", "MAC_Mac  " } };

	@Test
	public void browsersAndPlatformsOfRealUserAgents() {
		for (String[] agent : AGENTS) {
			// The third argument is only the failure message, so a failing row names its user
			// agent; expected ids are matched exactly, trailing spaces included.
			assertEquals(agent[3], extract.getBrowserId(agent[0], agent[1], agent[2]), agent[0]);
			// The second and fifth arguments are always empty strings here, so only the agent and
			// its two version fields vary between rows.
			assertEquals(agent[4], extract.getPlatformId(agent[0], "", agent[1], agent[2], ""), agent[0]);
		}
		// A non-numeric major version throws NumberFormatException rather than falling back to a
		// default.
		assertThrows(NumberFormatException.class, () -> extract.getBrowserMajorVer("four"));
	}

	@Test
	public void scriptsCarryUrlAndSiteEscaped() {
		String url = "http://site/a'b</script>";
		// getHandle returns a char array, so it is wrapped in a String for the contains checks.
		String handle = new String(extract.getHandle(url, "S'1", new char[0]));
		assertTrue(handle.contains("var _url='http://site/a\\'b\\u003c/script\\u003e.VisitorUpdate';"), handle);
		assertTrue(handle.contains("?request=S\\'1_PAGE_UPDATE&elapsedTime="), handle);
		String search = new String(extract.getSearchHandle2(url, "S'1", "", "http://back/\"", new char[0]));
		assertTrue(search.contains("var _url='http://site/a\\'b\\u003c/script\\u003e.VisitorUpdate';"), search);
		assertTrue(search.contains("var websiteId=escape('S\\'1');"), search);
		// A double quote in the back URL is escaped with a backslash inside the single-quoted
		// escape() call.
		assertTrue(search.contains("var parentReferrer=escape('http://back/\\\"');"), search);
		/* a blank back URL gives way to document.referrer; no debug alert */
		assertTrue(search.contains("((parentReferrer!=\"\")&&(parentReferrer!=\" \"))? parentReferrer : immediateReferrer"), search);
		// The generated search script must contain no alert( call.
		assertFalse(search.contains("alert("), search);
		assertFalse(handle.contains("</script>") || search.contains("</script>"));
	}

	@Test
	public void submitFieldsEscapeTheRequestsValues() {
		// The proxy answers every call by its first argument: "platform" gives markup-breaking
		// text, "websiteId" gives S1, and any other name gives null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "platform".equals(args[0]) ? "Win32\"><script>" : "websiteId".equals(args[0]) ? "S1" : null);
		String fields = new String(extract.getSearchOnLoadSubmitFields(request, new char[0]));
		// The quote and the angle brackets become &quot;, &gt; and &lt;; the two spaces before
		// value are part of the expected text.
		assertTrue(fields.contains("name=\"platform\"  value=\"Win32&quot;&gt;&lt;script&gt;\""), fields);
		assertTrue(fields.contains("name=\"websiteId\"  value=\"S1\""), fields);
		// A parameter the request lacks is written as the text "null".
		assertTrue(fields.contains("name=\"appVersion\"  value=\"null\""), fields);
	}

	@Test
	public void referrerAndAddresses() {
		assertEquals("google", extract.getReferrer("http://www.google.com/search?q=hotels"));
		String google = "http://www.google.com/search?q=hotels+orlando&hl=en";
		// The phrase is the q value, cut at the next & and with its plus sign kept.
		assertEquals("hotels+orlando", extract.getSearchPhrase(google, google));
		assertEquals("hotels", extract.getSearchPhrase("http://www.hotbot.com/?MT=hotels", "http://www.hotbot.com/?MT=hotels"));
		assertEquals("NONE", extract.getSearchPhrase("http://google.com/search?q=hotels", "http://google.com/search?q=hotels"));
		assertEquals("127.0.0.1", extract.getIPAddress("http://localhost/"));
		assertEquals("localhost", extract.getHostName("http://localhost/"));
		// The .invalid domain is reserved and never resolves, so a failed lookup must give an
		// empty string rather than throw.
		assertEquals("", extract.getIPAddress("http://no-such-host.invalid/"));
		assertEquals("", extract.getHostName("http://no-such-host.invalid/"));
	}

	@Test
	public void visitorProcedures() throws Exception {
		Connection con = new OracleDataSource().getConnection();
		String id = extract.createNewVisitor(con, "TRACK", "0", "visitor data");
		assertTrue(id.matches("\\d+"), id);
		assertEquals(id, extract.updateVisitor(con, "TRACK", id, "more visitor data"));
		// An unknown visitor id such as -1 gives "ERR" instead of an id.
		assertEquals("ERR", extract.updateVisitor(con, "TRACK", "-1", "unknown visitor"));
		assertEquals(id, extract.getNewSessionId(con, "TRACK"));
		String aspId = extract.getASPVisitorId(con, "TRACK", "http://site/");
		assertTrue(aspId.matches("\\d+"), aspId);
		// The ASP visitor id is numeric but must differ from the visitor id created above.
		assertNotEquals(id, aspId);
		// This call takes no connection and runs inside WebApp.inWebApp; on success it returns the
		// visitor id.
		assertEquals(id, WebApp.inWebApp(() -> extract.updateReservationInfoSession("TRACK", id, "reservation")));
		// For an unknown visitor the method returns "FAILED ** " plus the SQLException's text
		// instead of throwing.
		assertEquals("FAILED ** java.sql.SQLException: ORA-01403: no data found",
				WebApp.inWebApp(() -> new VisitorInfoExtract().updateReservationInfoSession("TRACK", "-1", "reservation")));
	}
}
