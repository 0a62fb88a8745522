package solroria.common.images;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

/* Generates Resized Images
 * Format constants for JPEG, GIF, BMP, ART and TIFF; output is JPEG-encoded,
 * and BMP and ART produce no output      */
public class ThumbNailCreator {

    /**
     * These defaults, 70 x 70 at quality 50 in JPEG, apply only to an instance built without
     * arguments and never set.
     */
    private int width = 70;
    private int height = 70;
    private float quality = 50;
    private int format = JPEGFormat;
    private String srcFileName = "";
    private String destFileName = "";
    /**
     * These constants start at 0 and differ from the 1/2 codes taken by ImageResizer.
     */
    public static final int JPEGFormat = 0;
    public static final int GIFFormat = 1;
    public static final int BMPFormat = 2;
    public static final int ARTFormat = 3;
    public static final int TIFFFormat = 4;
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static ThumbNailCreator instance = null;

    protected ThumbNailCreator() {
    }

    /** Constructor
     * @param srcFileName  Source File Name
     * @param destFileName Destination File Name
     * @param width        Width for New Image
     * @param height 	   Height for New Image
     * @param format       Format of the new Image
     * @param quality      Quality of the new Image
     */
    protected ThumbNailCreator(String srcFileName, String destFileName, int width, int height, float quality, int format) {
	this.srcFileName = srcFileName;
	this.destFileName = destFileName;
	this.width = width;
	this.height = height;
	this.quality = quality;
	this.format = format;
    }

    /** Instance for ThumbNail Creator
     * @return ThumbNail Creator singleton instance
     */
    public static ThumbNailCreator getInstance() {
	if (instance == null) {
	    instance = new ThumbNailCreator();
	}
	return instance;
    }

    /** Instance for ThumbNail Creator
     * @param srcFileName  Source File Name
     * @param destFileName Destination File Name
     * @param width        Width for New Image
     * @param height 	   Height for New Image
     * @param imageFormat  Format of the new Image
     * @param quality      Quality of the new Image
     * @return ThumbNail Creator singleton instance
     */
    public static ThumbNailCreator getInstance(String srcFileName, String destFileName, int width, int height, float quality, int imageFormat) {
	// The arguments are used only when no instance exists yet. After that they are ignored, and
	// the setters must be used to change the settings.
	if (instance == null) {
	    instance = new ThumbNailCreator(srcFileName, destFileName, width, height, quality, imageFormat);
	}
	return instance;
    }

    /** Creates the resized Image
     * @param srcFileName  Source File Name
     * @param destFileName Destination File Name
     * @param width        Width for New Image
     * @param height 	   Height for New Image
     * @param imageFormat  Format of the new Image
     * @param quality      Quality of the new Image
     */
    public void createThumbNail(String srcFileName, String destFileName, int width, int height, float quality, int imageFormat) throws Exception {
	// The arguments are kept in the fields, so they remain the settings for later
	// createThumbNail() calls.
	this.srcFileName = srcFileName;
	this.destFileName = destFileName;
	this.width = width;
	this.height = height;
	this.quality = quality;
	this.format = imageFormat;
	// A format outside 0 to 4 writes nothing and throws nothing.
	if (format == JPEGFormat) {
	    createJPEGThumbnailImage();
	} else if (format == GIFFormat) {
	    createGIFThumbnailImage();
	} else if (format == BMPFormat) {
	    createBMPThumbnailImage();
	} else if (format == ARTFormat) {
	    createARTThumbnailImage();
	} else if (format == TIFFFormat) {
	    createTIFFThumbnailImage();
	}
    }

    /** Creates the resized Image
     */
    public void createThumbNail() throws Exception {
	// Dispatches on the stored fields, which the setters or the constructor must have filled
	// first.
	if (format == JPEGFormat) {
	    createJPEGThumbnailImage();
	} else if (format == GIFFormat) {
	    createGIFThumbnailImage();
	} else if (format == BMPFormat) {
	    createBMPThumbnailImage();
	} else if (format == ARTFormat) {
	    createARTThumbnailImage();
	} else if (format == TIFFFormat) {
	    createTIFFThumbnailImage();
	}
    }

