/*
 * Registers the tool's command line options on a CommandOptions instance and turns parsed
 * arguments into the state of one run. parse checks the required options, sets the log level and
 * handlers, fixes the temporary and output directories and builds the full command line for the
 * stub tool, which is wsimport for WSDL and a WADL-to-Java main class for WADL. The public lists
 * and maps start empty and are filled by the generators that receive this object. The output file
 * names all come from outFile, so they depend on -out and -name being parsed first.
 */
package oracle.aurora.server.tools.ojvmwcu.input;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUException;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUUtils;

/**
 * Registers the command line options, parses the arguments and holds the state of one run: the
 * temporary directory, the client stub tool's command line, the lines of the generated scripts
 * and the names of the generated files.
 */
public class Configuration {

	/**
	 * An anonymous logger is not tied to the named logger hierarchy, and with parent handlers
	 * turned off only the handlers added here print its records.
	 */
	public Logger OWCULogger = Logger.getAnonymousLogger();
	public String tmpDirectory;
	/** The wsimport or wadl2java command line. */
	public ArrayList<String> jaxInputArgs = new ArrayList<String>();
	public ArrayList<String> webServiceCleanup = new ArrayList<String>();
	public ArrayList<String> webServiceWrapperContents = new ArrayList<String>();
	public ArrayList<String> newTypesCreate = new ArrayList<String>();
	public ArrayList<String> enumNameArray = new ArrayList<String>();
	/** Each callable PL/SQL signature and its return type, in the order they were generated. */
	public Map<String, String> operationHelper = new LinkedHashMap<String, String>();
	public String credProcedureName = "setCredentials";
	public String grabAndSaveCertificateProcedureName = "grabAndSaveCertificate";
	public String readmeTemplate = "/oracle/aurora/server/tools/ojvmwcu/templates/README.txt";
	public String enumTemplate = "/oracle/aurora/server/tools/ojvmwcu/templates/EnumClass.java.txt";

	CommandOptions commandOptions = new CommandOptions();

	public Configuration() {
		// Without this line every record would also reach the root logger's console handler and be
		// printed twice.
		OWCULogger.setUseParentHandlers(false);
		OWCULogger.setLevel(Level.INFO);
		OWCULogger.addHandler(plain(new ConsoleHandler()));

		// Options are registered before parse can run; where a fourth argument is given, it is
		// passed to CommandOptions as the option's default value, as for -out, -cp, -dbhost and
		// -dbport.
		commandOptions.addOption(OptionStrings.INPUT, true, "location of the WSDL or WADL (URL or file)");
		commandOptions.addOption(OptionStrings.OUT_DIRECTORY, true, "output directory", ".");
		commandOptions.addOption(OptionStrings.PACKAGE, true, "Java package of the generated classes");
		commandOptions.addOption(OptionStrings.KEEPSRC, false, "keep the generated Java sources under the output directory");
		commandOptions.addOption(OptionStrings.VERBOSE, false, "verbose output");
		commandOptions.addOption(OptionStrings.XAUTHFILE, true, "file holding the authorization to read the WSDL");
		commandOptions.addOption(OptionStrings.WEBSERVICE_NAME, true, "name of the PL/SQL package and of the Java wrapper class");
		commandOptions.addOption(OptionStrings.LOG, true, "also log to this file");
		commandOptions.addOption(OptionStrings.WSDL, false, "the input is a SOAP service's WSDL (default)");
		commandOptions.addOption(OptionStrings.WADL, false, "the input is a REST service's WADL");
		commandOptions.addOption(OptionStrings.TMP_DIRECTORY, true, "temporary working directory (default: a new one under the system's)");
		commandOptions.addOption(OptionStrings.CLASS_PATH, true, "extra class path for compiling, entries separated by ';'", "");
		commandOptions.addOption(OptionStrings.AUTO, false, "load the jar and run the wrapper script in the database");
		commandOptions.addOption(OptionStrings.EXTENSION, false, "allow vendor extensions in the WSDL");
		commandOptions.addOption(OptionStrings.USER, true, "database user, as user/password");
		commandOptions.addOption(OptionStrings.DBHOST, true, "database host", "localhost");
		commandOptions.addOption(OptionStrings.DBPORT, true, "database port", "1521");
		commandOptions.addOption(OptionStrings.ORASID, true, "database SID");
		commandOptions.addOption(OptionStrings.ORASERV, true, "database service name");
		commandOptions.addOption(OptionStrings.JAXB_OPTION, true, "option for the JAXB schema compiler, without its hyphen");
		commandOptions.addOption(OptionStrings.BINDING, true, "binding file");
		commandOptions.addOption(OptionStrings.HTTPPROXY, true, "HTTP proxy, as host:port");
		commandOptions.addOption(OptionStrings.TARGET, true, "JAX-WS version of the generated code");
		commandOptions.addOption(OptionStrings.CATALOG, true, "catalog file for resolving entities");
	}

