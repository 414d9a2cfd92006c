/*
 * Tests the REST job end to end. generate starts a plain HTTP server with three contexts, one of
 * them behind basic authentication. It also starts an HTTPS server whose key comes from a fresh
 * self-signed keytool keystore. It then writes a WADL that points at both servers and runs the
 * tool twice into one output directory. The tests read the generated SQL scripts, README and jar,
 * and make calls through Runs.calls against the live servers. The static fields are set once in
 * generate and shared by all tests, and stop shuts both servers down.
 */
package oracle.aurora.server.tools.ojvmwcu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The REST job, on a WADL for local servers: plain resources, one behind basic authentication,
 * and one over HTTPS with a self-signed certificate.
 */
class RestJobTest {

	/**
	 * Static, so one directory serves the whole class: it holds the keystore, the WADLs, the trust
	 * store and every output directory.
	 */
	@TempDir
	static Path dir;
	static HttpServer http;
	static HttpsServer https;
	static Path out;

	/**
	 * Always answers 200 with the exact UTF-8 length as the content length, then closes the
	 * exchange, which ends the response.
	 */
	static void answer(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Leaves the resource element open and closes only its method. The caller adds the closing
	 * tag, so a child resource can go inside first. For example, resource("a", "text/plain") gives
	 * <resource path="a"><method name="GET"><response><representation
	 * mediaType="text/plain"/></response></method>.
	 */
	static String resource(String path, String... mediaTypes) {
		String representations = "";
		for (String mediaType : mediaTypes) {
			representations += "<representation mediaType=\"" + mediaType + "\"/>";
		}
		return "<resource path=\"" + path + "\"><method name=\"GET\"><response>" + representations
				+ "</response></method>";
	}

	@BeforeAll
	static void generate() throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/greeting", exchange -> answer(exchange, "hello"));
		// HttpServer routes a request to the context with the longest matching path prefix, so
		// this handler, not the /greeting one, serves /greeting/userNames. An Accept header
		// containing json gets a JSON array; any other Accept value gets plain text.
		http.createContext("/greeting/userNames", exchange -> answer(exchange,
				exchange.getRequestHeaders().getFirst("Accept").contains("json") ? "[\"ann\"]" : "ann"));
		// Only user ann with password pw passes; any other request gets a 401 challenge for the
		// realm "calls".
		http.createContext("/secureArea", exchange -> answer(exchange, "secret")).setAuthenticator(
				new BasicAuthenticator("calls") {
					public boolean checkCredentials(String user, String password) {
						return user.equals("ann") && password.equals("pw");
					}
				});
		http.start();

		Path keystore = dir.resolve("server.p12");
		// The JDK's own keytool makes a PKCS12 keystore with an RSA key and a self-signed
		// certificate for CN and SAN localhost, valid for two days. The SAN lets host-name checks
		// against localhost pass. An exit status of 0 means the keystore was written.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.toString(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			keys.load(in, "changeit".toCharArray());
		}
		// The server needs only key managers; passing null trust managers and a null random source
		// to init takes the defaults.
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/tls", exchange -> answer(exchange, "trusted"));
		https.start();
		// Names trust.p12 in the temporary directory, the file that aSavedCertificateIsTrusted
		// expects to exist after a certificate is saved.
		System.setProperty("ojvmwcu.truststore", dir.resolve("trust.p12").toString());

