package solroria.common.io;

import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipOutputStream extends GZIPOutputStream {

	public GZipOutputStream(OutputStream os) throws Exception {
		super(os);
	}

	/**
	 * Writes the string's bytes to the compressed stream without a line terminator.
	 */
	public synchronized void println(String str) throws Exception {
		// getBytes uses the platform default charset, so the compressed bytes depend on the JVM's
		// encoding.
		super.write(str.getBytes());
	}

}
