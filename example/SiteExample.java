/* The README's example: library calls that a page of the site makes, and WebLogic's part
 * for CustomExtendedLogger. With the web app running, from the project's root:
 * java $FLAGS -cp target/classes example/SiteExample.java <file to upload> <folder to store it in> */
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import solroria.common.color.ColorPicker;
import solroria.common.logWriters.CustomExtendedLogger;
import solroria.common.net.http.upload.FileUploader;
import solroria.common.webtrack.VisitorInfoExtract;
import weblogic.servlet.logging.FormatStringBuffer;
import weblogic.servlet.logging.HttpAccountingInfo;

public class SiteExample {

	public static void main(String[] args) throws Exception {
		String agent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
		VisitorInfoExtract extract = new VisitorInfoExtract();
		System.out.println("Browser: " + extract.getBrowserId(agent, "4", "4.0") + "on " + extract.getPlatformId(agent, "", "4", "4.0", "Win32"));

		String page = new String(new ColorPicker().getColorWindow("/images/", null));
		int image = page.indexOf("<IMG");
		System.out.println("Colour picker: " + (page.split("<AREA ").length - 1) + " colours on " + page.substring(image, page.indexOf('>', image) + 1));

		FileUploader uploader = new FileUploader();
		uploader.setHost("http://localhost/servlets/solroria.common.net.http.upload.UploaderRetriever");
		uploader.setHostFileName(new File(args[0]).getName());
		uploader.setHostFileLocation(args[1]);
		uploader.setLocalFileName(args[0]);
		uploader.send();
		System.out.println("Upload: " + uploader.getResponse());

		/* WebLogic's part: the request's headers, and the buffer of the log line */
		final Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("referer", "http://localhost/servlets/solroria.common.webtrack.TestSearchEngine?phrase=hotels");
		FormatStringBuffer buffer = new FormatStringBuffer();
		new CustomExtendedLogger().logField(new HttpAccountingInfo() {
			public Enumeration getHeaderNames() {
				return headers.keys();
			}

			public String getHeader(String name) {
				return headers.get(name);
			}
		}, buffer);
		System.out.println("Log field: " + buffer);
	}
}
