/*
 * Stand-in for the database's oracle.jdbc.OracleConnection: a connection that also builds
 * VARRAY values.
 */
package oracle.jdbc;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection {

	Array createARRAY(String typeName, Object elements) throws SQLException;
}
