/*
 * Sends one SOAP request as an HTTP POST with a UTF-8 XML body and a SOAPAction header, then reads
 * the whole reply into memory as text; getResults gives null until a call succeeds.
 */
package obririx.webServices.Tourico;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* Posts a SOAP request to a web service and keeps the answer */
public class Client {

	private String results = null;

	public void callWebservice(String url, String soapAction, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", soapAction);

		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();

		// getInputStream throws IOException on an error status such as 500, so a SOAP fault leaves
		// results as it was.
		InputStream in = con.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			answer.write(buffer, 0, read);
		}
		in.close();
		con.disconnect();
		results = answer.toString("UTF-8");
	}

	public String getResults() {
		return results;
	}
}
