/*
 * Appends entries to a dated log file through two static buffered streams: fos for error entries
 * and fos2 for access entries. Both streams point to the same path, built with identical code by
 * initFile and initFile2. getInstance must run before each write, because each write closes its
 * stream and sets it to null after a single entry.
 */
package solroria.common.logWriters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	private static LogWriter logWriter = null;

		
	private static BufferedOutputStream fos = null;
	private static BufferedOutputStream fos2 = null;

	private static SimpleDateFormat sdf = null;
	//Main Constructor
	protected LogWriter() throws Exception
	{
		
	}
	protected LogWriter(String _fileName, String _Path) throws Exception
	{
		
	}	
	
	
		

	/**
	 * Constructs the instance only once, but reopens both streams on every call. A later call with
	 * a different name replaces a stream that is still open only when the new path does not exist
	 * yet.
	 */
	public static LogWriter getInstance(String _fileName, String _Path) throws Exception
	{
		if(logWriter == null){
			logWriter = new LogWriter(_fileName, _Path);

		}
		 initFile(_fileName, _Path);	
		 initFile2(_fileName, _Path);					 					 
		
		return logWriter;
	}

	private static void initFile(String _fileName, String _Path) throws Exception 
	 {
	 	// The pattern puts the day before the month. For base name app, path logs, day 7 and month
	 	// 3, the path is logs\app<year>-07-03.log.
	 	sdf = new SimpleDateFormat("yyyy-dd-MM");
	 	Date date = new Date();
	 	String fileName=_fileName;
		StringBuffer path=new StringBuffer(); 
		path.append(_Path).append("\\").append(fileName).append(sdf.format(date)).append(".log");
		String filePath = path.toString();	
		 
		// An existing file with an open stream keeps that stream, which may point at another file.
		// An existing file with no stream gets a new one opened in append mode.
		if(checkFile(filePath))
		{
			if(fos==null)
			 {
				fos = new BufferedOutputStream( new FileOutputStream(filePath,true));
			 }
		}
		else
		{
		 // For a file that does not exist yet, the old stream is closed, and any failure
		 // (including a null stream) is ignored. The new file is then created and opened for
		 // append.
		 try
		 {
		     fos.close();
		 } catch(Exception e) {}
		 File newfile = new File(filePath);
		 newfile.createNewFile();
		 fos = new BufferedOutputStream(new FileOutputStream(filePath,true));	 
	 	
		}				 								
	 }
	 
	 private static boolean checkFile(String _filePath) throws Exception
	 {
	 	File headFile = new File(_filePath); 	
		if(headFile.exists())
		 return true;
		else									
		return false;
	 }

	 /**
	  * Fields are separated by form-feed characters, and the entry ends with CR LF. The stream is
	  * closed and nulled after this one write, so another getInstance call must come before the
	  * next entry; otherwise fos is null and a NullPointerException follows.
	  */
	 public static void writeError(String _appName, String _exceptionType, String _exception) throws Exception
	 {
		 DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss"); 
		 String LogEntry = _appName + "\f"+df.format(new Date())+"\f"+_exceptionType+"\f"+_exception+"\r\n";
		fos.write(LogEntry.getBytes());
		fos.close();
		fos = null;

	 }


	/**
	 * Same steps as initFile, but for fos2, so both streams append to the same file.
	 */
	private static void initFile2(String _fileName, String _Path) throws Exception 
	{
		sdf = new SimpleDateFormat("yyyy-dd-MM");
		Date date = new Date();
		String fileName=_fileName;
		StringBuffer path=new StringBuffer(); 
		path.append(_Path).append("\\").append(fileName).append(sdf.format(date)).append(".log");
		String filePath = path.toString();	

		if(checkFile(filePath))
		{
			if(fos2==null)
			{
				fos2 = new BufferedOutputStream( new FileOutputStream(filePath,true));
			}
		}
		else
		{
			try
			{
				fos2.close();
			} catch(Exception e) {}
			File newfile = new File(filePath);
			newfile.createNewFile();
			fos2 = new BufferedOutputStream(new FileOutputStream(filePath,true));	 

		}				 								
	}



	/**
	 * The entry is just _message plus CR LF. Like writeError, this closes fos2 and nulls it
	 * afterwards.
	 */
	public static void writeAccess(String _appName, String _type, String _message) throws Exception
	{
		String LogEntry = _message +"\r\n";
		fos2.write(LogEntry.getBytes());
		fos2.close();
		fos2 = null;

	}

}
