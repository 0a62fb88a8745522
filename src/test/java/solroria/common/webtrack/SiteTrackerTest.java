/*
 * Drives the tracking servlet, the whois handler, the search page and the script servlet through
 * the running web app. It also checks that whois lookups close their connections.
 */
package solroria.common.webtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import solroria.common.WebApp;

public class SiteTrackerTest {

	private static final String TRACKER = "/servlets/solroria.common.webtrack.SiteTracker";

	/* Connections to a whois server (port 43) that it closed and this side left open */
	private static long unclosedWhoisSockets() throws Exception {
		long count = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			// In the kernel's table ports are hex, so 002B is port 43, and state 08 is CLOSE_WAIT:
			// the peer closed and this side has not.
			count += Files.readAllLines(Path.of(table)).stream().filter(line -> line.matches("\\s*\\d+: \\w+:\\w+ \\w+:002B 08 .*")).count();
		}
		return count;
	}

	@Test
	public void analyseVisitorWritesTheFormToTheTrackerUrl() throws Exception {
		// The code decodes to "<b>DEMO, so the form must show it escaped.
		String page = WebApp.get(TRACKER + "?request=analyseVisitor&visitorType=Affiliate&affiliateCode=%22%3Cb%3EDEMO");
		// The form posts back to the same servlet path.
		assertTrue(page.contains("<Form name=form1 action=\"" + TRACKER + "\" method=post>"), page);
		assertTrue(page.contains("name=\"visitorType\"  value=\"Affiliate\""), page);
		assertTrue(page.contains("name=\"affiliateCode\"  value=\"&quot;&lt;b&gt;DEMO\""), page);
	}

	@Test
	public void analyseVisitorOfAnotherTypeIsNoAffiliate() throws Exception {
		String page = WebApp.get(TRACKER + "?request=analyseVisitor&visitorType=Direct&affiliateCode=DEMO");
		assertTrue(page.contains("name=\"affiliateCode\"  value=\"NotanAffiliate\""), page);
	}

	@Test
	public void saveVisitorInfoLocatesTheReferrer() throws Exception {
		// The referrer is the web app's own URL, so its host is localhost and the whois answer is
		// for the 127 range.
		String page = WebApp.post(TRACKER, "request=saveVisitorInfo&urlReferrer=" + WebApp.url() + "/search&userAgent=Mozilla%2F4.0");
		assertTrue(page.contains("Url : </Td><Td> " + WebApp.url() + "/search</Td>"), page);
		assertTrue(page.contains("<Td> localhost : 127.0.0.1</Td>"), page);
		assertTrue(page.contains("NetRange:       127.0.0.0 - 127.255.255.255Country:        US"), page);
		// The user agent is printed lower-case.
		assertTrue(page.contains("Agent : </Td><Td> mozilla/4.0</Td>"), page);
		// Each whois connection must be closed by this side after the answer, or it would stay in
		// CLOSE_WAIT.
		assertEquals(0, unclosedWhoisSockets());
	}

	/* Right after it starts, then with the whois stand-in busy (it answers one query at a time), then again */
	@Test
	public void whoisHandlerLooksUpTheRangeOrGivesNothingWhenLate() throws Exception {
		// Starts the whois server on port 43 before the handler connects to it.
		WebApp.url();
		whoisHandler handler = new whoisHandler(new JSPhandler());
		assertTrue(handler.whois("127.0.0.1").code.contains("NetRange:       127.0.0.0 - 127.255.255.255"));
		try (Socket busy = new Socket("localhost", 43)) {
			// The held socket keeps the server busy, and the handler must return null within five
			// seconds instead of waiting.
			assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> handler.whois("127.0.0.1")));
		}
		assertTrue(handler.whois("192.0.2.1").code.contains("TEST-NET-1"));
		assertEquals(0, unclosedWhoisSockets());
	}

	@Test
	public void saveVisitorInfoWithoutReferrerKeepsUnknown() throws Exception {
		String page = WebApp.post(TRACKER, "request=saveVisitorInfo");
		// With no referrer posted, both the URL and the host name stay "Unknown".
		assertTrue(page.contains("Url : </Td><Td> Unknown</Td>"), page);
		assertTrue(page.contains("Name : </Td><Td> Unknown</Td>"), page);
	}

	@Test
	public void searchPageEscapesThePhraseAndLinksTheAffiliate() throws Exception {
		String page = WebApp.get("/servlets/solroria.common.webtrack.TestSearchEngine?phrase=%3Cb%3Ehotels");
		// The phrase %3Cb%3Ehotels must come back escaped, not as a tag.
		assertTrue(page.contains("keyword : &lt;b&gt;hotels</B>"), page);
		assertTrue(page.contains("<A href=\"http://localhost/VisitorTracking/TestAffiliateSite.html\" >"), page);
		// The affiliate page must link back to the tracker's analyseVisitor request.
		assertTrue(WebApp.get("/VisitorTracking/TestAffiliateSite.html").contains(TRACKER + "?request=analyseVisitor"));
	}

	@Test
	public void visitorTrackerScript() throws Exception {
		assertEquals("alert('test external javascript');", WebApp.get("/servlets/solroria.common.js.VisitorTrackerJS").trim());
	}
}
