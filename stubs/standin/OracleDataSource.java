/* Stand-in for the Oracle database behind jdbc/solroriaBackOfficePool and jdbc/myoracle:
 * a DataSource whose connections run the PL/SQL procedure calls that the site sends,
 * BEGIN <schema>.[<package>.]<procedure>(:1[,:2]); END; binding :n to parameter n,
 * over visitors kept in memory. Nothing else is served. */
package standin;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

public class OracleDataSource implements DataSource {

	private static final Pattern CALL = Pattern.compile(
			"\\s*BEGIN\\s+\\w+\\.((?:\\w+\\.)?\\w+)\\s*\\(([^)]*)\\)\\s*;\\s*END\\s*;\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern PLACEHOLDER = Pattern.compile("\\s*:(\\d+)\\s*");

	private static final Map<String, String> visitors = new HashMap<String, String>();
	private static long lastId = 0;

	public Connection getConnection() {
		return (Connection) proxy(Connection.class, new InvocationHandler() {
			boolean closed = false;

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "prepareCall":
					return prepareCall((String) args[0]);
				// Closing only sets the flag, so prepareCall still works afterwards, whereas a
				// JDBC connection throws SQLException once closed.
				case "close":
					closed = true;
					return null;
				case "isClosed":
					return closed;
				case "isValid":
					return !closed;
				default:
					return other(this, method, args);
				}
			}
		});
	}

	private static CallableStatement prepareCall(final String sql) {
		return (CallableStatement) proxy(CallableStatement.class, new InvocationHandler() {
			Map<Integer, String> values = new HashMap<Integer, String>();
			Set<Integer> outs = new HashSet<Integer>();

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "setString":
					values.put((Integer) args[0], (String) args[1]);
					return null;
				case "registerOutParameter":
					outs.add((Integer) args[0]);
					return null;
				case "execute":
					run(sql, values);
					return false;
				case "getString":
					if (!outs.contains(args[0])) {
						throw new SQLException("ORA-17041: parameter " + args[0] + " is not registered as OUT");
					}
					return values.get(args[0]);
				// Closing does nothing, so the statement still runs, unlike JDBC statements, which
				// throw SQLException after close.
				case "close":
					return null;
				default:
					return other(this, method, args);
				}
			}
		});
	}

	/* Runs one procedure call; each argument is the parameter that its placeholder names */
	private static synchronized void run(String sql, Map<Integer, String> values) throws SQLException {
		Matcher call = CALL.matcher(sql);
		if (!call.matches()) {
			throw new SQLException("ORA-00900: invalid SQL statement: " + sql);
		}
		String procedure = call.group(1).toUpperCase();
		String[] placeholders = call.group(2).split(",");
		Integer[] parameters = new Integer[placeholders.length];
		for (int i = 0; i < placeholders.length; i++) {
			Matcher placeholder = PLACEHOLDER.matcher(placeholders[i]);
			if (!placeholder.matches()) {
				throw new SQLException("ORA-06550: no placeholder in " + sql);
			}
			parameters[i] = Integer.valueOf(placeholder.group(1));
		}
		int arity = procedure.startsWith("PCK_VISITOR_UPDATE.") ? 2 : 1;
		if (parameters.length != arity) {
			throw new SQLException("ORA-06550: wrong number of arguments in call to " + procedure);
		}
		if (procedure.equals("PCK_VISITOR_UPDATE.PR_CREATE_VISITOR") || procedure.equals("PR_GET_ASP_VISITOR_ID")) {
			String id = String.valueOf(++lastId);
			visitors.put(id, arity == 2 ? values.get(parameters[1]) : "");
			values.put(parameters[0], id);
		} else if (procedure.equals("PCK_VISITOR_UPDATE.PR_UPDATE_VISITOR") || procedure.equals("PCK_VISITOR_UPDATE.PR_UPDATE_TRN_RES_INFO")) {
			String id = values.get(parameters[0]);
			if (!visitors.containsKey(id)) {
				throw new SQLException("ORA-01403: no data found");
			}
			visitors.put(id, values.get(parameters[1]));
		} else if (procedure.equals("PR_GET_CURRENT_VISITOR_ID")) {
			if (lastId == 0) {
				throw new SQLException("ORA-01403: no data found");
			}
			values.put(parameters[0], String.valueOf(lastId));
		} else {
			throw new SQLException("ORA-06550: identifier '" + procedure + "' must be declared");
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/* Object's own methods go to the handler; anything else is not served */
	private static Object other(InvocationHandler handler, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(handler, args);
		}
		throw new SQLFeatureNotSupportedException(method.getName() + " is not served by the Oracle stand-in");
	}

	/**
	 * The user and password are ignored, where a real DataSource checks them.
	 */
	public Connection getConnection(String user, String password) {
		return getConnection();
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	/**
	 * The writer is dropped, so getLogWriter stays null, unlike a real DataSource, which keeps it.
	 */
	public void setLogWriter(PrintWriter out) {
	}

	/**
	 * The timeout is dropped and getLoginTimeout always gives 0, instead of the value set.
	 */
	public void setLoginTimeout(int seconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> type) throws SQLException {
		throw new SQLException("Not a wrapper");
	}

	public boolean isWrapperFor(Class<?> type) {
		return false;
	}
}
