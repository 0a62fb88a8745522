/*
 * Checks that the file log writer appends entries to one file per day, and that the custom access
 * log field writes the Referer header.
 */
package solroria.common.logWriters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import weblogic.servlet.logging.FormatStringBuffer;
import weblogic.servlet.logging.HttpAccountingInfo;

public class LogWritersTest {

	@TempDir
	File dir;

	@Test
	public void logWriterKeepsEveryEntryOfTheDay() throws Exception {
		// getInstance is called before each write, and the file must still hold all three entries,
		// so a new instance appends instead of truncating.
		LogWriter.getInstance("site", dir + "/logs");
		LogWriter.writeError("booking", "SQLException", "first");
		LogWriter.getInstance("site", dir + "/logs");
		LogWriter.writeError("booking", "IOException", "second");
		LogWriter.getInstance("site", dir + "/logs");
		LogWriter.writeAccess("booking", "access", "third");
		/* folder and name joined with \ (Windows): on Linux one file name */
		File log = new File(dir, "logs\\site" + new SimpleDateFormat("yyyy-dd-MM").format(new Date()) + ".log");
		String[] entries = Files.readString(log.toPath()).split("\r\n");
		assertEquals(3, entries.length);
		// Error entries are fields separated by form feeds, starting with the name and ending with
		// the type and message.
		assertTrue(entries[0].startsWith("booking\f") && entries[0].endsWith("\fSQLException\ffirst"), entries[0]);
		assertTrue(entries[1].endsWith("\fIOException\fsecond"), entries[1]);
		// An access entry is the message alone.
		assertEquals("third", entries[2]);
	}

	private static String logField(Hashtable<String, String> headers) {
		FormatStringBuffer buffer = new FormatStringBuffer();
		// The object answers header names and values from the given table, so the test controls
		// which headers the logger sees.
		new CustomExtendedLogger().logField(new HttpAccountingInfo() {
			public Enumeration getHeaderNames() {
				return headers.keys();
			}

			public String getHeader(String name) {
				return headers.get(name);
			}
		}, buffer);
		return buffer.toString();
	}

	@Test
	public void customLoggerWritesTheReferer() {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("host", "localhost");
		// Without a Referer header the field is "-".
		assertEquals("-", logField(headers));
		headers.put("referer", "http://localhost/search");
		assertEquals("http://localhost/search", logField(headers));
		/* header names are case-insensitive */
		headers.remove("referer");
		headers.put("Referer", "http://localhost/hotels");
		assertEquals("http://localhost/hotels", logField(headers));
	}
}
