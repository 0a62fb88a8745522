/*
 * Thin FtpClient subclass that adds constructors taking no arguments, a host, or a host and port,
 * plus a public issueCommand. setMode(true) sends PASV and returns the server's reply code;
 * setMode(false) sends nothing and returns 0.
 */
package solroria.common.net.ftp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import sun.net.ftp.FtpClient;

public class FTPClient extends FtpClient
{
	
	URL ftpUrl=null;
	URLConnection ftpConnection=null;
	private String host = null;
	private int port = 21;
  	public FTPClient() throws Exception
  	{
  		super();
  		
  	}


    public FTPClient(String host) throws Exception
	{
		super(host);
	}
	
	public FTPClient(String host, int port) throws Exception
	{
		super(host,port);

	}


	public int setMode(boolean active) throws Exception
	{
		
		int code = 0;
		if(active)
		{
			code = super.issueCommand("PASV");
		}
		return code;

	}
	
	/* 
	 * @see sun.net.ftp.FtpClient#issueCommand(java.lang.String)
	 */
	public int issueCommand(String cmd)
		throws IOException {
		return super.issueCommand(cmd);
	}

}
