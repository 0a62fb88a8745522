/* Stand-in for the com.sun.image.codec.jpeg codec, removed after JDK 6:
 * writes the image through javax.imageio's JPEG writer. */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

	private OutputStream dest;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream dest) {
		this.dest = dest;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Dividing by 100 means this stub's quality runs from 0 to 100, unlike the JDK codec,
		// whose setQuality takes 0.0 to 1.0.
		writeParam.setCompressionQuality(param.quality / 100);
		ImageOutputStream out = ImageIO.createImageOutputStream(dest);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), writeParam);
		out.flush();
		writer.dispose();
	}
}
