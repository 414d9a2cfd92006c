/*
 * Stand-in for the database's oracle.sql.ARRAY: a VARRAY value that carries its type name and
 * its elements (a Java array) in memory.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

public class ARRAY implements Array {

	private final String sqlTypeName;
	private final Object elements;

	public ARRAY(String sqlTypeName, Object elements) {
		this.sqlTypeName = sqlTypeName;
		this.elements = elements;
	}

	public String getSQLTypeName() {
		return sqlTypeName;
	}

	public Object getArray() {
		return elements;
	}

	/**
	 * These throw, unlike oracle.sql.ARRAY, which answers them from its type descriptor and builds
	 * a result set of the elements.
	 */
	public String getBaseTypeName() throws SQLException {
		throw new SQLFeatureNotSupportedException("getBaseTypeName");
	}

	public int getBaseType() throws SQLException {
		throw new SQLFeatureNotSupportedException("getBaseType");
	}

	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray(Map)");
	}

	public Object getArray(long index, int count) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray(long, int)");
	}

	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray(long, int, Map)");
	}

	public ResultSet getResultSet() throws SQLException {
		throw new SQLFeatureNotSupportedException("getResultSet");
	}

	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getResultSet(Map)");
	}

	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw new SQLFeatureNotSupportedException("getResultSet(long, int)");
	}

	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getResultSet(long, int, Map)");
	}

	public void free() {
	}
}
