/*
 * The tool's command line driver turns a WSDL or WADL into a jar, PL/SQL wrapper scripts and
 * permission scripts, and with -auto loads them into a database. run hands a single Configuration
 * to every step, and that object holds the parsed options, the temporary directory and the
 * generated file names. It picks a REST or SOAP generator and calls its steps in a fixed order,
 * writing the grant and revoke scripts between the cleanup wrapper and the help file. Auto mode
 * comes last because it reads the jar and wrapper script that the earlier steps wrote. A temporary
 * directory that the run created itself is deleted in the finally block.
 */
package oracle.aurora.server.tools.ojvmwcu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.input.OptionStrings;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUException;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUUtils;
import oracle.aurora.server.tools.ojvmwcu.webservices.JAX;
import oracle.aurora.server.tools.ojvmwcu.webservices.JAXRS;
import oracle.aurora.server.tools.ojvmwcu.webservices.JAXWS;
import oracle.ojvmwcu.security.Utils;

/**
 * The start: generates the jar and the PL/SQL scripts for a SOAP (WSDL) or REST (WADL)
 * service, and with -auto loads them into the database.
 */
public class OjvmWCU {

	/**
	 * The exit status is 0 on success, 1 when the arguments do not make a run, and otherwise the
	 * code of the OjvmWCUException.
	 */
	public static void main(String[] args) {
		System.exit(run(args));
	}

	/** Runs the tool and returns its exit status. */
	public static int run(String[] args) {
		// The configuration is created outside the try block so that the catch and finally blocks
		// can use its logger and tmpDirectory even when parse throws.
		Configuration configuration = new Configuration();
		try {
			// parse returns false after printing the help, for example when there are no arguments
			// or a required option is missing.
			if (!configuration.parse(args)) {
				return 1;
			}
			JAX jax;
			// Only -wadl selects the REST generator; -wsdl, or neither option, selects the SOAP
			// one.
			if (configuration.hasOption(OptionStrings.WADL)) {
				jax = new JAXRS(configuration);
			} else {
				jax = new JAXWS(configuration);
			}
			jax.runJAXTool();
			jax.generateWrappers();
			jax.generateCleanupWrapper();
			writeGrantFiles(configuration);
			jax.createHelpFile(configuration);
			// Auto mode runs only after every file has been written, because it loads the jar and
			// executes the wrapper script from the output directory.
			if (configuration.hasOption(OptionStrings.AUTO)) {
				runAutoMode(configuration);
			}
			configuration.OWCULogger.info("Generated " + configuration.getJarFileName()
					+ " and the scripts beside it; see README.txt there");
			return 0;
		} catch (OjvmWCUException e) {
			// The message already starts with "Error N:", which the exception's constructor adds.
			configuration.OWCULogger.severe(e.getMessage());
			return e.getErrorCode();
		} finally {
			// A temporary directory that the run made itself is removed; one given with -t stays.
			if (configuration.tmpDirectory != null && !configuration.hasOption(OptionStrings.TMP_DIRECTORY)) {
				try (Stream<Path> files = Files.walk(Paths.get(configuration.tmpDirectory))) {
					// Reverse order puts deeper paths before their parents, so each directory is
					// already empty when its own delete runs: tmp/a/B.class goes before tmp/a, and
					// tmp/a goes before tmp.
					files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
				} catch (IOException e) {
					// Only a failure of the walk reaches this line, and it is logged at info, so
					// the exit status already chosen stays as it is.
					configuration.OWCULogger.info("Cannot remove " + configuration.tmpDirectory);
				}
			}
		}
	}

	/**
	 * Writes the scripts that grant and revoke the Java permissions the generated calls need:
	 * connecting to each host that the service description names, the authenticator, the TLS
	 * socket factory and the truststore. The grantee is the scripts' first parameter.
	 */
	static void writeGrantFiles(Configuration configuration) throws OjvmWCUException {
		// The TreeSet sorts the host:port strings and drops duplicates, so each endpoint gets
		// exactly one SocketPermission and the scripts come out in a stable order.
		TreeSet<String> hosts = new TreeSet<String>();
		String location = configuration.optionValue(OptionStrings.INPUT);
		// A location containing "://" is fetched as a URL in the same way wsimport fetches it, and
		// anything else is read as a local file path.
		try (InputStream in = location.contains("://") ? openLocation(location, configuration)
				: new FileInputStream(location)) {
			// The pattern matches location="…" or base="…" attributes with an http or https
			// scheme; group 1 is the scheme, group 2 the host and group 3 an optional ":port".
			Matcher matcher = Pattern.compile("(?:location|base)=\"(https?)://([^\"/:]+)(:\\d+)?")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (matcher.find()) {
				hosts.add(matcher.group(2) + (matcher.group(3) != null ? matcher.group(3)
						: matcher.group(1).equals("https") ? ":443" : ":80"));
			}
		} catch (IOException e) {
			throw new OjvmWCUException(2, "Cannot read " + location, configuration, e);
		}
		ArrayList<String> permissions = new ArrayList<String>();
		for (String host : hosts) {
			permissions.add("'SYS:java.net.SocketPermission', '" + host + "', 'connect,resolve'");
		}
		permissions.add("'SYS:java.net.NetPermission', 'setDefaultAuthenticator', ''");
		permissions.add("'SYS:java.lang.RuntimePermission', 'setFactory', ''");
		permissions.add("'SYS:java.util.PropertyPermission', 'user.home', 'read'");
		permissions.add("'SYS:java.util.PropertyPermission', 'ojvmwcu.truststore', 'read'");
		// The truststore path is resolved in the tool's own JVM when the script is written, from
		// its ojvmwcu.truststore property or its user.home.
		permissions.add("'SYS:java.io.FilePermission', '" + Utils.getTruststore() + "', 'read,write'");

		// Both scripts contain the same permission list and differ only in the file name and in
		// GRANT_PERMISSION versus REVOKE_PERMISSION.
		for (String action : new String[] { "GRANT", "REVOKE" }) {
			String fileName = action.equals("GRANT") ? configuration.getGrantFile()
					: configuration.getRevokeFile();
			ArrayList<String> script = new ArrayList<String>();
			script.add("-- Run as an administrator, with the grantee as parameter: @"
					+ new File(fileName).getName() + " SCOTT");
			script.add("BEGIN");
			for (String permission : permissions) {
				// &1 is the script's first SQL*Plus parameter, and UPPER lets a grantee given in
				// lower case match the stored user name.
				script.add("  DBMS_JAVA." + action + "_PERMISSION(UPPER('&1'), " + permission + ");");
			}
			script.add("END;");
			// In SQL*Plus the lone "/" executes the PL/SQL block written above it.
			script.add("/");
			OjvmWCUUtils.writeToFile(fileName, script, configuration);
		}
	}

