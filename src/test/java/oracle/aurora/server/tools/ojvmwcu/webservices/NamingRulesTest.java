/*
 * Tests the JAXWS naming rules directly, on a fresh instance for each test. The registered helper
 * asks for a PL/SQL type name and then records it in typeArrayList, so each later name is checked
 * against all the earlier ones. Method names get their suffixes without the test recording
 * anything, so getNewPlsqlMethodName keeps its own track of the names it has given.
 */
package oracle.aurora.server.tools.ojvmwcu.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils.DataTypeMapJ2P;
import oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils.PlsqlType;

/** The rules that name the PL/SQL types and subprograms, and map Java classes to SQL types. */
class NamingRulesTest {

	JAXWS jaxws = new JAXWS(new Configuration());

	String registered(String typeName) {
		PlsqlType type = new PlsqlType();
		type.newPlsqlTypeName = jaxws.getNewPlsqlTypeName(typeName);
		jaxws.typeArrayList.add(type);
		return type.newPlsqlTypeName;
	}

	@Test
	void typeNamesArePrefixedShortenedAndMadeUnique() {
		// Traced cases: _Order becomes OBJ_Order_, and a long name becomes its capitals, as in
		// OBJ_CSAD. A second CSAD gets _1. ITEM clashes with Item regardless of case. A name that
		// already starts with OBJ_ is kept, and its repeat gets _1.
		assertEquals("OBJ_Order_", registered("_Order"));
		assertEquals("OBJ_CSAD", registered("CustomerShippingAddressDetails"));
		assertEquals("OBJ_CSAD_1", registered("CustomerShippingAddressDocument"));
		assertEquals("OBJ_Item", registered("Item"));
		assertEquals("OBJ_ITEM_1", registered("ITEM"));
		assertEquals("OBJ_ItemArray", registered("OBJ_ItemArray"));
		assertEquals("OBJ_ItemArray_1", registered("OBJ_ItemArray"));
	}

	@Test
	void subprogramNamesAreShortenedAndMadeUniqueIgnoringCase() {
		// Clashes are found regardless of case and counted on: the third getData gets _2. Long
		// names are cut to their first 25 characters before the suffix is added, so the second
		// Greeting_Users_getAsJson_ name grows to 27 with _1.
		assertEquals("getData", jaxws.getNewPlsqlMethodName("getData"));
		assertEquals("GETDATA_1", jaxws.getNewPlsqlMethodName("GETDATA"));
		assertEquals("getData_2", jaxws.getNewPlsqlMethodName("getData"));
		assertEquals("Greeting_Users_getAsJson_", jaxws.getNewPlsqlMethodName("Greeting_Users_getAsJson_class"));
		assertEquals("Greeting_Users_getAsJson__1", jaxws.getNewPlsqlMethodName("Greeting_Users_getAsJson_generictype"));
	}

	@Test
	void javaClassesMapToSqlTypes() {
		// Primitives and their wrappers map alike, and booleans become NUMBER. Both the binary
		// name [B and the source form byte[] map to RAW. A collection or a generated bean has no
		// entry and gives null.
		assertEquals("VARCHAR2", DataTypeMapJ2P.get("java.lang.String"));
		for (String number : new String[] { "int", "java.lang.Integer", "long", "java.lang.Long", "boolean",
				"java.lang.Boolean", "java.math.BigDecimal" }) {
			assertEquals("NUMBER", DataTypeMapJ2P.get(number), number);
		}
		assertEquals("BINARY_DOUBLE", DataTypeMapJ2P.get("double"));
		assertEquals("RAW", DataTypeMapJ2P.get("[B"));
		assertEquals("RAW", DataTypeMapJ2P.get("byte[]"));
		assertNull(DataTypeMapJ2P.get("java.util.List"));
		assertNull(DataTypeMapJ2P.get("gen.calc.Person"));
	}
}
