package oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils;

import java.util.ArrayList;

/**
 * A PL/SQL object or VARRAY type created for a Java class, with the lines that create it.
 */
public class PlsqlType {
	public String newPlsqlTypeName;
	public String className;
	@SuppressWarnings("rawtypes")
	public Class classInfo;
	/** The class's fields, in the order of the type's attributes. */
	public FieldMap fields = new FieldMap();
	public ArrayList<String> typeDefnString = new ArrayList<String>();
	public boolean isArrayType = false;
	public boolean isComplexArrayType = false;
	/** For a VARRAY: the element class, and its object type when it has one. */
	@SuppressWarnings("rawtypes")
	public Class innerGenericClass;
	public PlsqlType innerGenericType;
}
