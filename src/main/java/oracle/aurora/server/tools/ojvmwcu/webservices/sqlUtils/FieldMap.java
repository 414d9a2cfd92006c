package oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Fields by name, kept in the order they were put.
 */
public class FieldMap extends LinkedHashMap<String, Field> {

	private static final long serialVersionUID = 1L;

	public Field getField(int index) {
		return new ArrayList<Field>(values()).get(index);
	}
}
