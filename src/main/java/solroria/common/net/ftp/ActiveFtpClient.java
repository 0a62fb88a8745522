/*
 * FtpClient subclass that connects and logs in from its constructor and adds a put that copies a
 * local file to a remote name. main shows the order of use: connect, switch to binary, upload,
 * then closeServer.
 */
package solroria.common.net.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import sun.net.ftp.FtpClient;

class ActiveFtpClient extends FtpClient {

	public static void main(String[] args)  {
		
		try {
			
			ActiveFtpClient afc = new ActiveFtpClient("ftp.server.example",21,"ftpuser","PASSWORD");
			afc.binary();

			
			afc.put("C:\\NRBIID1.xml","TEST_NRBIID2.xml");
			afc.closeServer();

		} catch (Exception e)
		{
			System.out.println(e.toString());
		}

	}

	public ActiveFtpClient(String server, int port, String username, String password) throws Exception 
	{
		super(server,port);
		super.login(username,password);
		
	}
	
	/**
	 * Uploads a local file to the given remote file name, echoing its content to the console.
	 */
	public void put(String localFile,String remoteFile) throws Exception
	{
		File f = new File(localFile);
		FileInputStream lis = new FileInputStream(f);

		byte[] buffer = new byte[10240];
		OutputStream ros = super.put(remoteFile);
		
		int read;
		// Copies the file in chunks of up to 10240 bytes. Each chunk is printed as text in the
		// default charset before it is sent, and the remote stream is closed before the local one.
		while ((read = lis.read(buffer)) != -1)
		{
			System.out.println(new String(buffer, 0, read));
			ros.write(buffer, 0, read);
		}
		ros.close();
		lis.close();

	}
	
	
}