		Path wadl = dir.resolve("app.wadl");
		// There is one resources element per server base. userNames is nested inside greeting by
		// the double closing tag, secureArea sits at the top level of the HTTP base, and tls sits
		// under the HTTPS base.
		Files.writeString(wadl, "<application xmlns=\"http://wadl.dev.java.net/2009/02\">"
				+ "<resources base=\"http://localhost:" + http.getAddress().getPort() + "/\">"
				+ resource("greeting", "text/plain") + resource("userNames", "application/json", "text/plain")
				+ "</resource></resource>" + resource("secureArea", "text/plain") + "</resource></resources>"
				+ "<resources base=\"https://localhost:" + https.getAddress().getPort() + "/\">"
				+ resource("tls", "text/plain") + "</resource></resources></application>");
		// A folder whose name begins with a dot, on the way to the output directory, is kept.
		out = dir.resolve(".hidden/out");
		// Twice: the second run must not compile the sources that the first one kept.
		for (int i = 0; i < 2; i++) {
			// Both runs use the same arguments, -keepsrc included, so the second run meets the
			// first run's kept sources in out. Each run must exit with 0, and on failure the
			// printed text becomes the assertion message.
			Object[] run = Runs.tool("-wadl", "-i", wadl.toString(), "-p", "gen.rest", "-name", "REST",
					"-out", out.toString(), "-cp", Runs.stubsJar(), "-keepsrc");
			assertEquals(0, run[0], (String) run[1]);
		}
	}

	@AfterAll
	static void stop() {
		// stop(0) closes each server at once, without waiting for open exchanges.
		http.stop(0);
		https.stop(0);
	}

	@Test
	void writesTheJarAndTheCallSpecs() throws Exception {
		// Each string must equal a whole line of the wrapper, trailing spaces included. The PL/SQL
		// names are cut down while the Java names stay whole: Greeting_getAsTextPlain_class
		// becomes Greeting_getAsTextPlain_c.
		List<String> wrapper = Files.readAllLines(out.resolve("REST_wrapper.sql"));
		for (String line : new String[] { "CREATE OR REPLACE PACKAGE REST AS ",
				"FUNCTION Greeting_getAsTextPlain_c RETURN varchar2",
				" as language java name 'gen.rest.REST.Greeting_getAsTextPlain_class() return java.lang.String';",
				"FUNCTION Greeting_getAsTextPlain_c_Clob RETURN CLOB",
				" as language java name 'gen.rest.REST.Greeting_getAsTextPlain_class_Clob() return java.sql.Clob';",
				"FUNCTION Greeting_UserNames_getAsJ RETURN varchar2", "FUNCTION Greeting_UserNames_getAsJ_Clob RETURN CLOB;",
				"PROCEDURE setCredentials(usr VARCHAR2, pwd VARCHAR2);",
				"PROCEDURE grabAndSaveCertificate(host VARCHAR2, port VARCHAR2) AS LANGUAGE java NAME ",
				"END REST;" }) {
			assertTrue(wrapper.contains(line), line);
		}
		assertTrue(Files.readAllLines(out.resolve("REST_cleanup_wrapper.sql")).contains("DROP PACKAGE REST"));
		List<String> entries = Runs.jarEntries(out.resolve("REST.jar"));
		// The jar must hold the REST, Localhost and nested Localhost$Greeting$UserNames classes
		// and CatalogManager.properties; the entry list is shown if any is missing.
		assertTrue(entries.containsAll(Arrays.asList("gen/rest/REST.class", "gen/rest/Localhost.class",
				"gen/rest/Localhost$Greeting$UserNames.class", "CatalogManager.properties")), entries.toString());
		assertTrue(Files.exists(out.resolve("gen/rest/REST.java")));
		assertTrue(Files.exists(out.resolve("gen/rest/Localhost.java")));
		assertTrue(Files.readString(out.resolve("README.txt")).contains("\"REST.Greeting_UserNames_getAsJ () \""));
	}

	@Test
	void functionsReturnTheBodyAsVarchar2AndClob() throws Exception {
		// Five calls run in one session. The _Clob functions return the same bodies as their
		// varchar2 counterparts. getAsJ gets the JSON array and getAsT the plain text from the
		// same userNames resource.
		assertEquals(Arrays.asList("hello", "hello", "[\"ann\"]", "[\"ann\"]", "ann"), Runs.calls(out, "REST",
				"REST.Greeting_getAsTextPlain_c", "REST.Greeting_getAsTextPlain_c_Clob",
				"REST.Greeting_UserNames_getAsJ", "REST.Greeting_UserNames_getAsJ_1_Clob",
				"REST.Greeting_UserNames_getAsT"));
	}

	@Test
	void credentialsAnswerTheServicesChallenge() throws Exception {
		// The first call sends no credentials, so the runner prints the 401 error. After
		// setCredentials, the same call in the same session returns the body, so the credentials
		// last from one call to the next.
		List<String> printed = Runs.calls(out, "REST", "REST.SecureArea_getAsTextPlain",
				"REST.setCredentials ann pw", "REST.SecureArea_getAsTextPlain");
		assertTrue(printed.get(0).startsWith("Error: javax.ws.rs.WebApplicationException: 401 Unauthorized"), printed.get(0));
		assertEquals("secret", printed.get(1));
	}

	@Test
	void aSavedCertificateIsTrusted() throws Exception {
		// Before a certificate is saved, the self-signed server fails the TLS handshake.
		// grabAndSaveCertificate for this host and port then lets the same call through and
		// creates the trust store file.
		List<String> printed = Runs.calls(out, "REST", "REST.Tls_getAsTextPlain_class",
				"REST.grabAndSaveCertificate localhost " + https.getAddress().getPort(), "REST.Tls_getAsTextPlain_class");
		assertTrue(printed.get(0).startsWith("Error: javax.ws.rs.ProcessingException: javax.net.ssl.SSLHandshakeException"),
				printed.get(0));
		assertEquals("trusted", printed.get(1));
		assertTrue(Files.exists(dir.resolve("trust.p12")));
	}

	@Test
	void longWarningsOfTheGeneratorDoNotStopTheRun() throws Exception {
		// Each representation of an element that no grammar defines gives a warning: here more
		// than a pipe holds.
		String representations = "";
		for (String mediaType : new String[] { "application/xml", "text/xml" }) {
			representations += "<representation mediaType=\"" + mediaType + "\" element=\"x:" + "e".repeat(40000) + "\"/>";
		}
		Path wadl = dir.resolve("warnings.wadl");
		Files.writeString(wadl, "<application xmlns=\"http://wadl.dev.java.net/2009/02\" xmlns:x=\"urn:x\">"
				+ "<resources base=\"http://localhost:" + http.getAddress().getPort() + "/\"><resource path=\"greeting\">"
				+ "<method name=\"GET\"><response>" + representations + "</response></method></resource></resources></application>");
		// assertTimeoutPreemptively runs the tool in another thread and aborts it after 60
		// seconds, so a run that blocks on its output fails the test instead of hanging it.
		Object[] run = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> Runs.tool("-wadl", "-i", wadl.toString(),
				"-p", "gen.warn", "-name", "WARN", "-out", dir.resolve("warn").toString(), "-cp", Runs.stubsJar()));
		assertEquals(0, run[0], (String) run[1]);
	}

	@Test
	void aBadWadlEndsWithError4() throws Exception {
		Path wadl = dir.resolve("bad.wadl");
		// The document stops inside an unclosed resources tag, so it is not well-formed XML; the
		// tool must exit with 4 and print its error 4 message.
		Files.writeString(wadl, "<application xmlns=\"http://wadl.dev.java.net/2009/02\"><resources");
		Object[] run = Runs.tool("-wadl", "-i", wadl.toString(), "-p", "gen.bad", "-name", "BAD",
				"-out", dir.resolve("bad").toString(), "-cp", Runs.stubsJar());
		assertEquals(4, run[0]);
		assertTrue(((String) run[1]).contains("Error 4: Error running wadl2java tool"));
	}
}
