package solroria.common.net.ftp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import sun.net.ftp.FtpClient;

public class FTPSocketClient	{

	/**
	 * Control connection that carries every command and reply line.
	 */
	private Socket cSocket = null;
	/**
	 * Data socket of the latest transfer; it is closed before the next transfer opens a new one.
	 */
	private Socket ss = null;
	private ServerSocket sSocket = null;
	private FtpClient fc = null;
	private PrintWriter out = null;
	private BufferedReader bfr = null;
	private InetAddress pasvAddress = null;
	/**
	 * Last reply line read from the control connection, or null if the server closed it.
	 */
	private String response = null;
	/**
	 * Data port taken from the last passive reply, together with pasvAddress.
	 */
	private int pasvPort = 0;
	
	public FTPSocketClient(String server, int port, String username, String password) throws Exception 
	{
		cSocket = new Socket(server,port);
		// Binds fixed local port 9999; the 5000 ms timeout applies to accept calls on this
		// listener.
		sSocket = new ServerSocket(9999);
		sSocket.setSoTimeout(5000);
		
		out = new PrintWriter(cSocket.getOutputStream());
		bfr = new BufferedReader(new InputStreamReader(cSocket.getInputStream()));		

		out.println("USER "+username);
		out.flush();
		
		
		out.println("PASS "+password);
		out.flush();
		
		out.println("site filetype=jes");
		out.flush();
		
		// Splits the listener port into the two PORT bytes: 9999 is 0x270F, giving high 39 and low
		// 15, which the server recombines as 39*256+15.
		int iPort = sSocket.getLocalPort();
		int iHigh = (iPort & 0xff00) >> 8;
		int iLow = iPort & 0x00ff;
		
		
		
		System.out.println(iHigh);
		System.out.println(iLow);
		
		String PortCMD = "PORT "+(cSocket.getLocalAddress().getHostAddress()).replace('.',',')+","+iHigh+","+iLow;
		System.out.println(PortCMD);
		out.println(PortCMD);
		out.flush();
		
	}

	public static void main(String[] args)  {
		
		
		try {
			
			// Connects to the host in system property ftp.server, or to the default address, and
			// then stops.
			new FTPSocketClient(System.getProperty("ftp.server", "203.0.113.10"), 21, "upload","PASSWORD");
					
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}


	
	}
	
	
	public InputStream list() throws Exception {
		
		out.println("TYPE I");
		out.flush();

		response = bfr.readLine();

		out.println("PASV");
		out.flush();

		boolean back = true;
		int count =0;
		String addr = "";
		
		// Reads reply lines until one parses as a passive reply. Lines that getAddress rejects are
		// skipped and counted, including a null line, which makes it throw NullPointerException.
		// After 100 misses, the next line read raises the timeout whatever its content.
		while (back) {
			try {
				addr = bfr.readLine();
				System.out.println(addr);
				if (count == 100) throw new Exception("Socket connection timed out");
				getAddress(addr);
				back = false;
			}
			catch (Exception e) {
				// after 100 lines with no passive reply, the timeout leaves the loop
				if (count == 100) throw e;
				back = true;
				count++;
				continue;
			}
		}
		System.out.println(pasvAddress.getHostAddress());
		System.out.println(pasvPort);
		
		// REST 0 sets the restart offset to the start of the file, and its reply is consumed so
		// the next read gets the transfer reply.
		out.println("REST "+0);
		out.flush();

		response = bfr.readLine();
		System.out.println(response);
		
		out.println("LIST");
		out.flush();
		
		// The returned stream belongs to ss, so it stays usable only until the next transfer
		// closes ss or the caller closes it.
		if (ss != null) ss.close();
		
		ss = new Socket(pasvAddress, pasvPort);
		InputStream is = ss.getInputStream();
		
		// Reads one line, normally the reply that the transfer is starting. The completion reply
		// is not read here, so it is still queued when the next command's reply is read.
		response = bfr.readLine();
		System.out.println(response);

		return (is);
	}
	
	/**
	 * Same sequence as list but with RETR; the caller reads the file's bytes from the returned
	 * stream.
	 */
	public InputStream get(String filename) throws Exception {
		
		out.println("TYPE I");
		out.flush();

		response = bfr.readLine();
		System.out.println(response);

		out.println("PASV");
		out.flush();

		boolean back = true;
		int count =0;
		String addr = "";
		
		while (back) {
			try {
				addr = bfr.readLine();
				if (count == 100) throw new Exception("Socket connection timed out");
				System.out.println(addr);
				getAddress(addr);
				back = false;
			}
			catch (Exception e) {
				// after 100 lines with no passive reply, the timeout leaves the loop
				if (count == 100) throw e;
				back = true;
				count++;
				continue;
			}
		}
		System.out.println(pasvAddress.getHostAddress());
		System.out.println(pasvPort);
		
		out.println("REST "+0);
		out.flush();

		response = bfr.readLine();
		System.out.println(response);
		
		out.println("RETR "+filename);
		out.flush();
		
		if (ss != null) ss.close();
		
		ss = new Socket(pasvAddress, pasvPort);
		InputStream is = ss.getInputStream();
		
		response = bfr.readLine();
		System.out.println(response);

		return (is);
	}

