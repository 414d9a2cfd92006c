/*
 * Stand-in for the database's oracle.sql.STRUCT: a SQL object value that carries its type name
 * and its attributes in memory.
 */
package oracle.sql;

import java.sql.Struct;
import java.util.Map;

public class STRUCT implements Struct {

	private final String sqlTypeName;
	private final Object[] attributes;

	public STRUCT(String sqlTypeName, Object[] attributes) {
		this.sqlTypeName = sqlTypeName;
		this.attributes = attributes;
	}

	public String getSQLTypeName() {
		return sqlTypeName;
	}

	public Object[] getAttributes() {
		return attributes;
	}

	public Object[] getAttributes(Map<String, Class<?>> map) {
		return attributes;
	}
}
