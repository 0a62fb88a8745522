/* Stand-in for the com.sun.image.codec.jpeg codec, removed after JDK 6:
 * its encoders hand on to javax.imageio's JPEG writer. */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
