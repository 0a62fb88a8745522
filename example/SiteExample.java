/* The README's example: library calls that a page of the site makes. With the web app
 * running, from the project's root:
 * java $FLAGS -cp target/classes example/SiteExample.java <file to upload> <folder to store it in> */
import java.io.File;

import solroria.common.net.http.upload.FileUploader;

public class SiteExample {

	public static void main(String[] args) throws Exception {
		FileUploader uploader = new FileUploader();
		uploader.setHost("http://localhost/servlets/solroria.common.net.http.upload.UploaderRetriever");
		uploader.setHostFileName(new File(args[0]).getName());
		uploader.setHostFileLocation(args[1]);
		uploader.setLocalFileName(args[0]);
		uploader.send();
		System.out.println("Upload: " + uploader.getResponse());
	}
}
