/*
 * Only "IE" gives the test marker text; "NS" gives an empty result.
 */
package solroria.common.js;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class BrowserDetectTest {

	@Test
	public void marksInternetExplorerOnly() {
		BrowserDetect detect = BrowserDetect.getInstance();
		assertEquals(" Test Browser IE ", new String(detect.getBrowserObject(new String[] { "IE" })));
		assertEquals("", new String(detect.getBrowserObject(new String[] { "NS" })));
	}
}
