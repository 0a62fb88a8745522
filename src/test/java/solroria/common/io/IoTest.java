/*
 * Checks the class path property reader and the gzip stream's println.
 */
package solroria.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

public class IoTest {

	@Test
	public void propertyReaderReadsAClassPathResource() throws Exception {
		// Holds only while no earlier call in this JVM has loaded a file into the reader's static
		// state.
		assertNull(PropertyReader.getProperty("server.port"));
		PropertyReader.getInstance("/rads-test.properties");
		// The name is resolved on the class path, so the test resources must include
		// rads-test.properties.
		assertEquals("9090", PropertyReader.getProperty("server.port"));
		assertNull(PropertyReader.getProperty("missing"));
	}

	@Test
	public void gzipPrintlnWritesTheTextWithoutLineEnd() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZipOutputStream out = new GZipOutputStream(zipped);
		out.println("Demo Inn");
		out.println(", Orlando");
		out.close();
		// Decompressing the bytes gives both texts joined with no line end between them.
		assertEquals("Demo Inn, Orlando", new String(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())).readAllBytes()));
	}
}