	public void put(String filename, InputStream is, int buffer) throws Exception {
		
		System.out.println("Uploading File");
		out.println("TYPE I");
		out.flush();

		response = bfr.readLine();
		System.out.println(response);

		out.println("PASV");
		out.flush();

		boolean back = true;
		int count =0;
		String addr = "";
		
		// No line limit applies here: any number of unparsable lines are skipped, and only a null
		// line stops the loop.
		while (back) {
			try {
				addr = bfr.readLine();
				if (addr == null) throw new Exception("Socket connection timed out");
				System.out.println(addr);
				getAddress(addr);
				back = false;
			}
			catch (Exception e) {
				// a closed connection leaves the loop
				if (addr == null) throw e;
				back = true;
				count++;
				continue;
			}
			
		}
		System.out.println(addr);
		
		out.println("REST "+0);
		out.flush();

		response = bfr.readLine();
		System.out.println(response);
		
		out.println("STOR "+filename);
		out.flush();
		
		if (ss != null) ss.close();
		
						
		ss = new Socket(pasvAddress, pasvPort);
		OutputStream os = ss.getOutputStream();
		
		

		response = bfr.readLine();
		System.out.println(response);
		
		// Holds buffer+1 bytes, and each read asks for up to that many, so buffer 1024 moves at
		// most 1025 bytes per write.
		byte is2 [] = new byte[buffer+1];

		int read;
		while ((read = is.read(is2,0,buffer+1)) != -1) {

			os.write(is2,0,read);
		}
		// Closing the data connection marks the end of the uploaded file; the server then sends
		// the completion reply read below.
		os.close();
		
		

		response = bfr.readLine();
		System.out.println(response);
		
		


	}
	

	public void put(String filename, String filecontents) throws Exception {
		
		out.println("TYPE I");
		out.flush();

		response = bfr.readLine();
		System.out.println(response);

		out.println("PASV");
		out.flush();

		boolean back = true;
		int count =0;
		String addr = "";
		
		while (back) {
			try {
				addr = bfr.readLine();
				if (count == 100) throw new Exception("Socket connection timed out");
				System.out.println(addr);
				getAddress(addr);
				back = false;
			}
			catch (Exception e) {
				// after 100 lines with no passive reply, the timeout leaves the loop
				if (count == 100) throw e;
				back = true;
				count++;
				continue;
			}
		}
		System.out.println(addr);
		
		out.println("REST "+0);
		out.flush();

		response = bfr.readLine();
		System.out.println(response);
		
		out.println("STOR "+filename);
		out.flush();
		
		if (ss != null) ss.close();
		
		ss = new Socket(pasvAddress, pasvPort);
		OutputStream os = ss.getOutputStream();
		
		

		response = bfr.readLine();
		System.out.println(response);
		
			// Sends the string encoded in the platform default charset, in one write.
			os.write(filecontents.getBytes(),0,filecontents.getBytes().length);
		os.close();
		
		

		response = bfr.readLine();
		System.out.println(response);

	}
	
	/**
	 * Sends CWD and reads one reply line, throwing only when that line is null because the
	 * connection closed. The reply code is not checked, so a refused change also returns normally.
	 */
	public void cd(String directory) throws Exception {
		
		out.println("CWD "+directory);
		out.flush();
		
		response = bfr.readLine();
		if (response == null) throw new Exception("Remote Command could not be executed");
		System.out.println(response);

	}
	

	/**
	 * Same pattern as cd, with MKD.
	 */
	public void md(String directory) throws Exception {
		
		out.println("MKD "+directory);
		out.flush();
		
		response = bfr.readLine();
		if (response == null) throw new Exception("Remote Command could not be executed");
		System.out.println(response);

	}

	public void cdup() throws Exception {
		
		out.println("CDUP ");
		out.flush();
		
		response = bfr.readLine();
		if (response == null) throw new Exception("Remote Command could not be executed");
		System.out.println(response);

	}
	
	/**
	 * RNFR must come before RNTO, each followed by reading its own reply. RNTO is sent even when
	 * the RNFR reply reports failure.
	 */
	public void rename(String from, String to) throws Exception {
		
		out.println("RNFR "+from);
		out.flush();
		
		response = bfr.readLine();
		if (response == null) throw new Exception("Remote Command could not be executed");
		System.out.println(response);

		out.println("RNTO "+to);
		out.flush();
		
		response = bfr.readLine();
		if (response == null) throw new Exception("Remote Command could not be executed");
		System.out.println(response);

	}
	/**
	 * Sends QUIT and reads its reply, then closes the writer, the reader, the control socket and
	 * the listener. The data socket ss is not closed here.
	 */
	public void closeServer() throws Exception {
		
		out.println("QUIT");
		out.flush();
		
		response = bfr.readLine();
		System.out.println(response);
		
		out.close();
		bfr.close();
		cSocket.close();
		sSocket.close();
	}
	
	//in: (X,X,X,X,X,X) parse and return the ip,ports of the pasv-commands' return value
	public void getAddress(String xStr) throws Exception
	{
		int fpos,spos;
		String tStr;
		// A line without ')' makes substring throw, fewer than six numbers make nextToken throw,
		// and a non-numeric port fails parseInt. The read loops rely on these exceptions to skip
		// lines that are not passive replies.
		fpos=xStr.indexOf('(');
		spos=xStr.indexOf(')');
		// For the reply 227 Entering Passive Mode (192,0,2,7,195,80), this takes 192,0,2,7,195,80.
		tStr=xStr.substring(fpos+1,spos); // XXX,XX,XX,XX,XX ...
		StringTokenizer tokenz = new StringTokenizer(tStr,",");
		//ip: take the first 4 'words - no port - P)
		String tStrIP = tokenz.nextToken()+"."+
						tokenz.nextToken()+"."+
						tokenz.nextToken()+"."+
						tokenz.nextToken();
		pasvAddress = InetAddress.getByName(tStrIP);
		// The port is high*256+low: 195<<8 is 49920, plus 80 gives 50000.
		pasvPort = Integer.parseInt(tokenz.nextToken())<<8;
		pasvPort += Integer.parseInt(tokenz.nextToken());					 
	}

	/**
	 * Returns null before anything has been read, or after the server closed the connection.
	 */
	public String getResponseString()
	{
		return response;
	}
	}
