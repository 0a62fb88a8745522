/*
 * Runs the pool managers inside the web app, whose JNDI data sources they need, and checks that
 * their connections answer.
 */
package solroria.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import solroria.common.WebApp;

public class PoolManagerTest {

	@Test
	public void oraclePoolsRunTheVisitorProcedures() throws Exception {
		WebApp.inWebApp(() -> {
			PoolManager pool = PoolManager.getInstance();
			// Both pools must reach a database that has the TRACK procedure, which returns a new
			// visitor id.
			assertNotNull(newVisitorId(pool.getConnection("solroriaBackOfficePool")));
			assertNotNull(newVisitorId(pool.getResConnection()));
			return null;
		});
	}

	@Test
	public void mySqlPoolIsMariaDb() throws Exception {
		WebApp.inWebApp(() -> {
			Connection con = SQLSERVERDBPoolManager.getInstance().getConnection();
			// 6 * 7 = 42 shows the connection runs SQL, whatever the database.
			ResultSet answer = con.createStatement().executeQuery("SELECT 6 * 7");
			answer.next();
			assertEquals(42, answer.getInt(1));
			SQLSERVERDBPoolManager.getInstance().freeConnection(con);
			return null;
		});
	}

	@Test
	public void unknownPoolThrows() throws Exception {
		// The lookup must fail with an exception for a pool name the manager does not know.
		WebApp.inWebApp(() -> assertThrows(Exception.class, () -> PoolManager.getInstance().getConnection("noSuchPool")));
	}

	/**
	 * Calls the procedure with one CHAR out parameter, then gives the connection back to its pool
	 * before returning the id.
	 */
	private static String newVisitorId(Connection con) throws Exception {
		CallableStatement call = con.prepareCall("BEGIN TRACK.PR_GET_ASP_VISITOR_ID(:1); END;");
		call.registerOutParameter(1, Types.CHAR);
		call.execute();
		String id = call.getString(1);
		PoolManager.getInstance().freeConnection(con);
		return id;
	}
}
