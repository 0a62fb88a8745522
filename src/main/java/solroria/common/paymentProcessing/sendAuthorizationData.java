/*
 * Sends a request body by HTTP POST and returns the server's reply as one string. The static block
 * registers the security providers and the protocol handler package before any instance exists.
 * The constructor then opens and configures a connection into static fields, and send writes to
 * that connection, reads the reply and closes it. Because the fields are static, every instance
 * uses the connection of the most recent construction. Failures are appended to a daily log file
 * and rethrown as a new Exception carrying the original exception's text.
 */
package solroria.common.paymentProcessing;

import com.sun.net.ssl.internal.ssl.Provider;
import com.sun.net.ssl.internal.www.protocol.https.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;

import sun.security.provider.Sun;

	class sendAuthorizationData{
	private static HttpURLConnection con = null;
	private static URL url = null;
	private static DataInputStream in = null;
	private static DataOutputStream wr = null;
	
	static{
		Security.addProvider(new Sun());
		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	}
	
	public sendAuthorizationData(String protocol, String host, int port, String file) throws Exception{
		// The URL is built with an explicit Handler, so the connection comes from that handler
		// class rather than from the JVM's default handler lookup.
		url = new URL(protocol, host, port, file, new Handler());
		con= (HttpURLConnection)url.openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
	}
	
	public synchronized String send(String data)throws Exception{
		String res="";
		String data_recv = "";
		try{
			System.out.println(data);
			con.connect(); 
			wr = new DataOutputStream(con.getOutputStream());					// output set to URL connection
			wr.writeBytes(data);												// send server the information with out form containers
			in=new DataInputStream(con.getInputStream());								// get the response from server
			// readLine strips line terminators, so a reply of the two lines "OK" and "123" comes
			// back as "OK123".
			while ( (data_recv= in.readLine()) != null ) { res += data_recv;}	// read all information into variable
			System.out.println(res);
			wr.close();
			in.close();
			con.disconnect();
		}catch(Exception err){
			try{
				// Any failure while logging is swallowed, so the caller always receives the
				// original error and never the logging one.
				logError(data, res, err.toString());
			}
			catch(Exception err2){}
			throw new Exception(err.toString());
		}
		return res;
	}
	
	private void logError(String req,String resp,String error)throws Exception{
		SimpleDateFormat sdf = new   SimpleDateFormat  ( "yyyy_MM_dd" );  
		Date mDate = new Date();
		File mFile = new File("D:\\WebLogs\\systemlogs\\paymentLog_"+sdf.format(mDate)+".log");
		if(!mFile.exists()) mFile.createNewFile();
		mFile=null;
		// The date in yyyy_MM_dd form gives one file per day. Append mode keeps earlier entries,
		// and because no newline is written, successive entries run together.
		FileOutputStream fst = new FileOutputStream("D:\\WebLogs\\systemlogs\\paymentLog_"+sdf.format(mDate)+".log",true);
		fst.write((req+"|"+resp+"|"+error).getBytes());
		fst.close();
		fst=null;
	}
	
}
