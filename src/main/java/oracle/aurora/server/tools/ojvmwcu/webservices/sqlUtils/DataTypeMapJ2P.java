package oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils;

import java.util.HashMap;

/**
 * Maps Java class names to the SQL types that hold them directly. A class that is not mapped
 * gets an object or VARRAY type of its own.
 */
public class DataTypeMapJ2P {

	private static final HashMap<String, String> map = new HashMap<String, String>();

	static {
		map.put("java.lang.String", "VARCHAR2");
		for (String number : new String[] { "int", "java.lang.Integer", "long",
				"java.lang.Long", "boolean", "java.lang.Boolean",
				"java.math.BigDecimal" }) {
			map.put(number, "NUMBER");
		}
		map.put("double", "BINARY_DOUBLE");
		map.put("java.lang.Double", "BINARY_DOUBLE");
		map.put("float", "BINARY_FLOAT");
		map.put("java.lang.Float", "BINARY_FLOAT");
		// byte[] by its JVM name and by its canonical name.
		map.put("[B", "RAW");
		map.put("byte[]", "RAW");
	}

	public static String get(String className) {
		return map.get(className);
	}
}
