/*
 * Hands out JDBC connections from container-managed DataSources, found by JNDI under
 * java:comp/env, through one lazily created shared instance. getConnection builds the name from
 * the pool name it is given, while getResConnection and getBackConnection both look up the fixed
 * name jdbc/myoracle. Callers give each connection back through freeConnection, which closes it.
 */
package solroria.common.jdbc;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class PoolManager {
	
	private static PoolManager instance = null;
	private static Properties prop = null;

	

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static PoolManager getInstance()  {
		
		if  (instance == null) {
			instance = new PoolManager();
		}
		return instance;
	}


	/**
	 * Looks up the pool by name on every call, so for poolName "orders" the JNDI name is
	 * jdbc/orders. Any lookup or connect failure is printed to System.err and then rethrown as a
	 * plain Exception that carries only the original's toString text. The original cause and its
	 * stack trace are not chained.
	 */
	public Connection getConnection(String poolName) throws Exception 
	{
		Connection connection = null;
		try
		{
			Context initCtx=null;
			javax.sql.DataSource ds = null;
			initCtx = new InitialContext();			
			// Pool names are resolved relative to java:comp/env, the standard component
			// environment context.
			Context envContext  = (Context)initCtx.lookup("java:comp/env");
			ds = (DataSource)envContext.lookup("jdbc/"+poolName+"");
			connection = ds.getConnection();																										
		}																																																																																																														
		catch(Exception e){ 
			e.printStackTrace(System.err); 
			throw new Exception(e.toString()); }
	
		return connection;
	}
	
	/**
	 * Same lookup as getConnection, but with the fixed name jdbc/myoracle.
	 */
	public Connection getResConnection() throws Exception 
	{
		Connection connection = null;
		try
		{
			Context initCtx=null;
			javax.sql.DataSource ds = null;
			initCtx = new InitialContext();			
			Context envContext  = (Context)initCtx.lookup("java:comp/env");
			ds = (DataSource)envContext.lookup("jdbc/myoracle");
			connection = ds.getConnection();																										
		}																																																																																																														
		catch(Exception e){ 
			e.printStackTrace(System.err); 
			throw new Exception(e.toString()); }
	
		return connection;
	}
	
	/**
	 * Identical to getResConnection: it also resolves jdbc/myoracle, so both methods draw from the
	 * same pool.
	 */
	public Connection getBackConnection() throws Exception 
	{
		Connection connection = null;
		try
		{
			Context initCtx=null;
			javax.sql.DataSource ds = null;
			initCtx = new InitialContext();			
			Context envContext  = (Context)initCtx.lookup("java:comp/env");
			ds = (DataSource)envContext.lookup("jdbc/myoracle");
			connection = ds.getConnection();																										
		}																																																																																																														
		catch(Exception e){ 
			e.printStackTrace(System.err); 
			throw new Exception(e.toString()); }
	
		return connection;
	}




	protected PoolManager() 
	{

	}	
	
	
	/**
	 * Closes the connection it is given; a null argument throws NullPointerException.
	 */
	public void freeConnection(Connection _ConID) throws Exception
	{
		_ConID.close();
	}
	
	private void checkStatus(Connection _ConID) throws Exception {
		try 
		{
			_ConID.createStatement().executeQuery("SELECT * FROM ADRHotels.LKUP_HOTELS").next();
		}
		catch(Exception e) 
		{}
	}
	
	/**
	 * Appends the exception's stack trace and then a separator line to a fixed log file. The file
	 * is opened in append mode, so earlier entries stay.
	 */
	private void logWriter(Exception _e) throws Exception {
		FileOutputStream fos = new FileOutputStream("D:\\jakarta-tomcat-4.1.24\\logs\\PoolException.log", true);
    	PrintStream ps = new PrintStream(fos);
		_e.printStackTrace(ps);
		byte newLine[] = "==========================================\r\n".getBytes();
		fos.write(newLine);
		fos.close();						
	}


}
