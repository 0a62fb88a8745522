/*
 * Supplies connections from the container DataSource bound at java:comp/env/jdbc/MySQLPOOL,
 * through one lazily created shared instance. Callers get a connection with getConnection and
 * release it with freeConnection, which closes it.
 */
package solroria.common.jdbc;

import java.sql.Connection;
import java.sql.Driver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SQLSERVERDBPoolManager {
	
	
	private static Driver sqlPOOLDriver=null;



	private static SQLSERVERDBPoolManager myManager = null;
	

	/**
	 * Prints a marker and then runs init, whose body is empty.
	 */
	protected SQLSERVERDBPoolManager() throws Exception
	{
		System.out.println("New Instance");
		init();
	}

	public static SQLSERVERDBPoolManager getInstance() throws Exception  
	{
		if(myManager == null)
		{
			myManager = new SQLSERVERDBPoolManager();
		} 
		return myManager;
	}


	/**
	 * A failed lookup or connect is printed to System.err and rethrown as a new Exception that
	 * holds only the original's toString text.
	 */
	public Connection getConnection() throws Exception 
	{
		Connection connection = null;
		try
		{
			Context initCtx=null;
			javax.sql.DataSource ds = null;
			initCtx = new InitialContext();			
			Context envContext  = (Context)initCtx.lookup("java:comp/env");
			ds = (DataSource)envContext.lookup("jdbc/MySQLPOOL");
			connection = ds.getConnection();																															
		}																																																																																																														
		catch(Exception e){ 
			 
			e.printStackTrace(System.err); 
			throw new Exception(e.toString()); }
	
		return connection;
	}
	
	public void freeConnection(Connection _ConID) throws Exception
	{
		_ConID.close();
	}
	

	public void init() throws Exception 
	{
	
	}	
	
	
	
}