	/**
	 * The formatter prints only the formatted message and a line separator, with no timestamp,
	 * logger name or level.
	 */
	static Handler plain(Handler handler) {
		handler.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return formatMessage(record) + System.lineSeparator();
			}
		});
		return handler;
	}

	/**
	 * Parses the arguments and prepares the run. Returns false, after printing the help, when
	 * they do not make a run.
	 */
	public boolean parse(String[] args) throws OjvmWCUException {
		// With no arguments at all, the help is printed and the run stops with status 1.
		if (args.length == 0) {
			commandOptions.printOptions(OWCULogger);
			return false;
		}
		if (!commandOptions.parse(args, OWCULogger)) {
			return false;
		}
		// -i, -p and -name are always required, and -user is required only with -auto, because
		// only auto mode connects to the database.
		ArrayList<OptionStrings> required = new ArrayList<OptionStrings>();
		required.add(OptionStrings.INPUT);
		required.add(OptionStrings.PACKAGE);
		required.add(OptionStrings.WEBSERVICE_NAME);
		if (hasOption(OptionStrings.AUTO)) {
			required.add(OptionStrings.USER);
		}
		for (OptionStrings option : required) {
			if (!hasOption(option)) {
				OWCULogger.info("Option -" + option.getValue() + " is required");
				commandOptions.printOptions(OWCULogger);
				return false;
			}
		}
		if (hasOption(OptionStrings.VERBOSE)) {
			// FINE is the level that OjvmWCUException checks for before it logs a cause's stack
			// trace.
			OWCULogger.setLevel(Level.FINE);
		}
		try {
			if (hasOption(OptionStrings.LOG)) {
				// The FileHandler opens the log file at this point, so a path that cannot be
				// written fails here with error 2 rather than later.
				OWCULogger.addHandler(plain(new FileHandler(optionValue(OptionStrings.LOG))));
			}
			// A -t directory is made absolute and created if it is missing. Without -t, a fresh
			// directory under the system temporary directory is used, and run deletes that one at
			// the end because -t is absent.
			if (hasOption(OptionStrings.TMP_DIRECTORY)) {
				tmpDirectory = new File(optionValue(OptionStrings.TMP_DIRECTORY)).getAbsolutePath();
				new File(tmpDirectory).mkdirs();
			} else {
				tmpDirectory = Files.createTempDirectory("ojvmwcu").toString();
			}
		} catch (IOException e) {
			throw new OjvmWCUException(2, "Cannot prepare the run", this, e);
		}
		new File(optionValue(OptionStrings.OUT_DIRECTORY)).mkdirs();

		String location = optionValue(OptionStrings.INPUT);
		// The stub tool runs in a separate JVM from the same Java installation, so its output and
		// exit code can be handled by whoever runs this list.
		jaxInputArgs.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		jaxInputArgs.add("-cp");
		// For WADL, the classes are generated into the output directory (-o) with the jaxrs20
		// style, and the generator's class path also includes the temporary, output and -cp
		// entries.
		if (hasOption(OptionStrings.WADL)) {
			ArrayList<String> classPath = new ArrayList<String>();
			classPath.add(OjvmWCUUtils.getToolClassPath());
			for (String entry : OjvmWCUUtils.getAdditionalClasspath(this)) {
				classPath.add(entry);
			}
			jaxInputArgs.add(String.join(File.pathSeparator, classPath));
			jaxInputArgs.add("ojvmwcu.stubs.Wadl2JavaMain");
			jaxInputArgs.add("-o");
			jaxInputArgs.add(optionValue(OptionStrings.OUT_DIRECTORY));
			jaxInputArgs.add("-p");
			jaxInputArgs.add(optionValue(OptionStrings.PACKAGE));
			jaxInputArgs.add("-s");
			jaxInputArgs.add("jaxrs20");
		} else {
			// wsimport writes into the temporary directory (-d) and runs on the tool's class path
			// alone.
			jaxInputArgs.add(OjvmWCUUtils.getToolClassPath());
			jaxInputArgs.add("com.sun.tools.ws.WsImport");
			jaxInputArgs.add("-d");
			jaxInputArgs.add(tmpDirectory);
			jaxInputArgs.add("-p");
			jaxInputArgs.add(optionValue(OptionStrings.PACKAGE));
			// Each of these options becomes two arguments, the tool's own option name followed by
			// the value.
			handOn(OptionStrings.XAUTHFILE, "-Xauthfile");
			handOn(OptionStrings.BINDING, "-b");
			handOn(OptionStrings.TARGET, "-target");
			handOn(OptionStrings.CATALOG, "-catalog");
			if (hasOption(OptionStrings.EXTENSION)) {
				jaxInputArgs.add("-extension");
			}
			if (hasOption(OptionStrings.JAXB_OPTION)) {
				// The option is passed to JAXB with a hyphen added: -B npa becomes the single
				// argument -B-npa.
				jaxInputArgs.add("-B-" + optionValue(OptionStrings.JAXB_OPTION));
			}
			if (hasOption(OptionStrings.HTTPPROXY)) {
				// wsimport takes the proxy as a single argument with a colon, for example
				// -httpproxy:h:8080.
				jaxInputArgs.add("-httpproxy:" + optionValue(OptionStrings.HTTPPROXY));
			}
		}
		// The service location always comes last on the stub tool's command line.
		jaxInputArgs.add(location);
		return true;
	}

	/** Hands an option and its value on to wsimport under the tool's own name. */
	void handOn(OptionStrings option, String toolOption) {
		if (hasOption(option)) {
			jaxInputArgs.add(toolOption);
			jaxInputArgs.add(optionValue(option));
		}
	}

	public String optionValue(OptionStrings option) {
		return commandOptions.valueOf(option);
	}

	public boolean hasOption(OptionStrings option) {
		return commandOptions.hasOption(option);
	}

	/**
	 * The value is stored under the option's short name, for example "name" for WEBSERVICE_NAME,
	 * in the parsed arguments map.
	 */
	public void put(OptionStrings option, String value) {
		commandOptions.arguments.put(option.getValue(), value);
	}

	/**
	 * With -out gen and -name Svc, outFile("_wrapper.sql") gives gen/Svc_wrapper.sql; the
	 * separator is always '/'.
	 */
	String outFile(String suffix) {
		return optionValue(OptionStrings.OUT_DIRECTORY) + "/"
				+ optionValue(OptionStrings.WEBSERVICE_NAME) + suffix;
	}

	public String getJarFileName() {
		return outFile(".jar");
	}

	public String getPlsqlWrapperName() {
		return outFile("_wrapper.sql");
	}

	public String getCleanUpFile() {
		return outFile("_cleanup_wrapper.sql");
	}

	public String getGrantFile() {
		return outFile("_grant.sql");
	}

	public String getRevokeFile() {
		return outFile("_revoke.sql");
	}
}
