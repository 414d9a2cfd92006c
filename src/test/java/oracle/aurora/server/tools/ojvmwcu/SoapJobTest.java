/*
 * Tests the SOAP job against CalcService. generate publishes the service on a free local port and
 * runs the tool once on its WSDL into out with -keepsrc; the static server, wsdl and out are
 * shared by every test. The tests check the generated wrapper, cleanup, grant and revoke scripts,
 * the README and the jar entries. They make calls through Runs.calls that reach the live service,
 * and run auto mode, whose database work shows up as printed statements. They also generate from a
 * WSDL behind basic authentication using an auth file, and check for exit status 4 when the WSDL
 * cannot be read.
 */
package oracle.aurora.server.tools.ojvmwcu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import calc.CalcService;

/** The SOAP job, on a service published on localhost: generation, calls and auto mode. */
class SoapJobTest {

	/**
	 * Static, so one directory serves the whole class and every output directory goes under it.
	 */
	@TempDir
	static Path dir;
	static HttpServer server;
	static String wsdl;
	static Path out;

	@BeforeAll
	static void generate() throws Exception {
		// The server is already started, on a port the system chose.
		server = CalcService.start();
		wsdl = "http://localhost:" + server.getAddress().getPort() + "/calc?wsdl";
		out = dir.resolve("out");
		// On failure, the printed output becomes the assertion message, so a failed generation
		// shows why.
		Object[] run = Runs.tool("-i", wsdl, "-p", "gen.calc", "-name", "CALC", "-out", out.toString(),
				"-cp", Runs.stubsJar(), "-keepsrc");
		assertEquals(0, run[0], (String) run[1]);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void writesTheJarAndTheScripts() throws Exception {
		List<String> wrapper = Files.readAllLines(out.resolve("CALC_wrapper.sql"));
		// Each string must equal a whole wrapper line. String maps to VARCHAR2(100), int to
		// NUMBER(10), and the list to a VARRAY type. The enum becomes an object with one value_
		// attribute, byte[] becomes RAW(2000), and Person becomes an object type whose five fields
		// are arg0 to arg4. The Holder becomes an IN OUT parameter passed as a String array.
		for (String line : new String[] {
				"CREATE OR REPLACE TYPE OBJ_JavaStringArray IS VARRAY (100) OF VARCHAR2(100);",
				"CREATE OR REPLACE TYPE OBJ_Color AS OBJECT (", "value_ VARCHAR2(4000));",
				"CREATE OR REPLACE TYPE OBJ_Person AS OBJECT (", "arg0 VARCHAR2(100), ", "arg1 NUMBER(10), ",
				"arg2 OBJ_JavaStringArray, ", "arg3 OBJ_Color, ", "arg4 RAW(2000)); ",
				"CREATE OR REPLACE PACKAGE CALC AS ", "CREATE OR REPLACE PACKAGE BODY CALC IS",
				" FUNCTION add(arg0 NUMBER, arg1 NUMBER) RETURN NUMBER",
				" as language java name 'gen.calc.CALC.add(int, int) return int';",
				" as language java name 'gen.calc.CALC.greet_Clob(java.lang.String) return java.sql.Clob';",
				" as language java name 'gen.calc.CALC.reverse(oracle.sql.RAW) return byte[]';",
				" as language java name 'gen.calc.CALC.reverse_Blob(oracle.sql.RAW) return java.sql.Blob';",
				" as language java name 'gen.calc.CALC.words(java.lang.String) return java.sql.Array';",
				" as language java name 'gen.calc.CALC.older(oracle.sql.STRUCT) return java.sql.Struct';",
				" PROCEDURE shout (arg_holder0 IN OUT VARCHAR2)",
				" as language java name 'gen.calc.CALC.shout(java.lang.String[])';",
				"PROCEDURE setCredentials(usr VARCHAR2, pwd VARCHAR2);",
				"'oracle.ojvmwcu.security.Utils.grabAndSaveCertificate(java.lang.String, java.lang.String)';" }) {
			assertTrue(wrapper.contains(line), line);
		}
		// OBJ_Color must come first, because OBJ_Person uses it as the type of arg3.
		assertTrue(wrapper.indexOf("CREATE OR REPLACE TYPE OBJ_Color AS OBJECT (")
				< wrapper.indexOf("CREATE OR REPLACE TYPE OBJ_Person AS OBJECT ("));

		List<String> cleanup = Files.readAllLines(out.resolve("CALC_cleanup_wrapper.sql"));
		assertTrue(cleanup.containsAll(Arrays.asList("DROP PACKAGE CALC", "DROP TYPE OBJ_Person FORCE",
				"DROP TYPE OBJ_Color FORCE", "DROP TYPE OBJ_JavaStringArray FORCE")), cleanup.toString());
		// Both the grant and revoke lines must name the service's host and port; the grantee comes
		// from the script's first argument, &1, in upper case.
		String socket = "(UPPER('&1'), 'SYS:java.net.SocketPermission', 'localhost:"
				+ server.getAddress().getPort() + "', 'connect,resolve');";
		assertTrue(Files.readAllLines(out.resolve("CALC_grant.sql")).contains("  DBMS_JAVA.GRANT_PERMISSION" + socket));
		assertTrue(Files.readAllLines(out.resolve("CALC_revoke.sql")).contains("  DBMS_JAVA.REVOKE_PERMISSION" + socket));

		String readme = Files.readString(out.resolve("README.txt"));
		// The README must give the absolute paths of the jar and the cleanup script, the
		// subprogram signatures, and the Person attribute lines with a leading tab.
		for (String text : new String[] { out.resolve("CALC.jar").toAbsolutePath().toString(),
				out.resolve("CALC_cleanup_wrapper.sql").toAbsolutePath().toString(),
				"\"CALC.add(NUMBER, NUMBER)\" returns \"NUMBER\"", "\"CALC.shout(VARCHAR2)\"\n",
				"exec CALC.setCredentials(VARCHAR2 user, VARCHAR2 Password)",
				"exec CALC.grabAndSaveCertificate(VARCHAR2 host, VARCHAR2 port)", "\targ1 NUMBER(10), " }) {
			assertTrue(readme.contains(text), text);
		}

		List<String> entries = Runs.jarEntries(out.resolve("CALC.jar"));
		// The jar holds compiled classes only; the kept .java files stay in out.
		assertTrue(entries.containsAll(Arrays.asList("gen/calc/CALC.class", "gen/calc/CalcService_Service.class",
				"gen/calc/Person.class", "gen/calc/ColorClass.class", "CatalogManager.properties")), entries.toString());
		assertFalse(entries.stream().anyMatch(name -> name.endsWith(".java")), entries.toString());
		assertTrue(Files.exists(out.resolve("gen/calc/CALC.java")));
		assertTrue(Files.exists(out.resolve("gen/calc/ColorClass.java")));
	}

	@Test
	void theCallsReachTheServiceAndComeBack() throws Exception {
		// All eleven calls run in one session. A parenthesised list gives an object's attributes
		// or a VARRAY's elements, RAW values are hex, and null is SQL NULL. Traced results: older
		// turns age 30 into 31 and appends green; next wraps BLUE to RED; shout prints its IN OUT
		// parameter as arg_holder0 = HEY; sum of null and (5) gives 5.
		List<String> printed = Runs.calls(out, "CALC", "CALC.add 2 3", "CALC.greet Bob", "CALC.greet_Clob Bob",
				"CALC.older (Ann 30 (x y) (GREEN) CAFE)", "CALC.words a-b-c", "CALC.next (BLUE)", "CALC.shout hey",
				"CALC.reverse 010203", "CALC.reverse_Blob 0A0B", "CALC.sum (1 2) (3 4)", "CALC.sum null (5)");
		assertEquals(Arrays.asList("5", "Hello Bob", "Hello Bob",
				"OBJ_PERSON(Ann, 31, OBJ_JAVASTRINGARRAY(x, y, green), OBJ_COLOR(GREEN), CAFE)",
				"OBJ_JAVASTRINGARRAY(a, b, c)", "OBJ_COLOR(RED)", "arg_holder0 = HEY", "030201", "0B0A", "10", "5"), printed);
	}

	@Test
	void autoModeLoadsTheJarAndRunsTheWrapperScript() throws Exception {
		Path auto = dir.resolve("auto");
		// Auto mode with -orasid. The printed log must show the connection in SID form, then
		// loadjava of the jar with -resolve, then the types, then the package spec and body.
		Object[] run = Runs.tool("-i", wsdl, "-p", "gen.calc", "-name", "CALC", "-out", auto.toString(),
				"-cp", Runs.stubsJar(), "-auto", "-user", "scott/tiger", "-dbhost", "localhost", "-dbport", "1521",
				"-orasid", "ORCL");
		String printed = (String) run[1];
		assertEquals(0, run[0], printed);
		int load = printed.indexOf("Statement: call dbms_java.loadjava(?)\nParameter 1: -resolve "
				+ auto.resolve("CALC.jar").toAbsolutePath() + "\n");
		int spec = printed.indexOf("Statement: CREATE OR REPLACE PACKAGE CALC AS \n");
		assertTrue(printed.indexOf("Connected to jdbc:oracle:thin:@localhost:1521:ORCL as scott") < load);
		// load >= 0 rules out the -1 that indexOf gives when the text is missing; spec > load then
		// puts the package after the load.
		assertTrue(load >= 0 && spec > load, printed);
		// The types come between the load and the package, in the order the operations made them.
		for (String type : new String[] { "OBJ_JavaStringArray IS VARRAY (100) OF VARCHAR2(100);\n\n",
				"OBJ_Color AS OBJECT (\nvalue_ VARCHAR2(4000));\n\n", "OBJ_Person AS OBJECT (\n" }) {
			int at = printed.indexOf("Statement: CREATE OR REPLACE TYPE " + type);
			assertTrue(at > load && at < spec, type);
		}
		assertTrue(printed.indexOf("Statement: CREATE OR REPLACE PACKAGE BODY CALC IS\n") > spec);

		// This run gives -oraserv without -dbhost or -dbport, so the URL takes the
		// //host:port/service form with localhost and 1521 filled in.
		run = Runs.tool("-i", wsdl, "-p", "gen.calc", "-name", "CALC", "-out", auto.toString(),
				"-cp", Runs.stubsJar(), "-auto", "-user", "scott/tiger", "-oraserv", "XE");
		assertTrue(((String) run[1]).contains("Connected to jdbc:oracle:thin:@//localhost:1521/XE as scott"));
	}

	@Test
	void theGrantStepReadsTheWsdlWithTheAuthfilesCredentials() throws Exception {
		// A second endpoint on the same server, protected before it is published.
		HttpContext secure = server.createContext("/secure");
		secure.setAuthenticator(new BasicAuthenticator("calc") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("ann") && password.equals("pw");
			}
		});
		Endpoint.create(new CalcService()).publish(secure);
		int port = server.getAddress().getPort();
		Path authfile = dir.resolve("auth.txt");
		// The auth file holds the WSDL URL with the user and password inline. The tool must read
		// the protected WSDL with them, and the revoke script still names only the host and port.
		Files.writeString(authfile, "http://ann:pw@localhost:" + port + "/secure?wsdl\n");
		Path auth = dir.resolve("auth");
		Object[] run = Runs.tool("-i", "http://localhost:" + port + "/secure?wsdl", "-p", "gen.auth", "-name", "AUTH",
				"-out", auth.toString(), "-cp", Runs.stubsJar(), "-Xauthfile", authfile.toString());
		assertEquals(0, run[0], (String) run[1]);
		assertTrue(Files.readString(auth.resolve("AUTH_revoke.sql")).contains("'localhost:" + port + "'"));
		assertTrue(Files.exists(auth.resolve("README.txt")));
	}

	@Test
	void anUnreadableWsdlEndsWithError4() {
		// The file does not exist and no -cp is given, so parsing the WSDL fails and the tool
		// exits with 4.
		Object[] run = Runs.tool("-i", dir.resolve("none.wsdl").toString(), "-p", "gen.none", "-name", "NONE",
				"-out", dir.resolve("none").toString());
		assertEquals(4, run[0]);
		assertTrue(((String) run[1]).contains("Failed to parse the WSDL"));
		assertTrue(((String) run[1]).contains("Error 4: Error running wsimport tool"));
	}
}