    /** Creates  JPEG Thumb nail of the image
     */
    private void createJPEGThumbnailImage() throws Exception {
	// Toolkit loads asynchronously and may hand back a cached Image for a file name it has seen
	// before.
	Image srcImage = Toolkit.getDefaultToolkit().getImage(srcFileName);

	// waitForID blocks until loading ends, whether it succeeds or fails. Without it drawImage
	// could draw a partly loaded image. The Frame needs AWT, so in a headless JVM this throws
	// HeadlessException.
	MediaTracker tracker = new MediaTracker(new Frame());
	tracker.addImage(srcImage, 0);
	tracker.waitForID(0);

	// TYPE_INT_RGB has no alpha, so transparent source pixels come out black. A width or height of
	// zero or less throws IllegalArgumentException.
	BufferedImage thumbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g2 = thumbImage.createGraphics();
	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	// Scales to exactly width x height without keeping the aspect ratio. For example, 400 x 200
	// into 100 x 100 shrinks 4 times horizontally and 2 times vertically.
	g2.drawImage(srcImage, 0, 0, width, height, null);

	// An existing destination file is overwritten.
	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFileName));
	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
	param.setQuality(Math.max(0, Math.min(quality, 100)), false);
	encoder.setJPEGEncodeParam(param);
	encoder.encode(thumbImage);
	srcImage.flush();
	srcImage = null;
	encoder = null;
	param = null;
	out.flush();
	out.close();
	tracker.removeImage(srcImage, 0);
	thumbImage.flush();
    }

    /** Creates  GIF Thumb nail of the image (JPEG-encoded)
     */
    private void createGIFThumbnailImage() throws Exception {
	// Despite the name, the output is JPEG data, whatever extension the destination carries.
	Image srcImage = Toolkit.getDefaultToolkit().getImage(srcFileName);

	MediaTracker tracker = new MediaTracker(new Frame());
	tracker.addImage(srcImage, 0);
	tracker.waitForID(0);

	BufferedImage thumbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g2 = thumbImage.createGraphics();
	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	g2.drawImage(srcImage, 0, 0, width, height, null);

	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFileName));
	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
	param.setQuality(Math.max(0, Math.min(quality, 100)), false);
	encoder.setJPEGEncodeParam(param);
	encoder.encode(thumbImage);
	srcImage.flush();
	srcImage = null;
	encoder = null;
	param = null;
	out.flush();
	out.close();
	tracker.removeImage(srcImage, 0);
	thumbImage.flush();
    }

    /** BMP Thumb nails are not created
     */
    private void createBMPThumbnailImage() {
    }

    /** ART Thumb nails are not created
     */
    private void createARTThumbnailImage() {
    }

    /** Creates  TIFF Thumb nail of the image (JPEG-encoded)
     */
    private void createTIFFThumbnailImage() throws Exception {
	// Like the other formats, the source is read through Toolkit and the result is written as
	// JPEG.
	Image srcImage = Toolkit.getDefaultToolkit().getImage(srcFileName);

	MediaTracker tracker = new MediaTracker(new Frame());
	tracker.addImage(srcImage, 0);
	tracker.waitForID(0);

	BufferedImage thumbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g2 = thumbImage.createGraphics();
	// Bicubic here, where the other paths use bilinear interpolation.
	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	g2.drawImage(srcImage, 0, 0, width, height, null);

	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFileName));
	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
	param.setQuality(Math.max(0, Math.min(quality, 100)), false);
	encoder.setJPEGEncodeParam(param);
	encoder.encode(thumbImage);
	srcImage.flush();
	srcImage = null;
	encoder = null;
	param = null;
	out.flush();
	out.close();
	tracker.removeImage(srcImage, 0);
	thumbImage.flush();
    }

    /** sets Thumb nail size
     * @param width Width of the new Image
     * @param height Height of the new Image
     */
    public void setSize(int width, int height) throws Exception {
	// No checks are made; a size of zero or less fails only when the BufferedImage is created.
	this.width = width;
	this.height = height;
    }

    /** sets Thumb nail format
     * @param imageFormat Format of the new Image
     */
    public void setFormat(int imageFormat) throws Exception {
	this.format = imageFormat;
    }

    /** sets Thumb nail quality
     * @param quality Quality of the new Image
     */
    public void setQuality(int quality) throws Exception {
	// The int is widened into the float field.
	this.quality = quality;
    }

    /** sets  source Name and target Name for creating thumb nails
     * @param srcFileName Source File Name
     * @param destFileName Destination File Name
     */
    public void setFileNames(String srcFileName, String destFileName) throws Exception {
	this.srcFileName = srcFileName;
	this.destFileName = destFileName;
    }


    /** Creates  JPEG Thumb nail of the image
     * @param srcFileName Source File Name
     * @param destFileName Destination File Name
     * @param checkSize When true, the source image's own size is used
     */
    public void createThumbNail(String srcFileName, String destFileName, boolean checkSize) throws Exception {
	// This overload ignores the format field and always writes JPEG, using the stored quality.
	Image srcImage = Toolkit.getDefaultToolkit().getImage(srcFileName);

	MediaTracker tracker = new MediaTracker(new Frame());
	tracker.addImage(srcImage, 0);
	tracker.waitForID(0);

	// The source size overwrites the stored width and height, so later calls keep it. If loading
	// failed, getWidth returns -1 and the BufferedImage constructor throws.
	if (checkSize) {
	    width = srcImage.getWidth(null);
	    height = srcImage.getHeight(null);
	}

	BufferedImage thumbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g2 = thumbImage.createGraphics();
	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	// With checkSize the image is copied 1:1 and only re-encoded.
	g2.drawImage(srcImage, 0, 0, width, height, null);

	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFileName));
	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
	param.setQuality(Math.max(0, Math.min(quality, 100)), false);
	encoder.setJPEGEncodeParam(param);
	encoder.encode(thumbImage);
	srcImage.flush();
	srcImage = null;
	encoder = null;
	param = null;
	out.flush();
	out.close();
	tracker.removeImage(srcImage, 0);
	thumbImage.flush();
    }
}
