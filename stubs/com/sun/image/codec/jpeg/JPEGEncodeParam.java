/* Stand-in for the com.sun.image.codec.jpeg codec, removed after JDK 6:
 * the quality of an encoding, on ThumbNailCreator's 0 to 100 scale. */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 75;

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
