/*
 * Loads key=value text from a stream into each property class and reads keys back, with null for a
 * key the text lacks.
 */
package solroria.common.Property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

public class PropertyTest {

	private static ByteArrayInputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void displayPropertyAnswersTheKeysOfItsStream() throws Exception {
		DisplayProperty display = new DisplayProperty();
		// The spaces around "=" in "label.city = City" reach neither the key nor the value.
		display.load(stream("title=Hotels\nlabel.city = City\n"));
		assertEquals("Hotels", display.getProperty("title"));
		assertEquals("City", display.getProperty("label.city"));
		assertNull(display.getProperty("missing"));
	}

	@Test
	public void systemPropertyAnswersTheKeysOfItsStream() throws Exception {
		SystemProperty system = new SystemProperty();
		system.load(stream("pool=solroriaBackOfficePool\n"));
		assertEquals("solroriaBackOfficePool", system.getProperty("pool"));
		assertNull(system.getProperty("missing"));
	}
}
