/*
 * Stand-in for the database's oracle.jdbc.driver.OracleDriver. defaultConnection() gives the
 * server-side connection that generated wrappers and ConversionUtils use; as a java.sql.Driver it
 * accepts jdbc:oracle:thin: URLs, for auto mode. Its connections build structs, arrays, clobs and
 * blobs in memory, and print each statement they are given, with its parameters, instead of
 * running it.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class OracleDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Unlike the real method, which gives the session's server-side connection, this proxy
	 * supports only the cases below and throws SQLFeatureNotSupportedException for every other
	 * method.
	 */
	public Connection defaultConnection() {
		return (Connection) proxy(OracleConnection.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "createStruct":
				return new STRUCT((String) args[0], (Object[]) args[1]);
			case "createARRAY":
				return new ARRAY((String) args[0], args[1]);
			case "createClob":
				// A LOB is written once, from its first position, as ConversionUtils does.
				return lob(Clob.class, new SerialClob(new char[0]), "setString",
						value -> new SerialClob(((String) value).toCharArray()));
			case "createBlob":
				return lob(Blob.class, new SerialBlob(new byte[0]), "setBytes",
						value -> new SerialBlob((byte[]) value));
			case "createStatement":
			case "prepareStatement":
			case "prepareCall":
				return statement(args == null ? null : (String) args[0]);
			case "close":
				return null;
			default:
				throw new SQLFeatureNotSupportedException(method.getName());
			}
		});
	}

	interface Filler {
		Object fill(Object value) throws SQLException;
	}

	static Object lob(Class<?> type, Object empty, String setter, Filler filler) {
		Object[] current = { empty };
		return proxy(type, (proxy, method, args) -> {
			if (method.getName().equals(setter)) {
				// The position in args[0] is ignored and the whole value replaced, where JDBC
				// writes at that position and keeps the rest.
				current[0] = filler.fill(args[1]);
				return (int) (long) current[0].getClass().getMethod("length").invoke(current[0]);
			}
			return method.invoke(current[0], args);
		});
	}

	static Object statement(String preparedSql) {
		Map<Integer, Object> parameters = new TreeMap<Integer, Object>();
		return proxy(CallableStatement.class, (proxy, method, args) -> {
			String name = method.getName();
			if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
				parameters.put((Integer) args[0], args[1]);
				return null;
			} else if (name.startsWith("execute")) {
				// Printed, not run: the real driver sends the statement to the database, while
				// here execute returns false and executeUpdate zero.
				System.out.println("Statement: " + (args == null ? preparedSql : args[0]));
				parameters.forEach((index, value) -> System.out.println("Parameter " + index + ": " + value));
				return name.equals("execute") ? (Object) Boolean.FALSE : (Object) 0;
			} else if (name.equals("close")) {
				return null;
			}
			throw new SQLFeatureNotSupportedException(name);
		});
	}

	static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public Connection connect(String url, Properties info) {
		if (!acceptsURL(url)) {
			return null;
		}
		System.out.println("Connected to " + url + " as " + info.getProperty("user"));
		return defaultConnection();
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:oracle:thin:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