	/**
	 * Opens the service description the way wsimport was told to: through the -httpproxy
	 * host:port, and with the user and password of the -Xauthfile line for that location.
	 */
	static InputStream openLocation(String location, Configuration configuration) throws IOException {
		URL url = new URL(location);
		URLConnection connection;
		if (configuration.hasOption(OptionStrings.HTTPPROXY)) {
			// The value is expected as host:port, so element 0 is the host and element 1 the port.
			String[] proxy = configuration.optionValue(OptionStrings.HTTPPROXY).split(":");
			connection = url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))));
		} else {
			connection = url.openConnection();
		}
		if (configuration.hasOption(OptionStrings.XAUTHFILE)) {
			Pattern authLine = Pattern.compile("(\\w+://)([^/@]+)@(.*)");
			for (String line : Files.readAllLines(Paths.get(configuration.optionValue(OptionStrings.XAUTHFILE)))) {
				Matcher entry = authLine.matcher(line.trim());
				if (entry.matches() && (entry.group(1) + entry.group(3)).equalsIgnoreCase(location)) {
					// The user info is URL-decoded, so %40 becomes @, and then sent Base64 encoded
					// as a Basic header; if several lines match, the last one sets the header.
					connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
							URLDecoder.decode(entry.group(2), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
				}
			}
		}
		return connection.getInputStream();
	}

	/**
	 * Connects to the database as the -user given, loads the generated jar and runs the wrapper
	 * script, block by block. The JDBC driver may also come from the -cp entries.
	 */
	static void runAutoMode(Configuration configuration) throws OjvmWCUException {
		// With -oraserv the URL takes the service form //host:port/service, for example
		// jdbc:oracle:thin:@//localhost:1521/orcl with the defaults; otherwise it takes the SID
		// form host:port:sid.
		String url = "jdbc:oracle:thin:@";
		if (configuration.hasOption(OptionStrings.ORASERV)) {
			url += "//" + configuration.optionValue(OptionStrings.DBHOST) + ":"
					+ configuration.optionValue(OptionStrings.DBPORT) + "/"
					+ configuration.optionValue(OptionStrings.ORASERV);
		} else {
			url += configuration.optionValue(OptionStrings.DBHOST) + ":"
					+ configuration.optionValue(OptionStrings.DBPORT) + ":"
					+ configuration.optionValue(OptionStrings.ORASID);
		}
		// The split limit of 2 keeps any further '/' inside the password, and a value without '/'
		// gives an empty password.
		String[] user = configuration.optionValue(OptionStrings.USER).split("/", 2);
		Properties properties = new Properties();
		properties.setProperty("user", user[0]);
		properties.setProperty("password", user.length > 1 ? user[1] : "");
		configuration.OWCULogger.info("Loading into " + url);
		try {
			// The loader adds the temporary directory, the output directory and the -cp entries to
			// the tool's own class path, so a JDBC driver jar passed with -cp can be found by
			// ServiceLoader.
			ArrayList<URL> classPath = new ArrayList<URL>();
			for (String entry : OjvmWCUUtils.getAdditionalClasspath(configuration)) {
				classPath.add(new File(entry).toURI().toURL());
			}
			URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]),
					OjvmWCU.class.getClassLoader());
			Connection connection = null;
			// The first driver that accepts the URL makes the connection, and any drivers after it
			// are not tried.
			for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
				if (driver.acceptsURL(url)) {
					connection = driver.connect(url, properties);
					break;
				}
			}
			if (connection == null) {
				throw new OjvmWCUException(2, "No JDBC driver for " + url, configuration, null);
			}
			// try-with-resources closes the statement, the call and then the connection, in
			// reverse order of opening, whether or not loading succeeds.
			try (Connection database = connection;
					CallableStatement load = database.prepareCall("call dbms_java.loadjava(?)");
					Statement statement = database.createStatement()) {
				// dbms_java.loadjava takes its whole command line as one string: -resolve followed
				// by the absolute path of the jar.
				load.setString(1, "-resolve " + new File(configuration.getJarFileName()).getAbsolutePath());
				load.execute();
				// The wrapper script is cut at lines that hold only "/", and each block is sent
				// without that slash; any text after the last "/" is never executed.
				String block = "";
				for (String line : Files.readAllLines(Paths.get(configuration.getPlsqlWrapperName()))) {
					if (line.trim().equals("/")) {
						statement.execute(block);
						block = "";
					} else {
						block += line + "\n";
					}
				}
			}
		} catch (SQLException | IOException e) {
			// SQL and I/O failures both end the run with code 2, and the cause is kept in the
			// exception.
			throw new OjvmWCUException(2, "Auto mode failed", configuration, e);
		}
	}
}
