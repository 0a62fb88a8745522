package solroria.common.images;

import java.io.File;

/* Generates Resized Images
 * @see ThumbNailCreator       */
class ImageResizer {

    private ThumbNailCreator thumbCreator = null;
    private int format = 0;
    private String ext = ".jpg";

    /* Usage java ImageResizer C:\\MyImages\\ C:\\MyImagesNew\\ 100 100 1
     */
    public static void main(String[] args) {
	/* MyImages is the original images location                 */
	/* MyImagesNew is the thumb nails for MyImages              */
	/* Eg. If C:\MyImages has File1.jpg                         */
	/* Then its thumb nail C:\MyImagesNew\File1.jpg is created  */
	/* of same name with height & widht 100 X 100               */
	if (args.length < 5) {
	    System.out.println(" Usage java ImageResizer <Source File Path>  <Dest. File Path> <width> <height> <image format 1-JPEG , 2-GIF> \r\n"
		    + " e.g. java ImageResizer C:\\MyImages\\ C:\\MyImagesNew\\ 100 100 1");
	    System.exit(0);
	}
	try {
	    // args[4] is the 1/2 code taken by the constructor, not a ThumbNailCreator constant.
	    new ImageResizer(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
	    System.out.println("Images resized Sucessfuly !");
	    System.exit(0);
	} catch (Exception e) {
	    System.out.println("Error while creating Images " + e.toString());
	}
    }

    /** Constructor
     * @param srcPath    Source File Path or Source Directory Path
     * @param destPath   Destination File Path or Destination Directory Path
     * @param width      Width for New Image
     * @param height     Height for New Image
     * @param imageFormat Format of the new Image
     * @exception Exception
     */
    public ImageResizer(String srcPath, String destPath, int width, int height, int imageFormat) throws Exception {
	thumbCreator = new ThumbNailCreator();

	/* Get list of files in srcPath */
	String[] files = getFiles(srcPath);
	int length = files.length;

	/* Form the source and Destination Path */
	String[] srcPaths = new String[length];
	String[] destPaths = new String[length];

	for(int i=0;i<length;i++) {
	    // Names are appended directly, so both paths must end with a separator, e.g.
	    // "C:\\MyImages\\" + "File1.jpg".
	    srcPaths[i]  = srcPath + files[i];
	    destPaths[i] = destPath + files[i];
	}

	// Maps the caller's codes 1 and 2 onto ThumbNailCreator's 0 and 1. Any other code throws after
	// the file list is built but before any file is written.
	if (imageFormat == 1) {
	    format = ThumbNailCreator.JPEGFormat;
	    ext = ".jpg";
	} else if (imageFormat == 2) {
	    format = ThumbNailCreator.GIFFormat;
	    ext = ".gif";
	} else {
	    throw new Exception("Invalid Image Format");
	}

	/* Resize the Images */
	createNewImages(srcPaths, destPaths, width, height);
    }

    /** Gets all the files from the directory .
     * srcPath Directory Path
     * return String List containing file names
     */
    public String[] getFiles(String srcPath) throws Exception {
	File directory = new File(srcPath);
	if (directory.isDirectory()) {
	    // Only regular files are listed, so subdirectories are skipped; the order of names is
	    // unspecified.
	    return directory.list((dir, name) -> new File(dir, name).isFile());
	} else {
	    throw new Exception("Invalid Source File Path !");
	}
    }

    /** Creates the resized Images
     * srcPaths  Source File Paths
     * destPaths Destination File Paths
     * width     Width for New Image
     * height    Height for New Image
     * exception Exception
     */
    public void createNewImages(String[] srcPaths, String[] destPaths, int width, int height) throws Exception {
	int length = srcPaths.length;
	for(int i=0;i<length;i++) {
	    /* the file name's extension, where it has one, gives way to ext */
	    int dot = destPaths[i].lastIndexOf(".");
	    // For example, "/new/a.png" with ext ".gif" becomes "/new/a.gif". A dot before the last
	    // separator, as in "/my.dir/a", is ignored, giving "/my.dir/a.gif".
	    String destPath = (dot > destPaths[i].lastIndexOf(File.separatorChar) ? destPaths[i].substring(0,dot) : destPaths[i])+ext;
	    System.out.print("Resizing File : "+srcPaths[i]);
	    System.out.println("  -- > To : "+destPath);

	    // One creator is reused for every file, so all settings are set again before each
	    // createThumbNail.
	    thumbCreator.setFormat(format);
	    thumbCreator.setSize(width, height);
	    thumbCreator.setQuality(100);
	    thumbCreator.setFileNames(srcPaths[i], destPath);
	    // An exception on one file stops the loop; files already written remain.
	    thumbCreator.createThumbNail();
	}
    }
}
