/*
 * Turns a WADL-described REST service into code callable from the database. runJAXTool runs the
 * wadl2java generator as a child process and compiles each stub source it writes. generateWrappers
 * must come after it, since it stops when the stub package folder is missing; it then loads the
 * compiled stubs, picks their operations, writes and compiles a static Java class over them,
 * writes a PL/SQL package whose call specs point at that class, and packs the classes into a jar.
 * Both generators walk one operation list and must derive the same Java method names. State
 * travels through the shared Configuration: option values, directories, script lists and
 * operationHelper.
 */
package oracle.aurora.server.tools.ojvmwcu.webservices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.input.OptionStrings;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUException;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUUtils;

/**
 * JAX-RS variant of JAX: every operation is exposed with one call shape that takes no arguments
 * and returns the response body as a String, plus a CLOB twin.
 */
public class JAXRS extends JAX {

	public JAXRS(Configuration configuration) {
		super(configuration);
	}

	/**
	 * Order matters: operations are read from the compiled stubs, the static class is written and
	 * compiled from them, and the compiled classes go into the jar.
	 */
	@Override
	public Boolean generateWrappers() throws OjvmWCUException {
		configuration.OWCULogger.info("Generating Wrappers");
		ArrayList<File> fileList = new ArrayList<File>();
		String packagePath = configuration.optionValue(OptionStrings.PACKAGE);
		// Turns the package name into a relative path, "a.b" into "a/b"; the dot is escaped
		// because replaceAll takes a regex, where a bare dot would match every character.
		packagePath = packagePath.replaceAll("\\.", "/");
		File OutputDir = new File(
				configuration.tmpDirectory);
		URLClassLoader generatedClassLoader;
		try {
			// The loader is rooted at the temporary directory, so a class named "a.b.Api" is
			// looked up as a/b/Api.class beneath it.
			generatedClassLoader = URLClassLoader.newInstance(new URL[] {
					OutputDir.toURI().toURL() });
		} catch (MalformedURLException ex) {
			throw new OjvmWCUException(2,
					"Cannot create class loader for generated classes",
					configuration, ex);
		}
		File directory = new File(
				configuration.tmpDirectory + "/" + packagePath);
		// A missing package folder means no stubs exist, so the run stops with code 2 before
		// anything is written.
		if (!directory.exists()) {
			throw new OjvmWCUException(2, "Client Stub not Generated",
					configuration, null);
		} else {
			// Every entry of the folder is passed on; getOperationFunctions keeps only the .class
			// files.
			File[] directoryFileList = directory.listFiles();
			String javaFileName = configuration.tmpDirectory + "/"
					+ packagePath + "/"
					+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
					+ ".java";
			// Same relative path as javaFileName but under the output directory; it is written
			// only when KEEPSRC is set.
			String javaSrcKeepFileName = configuration
					.optionValue(OptionStrings.OUT_DIRECTORY) + "/"
					+ packagePath + "/"
					+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
					+ ".java";
			String javaClassName = configuration.tmpDirectory + "/"
					+ packagePath + "/"
					+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
					+ ".class";
			String jarFileName = configuration.getJarFileName();
			String plsqlWrapperName = configuration.getPlsqlWrapperName();

			configuration.OWCULogger.info("Parsing Generated Class Files");
			configuration.OWCULogger.info("Interpreting Webservice Operations");
			// This one list, in this order, drives both generators below, so each generated Java
			// method gets its pair of PL/SQL functions.
			ArrayList<Method> operations = getOperationFunctions(
					generatedClassLoader, directoryFileList);

			configuration.OWCULogger.info("Generating Static Java Class");
			generateJavaSrc(operations, javaFileName, javaSrcKeepFileName,
					generatedClassLoader);

			configuration.OWCULogger.info("Generating PLSQL Wrapper");
			generatePLSQLWrappers(operations, plsqlWrapperName,
					generatedClassLoader);

			// Compiling comes after both writes; the PL/SQL script is already on disk even if this
			// step fails.
			if (!OjvmWCUUtils
					.compileJavaClass(javaFileName,
							OjvmWCUUtils.getAdditionalClasspath(configuration),
							configuration)) {
				throw new OjvmWCUException(2, "Error in compiling the wrapper class",
						configuration, null);
			}
			// The jar holds this class and every other compiled class under the temporary
			// directory, the generated stubs included.
			fileList.add(new File(javaClassName));

			configuration.OWCULogger.info("Generating Jar files");
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION,
					"1.0");
			JarOutputStream target;
			try {
				target = new JarOutputStream(new FileOutputStream(jarFileName),
						manifest);
			} catch (FileNotFoundException ex) {
				// FileNotFoundException is caught first as the narrower case of IOException; both
				// end the run with code 9.
				throw new OjvmWCUException(9,
						configuration, ex);
			} catch (IOException ex) {
				throw new OjvmWCUException(9,
						configuration, ex);
			}
			createCatalogProperties();
			OjvmWCUUtils.createJar(target, new File(configuration.tmpDirectory),
					configuration.tmpDirectory, fileList, configuration);

			try {
				// Closing writes the jar's trailing directory; without it the jar file is left
				// incomplete.
				target.close();
			} catch (IOException ex) {
				throw new OjvmWCUException(9,
						configuration, ex);
			}

			return Boolean.TRUE;
		}
	}

	/**
	 * Builds the wrapper class as a list of lines and writes it to fileName, and also to
	 * javaSrcKeepFileName under KEEPSRC. For each operation it emits a String method that builds a
	 * client and walks the stub's resource chain, followed by a _Clob method that converts that
	 * String.
	 */
	@Override
	public Boolean generateJavaSrc(ArrayList<Method> methodList,
			String fileName, String javaSrcKeepFileName,
			ClassLoader customClassLoader) throws OjvmWCUException {
		String javaMethodBody = "";
		String javaMethodName = "";
		String javaSizeWrapperMethodBody = "";
		ArrayList<String> javaSrc = new ArrayList<String>();
		javaSrc.add("package "
				+ configuration.optionValue(OptionStrings.PACKAGE) + ";");
		javaSrc.add("");
		javaSrc.add("import oracle.ojvmwcu.security.Utils;");
		javaSrc.add("import oracle.ojvmwcu.conversion.ConversionUtils;");
		javaSrc.add("import java.sql.*;");
		javaSrc.add("import javax.ws.rs.client.Client;");
		javaSrc.add("import javax.ws.rs.client.ClientBuilder;");
		javaSrc.add("");
		// WEBSERVICE_NAME names this class, the .java file compiled in generateWrappers and the
		// PL/SQL package, so the call specs resolve to this class.
		javaSrc.add("class "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ "{");
		for (int i = 0; i < methodList.size(); i++) {
			javaMethodBody = "\tpublic static String ";
			javaSizeWrapperMethodBody = "\tpublic static Clob ";
			javaMethodName = "";
			Method methodUnderConsideration = methodList.get(i);
			String accessor = methodUnderConsideration.getDeclaringClass()
					.getName();
			// Only the first parameter type is read, so each operation needs at least one
			// parameter; with none this index throws ArrayIndexOutOfBoundsException.
			String parameterType = methodUnderConsideration.getParameterTypes()[0]
					.getSimpleName();
			// The declaring class's binary name is split on "$". The first token is the outer stub
			// class, and each further token is a nested resource. For "p.Api$UserProfiles$Id",
			// method "getAsJson" and first parameter type String, the name is
			// "UserProfiles_Id_getAsJson_string". The call, each accessor with its first letter
			// lowered, is "p.Api.userProfiles(client).id().getAsJson(String.class)".
			StringTokenizer token = new StringTokenizer(accessor, "$");
			String call = "";
			// Only the first nested resource receives the client argument; deeper accessors are
			// called with none.
			boolean base_resource = true;
			// With no "$" in the name, the loop never runs: call is just the class name and the
			// method name starts with "_", e.g. "_getAsJson_string".
			if (token.hasMoreTokens()) {
				call += token.nextToken();
				while (token.hasMoreTokens()) {
					String resource = token.nextToken();
					javaMethodName += resource;
					if (base_resource == true) {
						// StringTokenizer skips empty tokens, even in "$$", so each resource has
						// at least one character for substring(0, 1).
						call += "." + resource.substring(0, 1).toLowerCase() + resource.substring(1) + "(client)";
						base_resource = false;
					} else {
						call += "." + resource.substring(0, 1).toLowerCase() + resource.substring(1) + "()";
					}
					if (token.hasMoreTokens()) {
						javaMethodName += "_";
					}
				}
			}
			String method = methodUnderConsideration.getName();
			// This naming must stay identical to getResourceMethodName, because the PL/SQL call
			// specs refer to these Java method names.
			javaMethodName += "_" + method + "_" + parameterType.toLowerCase();
			javaMethodBody += javaMethodName + "(){";
			// The generated code tests Utils.isSetCredentials on each call, not once when the
			// class loads.
			javaMethodBody += "\n\t\tif(Utils.isSetCredentials) {\n"
					+ "\t\t\tUtils.setDefaultAuthenticator();\n"
					+ "\t\t}";
			// Each generated call builds a fresh Client using the SSL context that Utils supplies.
			javaMethodBody += "\n\t\tClient client = ClientBuilder.newBuilder().sslContext(Utils.getSSLContext()).build();";
			// String.class is passed whatever parameter type went into the name, which keeps the
			// generated String return type.
			call += "." + method + "(String.class);";
			call = "\n\t\treturn " + call;
			javaMethodBody += call
					+ "\n\t}";

			javaSrc.add("");
			javaSrc.add(javaMethodBody);

			// size wrapper
			javaSizeWrapperMethodBody += javaMethodName + "_Clob(){";
			// The _Clob twin calls the String method and hands its result to
			// ConversionUtils.toClob.
			javaSizeWrapperMethodBody += "\n\t\treturn ConversionUtils.toClob("
					+ javaMethodName + "());\n\t}";
			javaSrc.add("");
			javaSrc.add(javaSizeWrapperMethodBody);
		}
		javaSrc.add("}");
		OjvmWCUUtils.writeToFile(fileName, javaSrc, configuration);
		if (configuration.hasOption(OptionStrings.KEEPSRC)) {
			OjvmWCUUtils.writeToFile(javaSrcKeepFileName, javaSrc,
					configuration);
		}
		return Boolean.TRUE;
	}

	/**
	 * Builds the package spec and body as separate line lists, then appends prePlsqlWrapper, the
	 * spec and the body to configuration.webServiceWrapperContents and writes that whole list to
	 * fileName. The list is appended to, not cleared, so lines already in it are written too. It
	 * also queues a DROP PACKAGE for cleanup and records one caller form per routine in
	 * operationHelper.
	 */
	@Override
	public Boolean generatePLSQLWrappers(ArrayList<Method> methodList,
			String fileName, ClassLoader customClassLoader) throws OjvmWCUException {
		ArrayList<String> plsqlWrapperPackageDefn = new ArrayList<String>();
		ArrayList<String> plsqlWrapperPackageBody = new ArrayList<String>();

		configuration.webServiceCleanup.add("DROP PACKAGE "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME));
		// The lone "/" ends the statement when the cleanup script is run.
		configuration.webServiceCleanup.add("/");

		plsqlWrapperPackageDefn.add("CREATE OR REPLACE PACKAGE "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ " AS ");

		plsqlWrapperPackageBody.add("CREATE OR REPLACE PACKAGE BODY "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ " IS");

		for (int i = 0; i < methodList.size(); i++) {
			Method methodUnderConsideration = methodList.get(i);
			String methodUnderConsiderationJavaName = getResourceMethodName(methodUnderConsideration);
			// The PL/SQL name comes from getNewPlsqlMethodName, while the call spec keeps the
			// exact Java name from getResourceMethodName.
			String plsqlFuncName = getNewPlsqlMethodName(methodUnderConsiderationJavaName);
			String callerString = "";
			String methodLineDefn = "";
			String methodLineBodyPart = "";

			methodLineBodyPart += configuration.optionValue(OptionStrings.PACKAGE) + "."
					+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
					+ "." + methodUnderConsiderationJavaName + "()";
			callerString += configuration
					.optionValue(OptionStrings.WEBSERVICE_NAME) + "."
					+ plsqlFuncName + " ";
			methodLineDefn += "FUNCTION " + plsqlFuncName + " ";
			callerString += "() ";

			methodLineDefn += "RETURN ";
			methodLineBodyPart += " return ";
			methodLineDefn += "varchar2";
			methodLineBodyPart += "java.lang.String";

			// The caller form, e.g. "Svc.F () ", is stored as a key with a null value.
			configuration.operationHelper.put(callerString, null);
			// For service "Svc", package "p", Java name "Users_getAsJson_string" and PL/SQL name
			// F, the spec line is "FUNCTION F RETURN varchar2;" and the body gets "FUNCTION F
			// RETURN varchar2" then "as language java name 'p.Svc.Users_getAsJson_string() return
			// java.lang.String';".
			String methodLineBody = methodLineDefn;
			methodLineDefn = methodLineDefn + ";";
			methodLineBody = methodLineBody + "\n as language java name '";
			methodLineBody = methodLineBody + methodLineBodyPart + "';";
			plsqlWrapperPackageDefn.add(methodLineDefn);
			plsqlWrapperPackageBody.add(methodLineBody);

			// Same pattern for the CLOB twin, whose PL/SQL and Java names both gain "_Clob" and
			// whose return type is java.sql.Clob.
			String plsqlFuncNameSW = plsqlFuncName + "_Clob";
			String callerStringSW = "";
			String methodLineDefnSW = "";
			String methodLineBodyPartSW = "";

			methodLineBodyPartSW += configuration.optionValue(OptionStrings.PACKAGE)
					+ "." + configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
					+ "." + methodUnderConsiderationJavaName + "_Clob" + "()";
			callerStringSW += configuration
					.optionValue(OptionStrings.WEBSERVICE_NAME) + "."
					+ plsqlFuncNameSW + " ";
			methodLineDefnSW += "FUNCTION " + plsqlFuncNameSW + " ";
			callerStringSW += "() ";

			methodLineDefnSW += "RETURN ";
			methodLineBodyPartSW += " return ";
			methodLineDefnSW += "CLOB";
			methodLineBodyPartSW += "java.sql.Clob";

			configuration.operationHelper.put(callerStringSW, null);
			String methodLineBodySW = methodLineDefnSW;
			methodLineDefnSW = methodLineDefnSW + ";";
			methodLineBodySW = methodLineBodySW + "\n as language java name '";
			methodLineBodySW = methodLineBodySW + methodLineBodyPartSW + "';";
			plsqlWrapperPackageDefn.add(methodLineDefnSW);
			plsqlWrapperPackageBody.add(methodLineBodySW);
		}
		// After all operations, two fixed procedures are declared for credentials and
		// certificates, each mapped to a static Utils method taking two Strings.
		plsqlWrapperPackageDefn.add("PROCEDURE " + configuration.credProcedureName
				+ "(usr VARCHAR2, pwd VARCHAR2);");
		plsqlWrapperPackageDefn.add("PROCEDURE " + configuration.grabAndSaveCertificateProcedureName + "(host VARCHAR2, port VARCHAR2);");
		plsqlWrapperPackageBody.add("PROCEDURE "
				+ configuration.credProcedureName
				+ "(usr VARCHAR2, pwd VARCHAR2) AS LANGUAGE java NAME ");
		plsqlWrapperPackageBody
				.add("'oracle.ojvmwcu.security.Utils.setCredentials(java.lang.String, java.lang.String)';");

		plsqlWrapperPackageBody.add("PROCEDURE "
				+ configuration.grabAndSaveCertificateProcedureName
				+ "(host VARCHAR2, port VARCHAR2) AS LANGUAGE java NAME ");
		plsqlWrapperPackageBody
				.add("'oracle.ojvmwcu.security.Utils.grabAndSaveCertificate(java.lang.String, java.lang.String)';");

		configuration.operationHelper.put(configuration
				.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ "."
				+ configuration.grabAndSaveCertificateProcedureName
				+ "(VARCHAR2 host, VARCHAR2 port)", null);
		configuration.operationHelper
				.put(configuration
						.optionValue(OptionStrings.WEBSERVICE_NAME)
						+ "."
						+ configuration.credProcedureName
						+ "(VARCHAR2 user, VARCHAR2 Password)", null);

		plsqlWrapperPackageDefn.add("END "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ ";");
		plsqlWrapperPackageBody.add("END "
				+ configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
				+ ";");

		// Each block is closed by END and then "/", so spec and body run as two separate
		// statements.
		plsqlWrapperPackageDefn.add("/");
		plsqlWrapperPackageBody.add("/");

		configuration.webServiceWrapperContents.addAll(prePlsqlWrapper);
		configuration.webServiceWrapperContents
				.addAll(plsqlWrapperPackageDefn);
		configuration.webServiceWrapperContents.addAll(plsqlWrapperPackageBody);
		// A write failure ends the run.
		OjvmWCUUtils.writeToFile(fileName,
				configuration.webServiceWrapperContents, configuration);
		return Boolean.TRUE;
	}

	/**
	 * Repeats the name derivation of generateJavaSrc without building the call: "p.Api$Users" with
	 * method "getAsXml" and parameter type String gives "Users_getAsXml_string".
	 */
	private String getResourceMethodName(Method methodUnderConsideration) {
		String methodName = "";
		String accessor = methodUnderConsideration.getDeclaringClass().getName();
		StringTokenizer token = new StringTokenizer(accessor, "$");
		String parameterType = methodUnderConsideration.getParameterTypes()[0]
				.getSimpleName();
		if (token.hasMoreTokens()) {
			token.nextToken();
			while (token.hasMoreTokens()) {
				String resource = token.nextToken();
				methodName += resource;
				if (token.hasMoreTokens()) {
					methodName += "_";
				}
			}
		}
		methodName += "_" + methodUnderConsideration.getName() + "_"
				+ parameterType.toLowerCase();
		return methodName;
	}

	@Override
	public Boolean runJAXTool() throws OjvmWCUException {
		configuration.OWCULogger.info("Generating Client Stubs");
		// wadl2java writes the sources into the package folder under the output directory, where
		// they are compiled and kept. With -keepsrc that folder is emptied before, not after, so
		// that only this run's sources are compiled.
		File directory = new File(configuration.optionValue(OptionStrings.OUT_DIRECTORY) + "/"
				+ configuration.optionValue(OptionStrings.PACKAGE).replaceAll("\\.", "/"));
		// Only entries directly in the folder are deleted; File.delete does not remove a non-empty
		// subfolder, and its result is not checked.
		if (configuration.hasOption(OptionStrings.KEEPSRC)) {
			if (!directory.exists()) {
				directory.mkdirs();
			} else {
				File[] fileList = directory.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					fileList[i].delete();
				}
			}
		}
		String command = "";
		// The == test matches only FINE itself, so at FINER or FINEST the command line is not
		// logged.
		if(configuration.OWCULogger.getLevel() == Level.FINE){
			for (int k = 0; k < configuration.jaxInputArgs.size(); k++) {
				command += configuration.jaxInputArgs.get(k)+" ";
			}
			configuration.OWCULogger.info(command);
		}
		Process p;
		try {
			// jaxInputArgs is the whole command line, program first, with one argument per
			// element.
			ProcessBuilder jaxrsProcess = new ProcessBuilder(configuration.jaxInputArgs);
			// The two streams are read as one, to its end, so that neither pipe fills and blocks
			// the generator.
			jaxrsProcess.redirectErrorStream(true);
			p = jaxrsProcess.start();
			InputStream err = p.getInputStream();
			BufferedReader ebr = new BufferedReader(new InputStreamReader(err));
			// Only the first line is checked. The run fails unless that line is absent or
			// contains "Info".
			String errorLine = ebr.readLine();
			if (errorLine != null && !errorLine.contains("Info")) {
				configuration.OWCULogger.severe(errorLine);
				// The child is destroyed before throwing so it does not keep running after the
				// failure.
				p.destroy();
				throw new OjvmWCUException(4,"Error running wadl2java tool",configuration,null);
			}
			// The rest is read always, and logged only at FINE level.
			if(configuration.OWCULogger.getLevel() == Level.FINE){
				configuration.OWCULogger.info("JAX-RS Output");
			}
			String line;
			while ((line = ebr.readLine()) != null) {
				if(configuration.OWCULogger.getLevel() == Level.FINE){
				  configuration.OWCULogger.info(line);
				}
			}
			// The exit value is not read; success is judged only by the first output line.
			p.waitFor();
			configuration.OWCULogger.info("Finished JAX-RS");
			p.destroy();
		} catch (OjvmWCUException oe) {
			throw oe;
		} catch (InterruptedException ie) {
			throw new OjvmWCUException(10, configuration, ie);	
		} catch (IOException ioe){
			throw new OjvmWCUException(10, configuration, ioe);
		} catch (Exception e){
			throw new OjvmWCUException(10, "Running JAX-RS Exception "+e.getMessage(), configuration, e);
		}
		compileSource();
		return Boolean.TRUE;
	}

	/**
	 * Normalizes the output directory option, then compiles each .java file directly in its
	 * package folder one at a time, stopping at the first failure. An empty folder afterwards also
	 * stops the run with code 2.
	 */
	private void compileSource() throws OjvmWCUException {

		String packagePath = configuration.optionValue(OptionStrings.PACKAGE);
		packagePath = packagePath.replaceAll("\\.", "/");
		// Removes every "/." segment from the output directory and stores the result back, so later
		// path joins do not carry it. A name that begins with a dot, such as "/.hidden", is kept.
		configuration.put(OptionStrings.OUT_DIRECTORY, configuration.optionValue(
				OptionStrings.OUT_DIRECTORY).replaceAll("/\\.(?=/|$)", ""));

		File directory = new File(configuration.optionValue(OptionStrings.OUT_DIRECTORY) + "/" + packagePath);
		try {
			// If the folder is missing, listFiles returns null and .length throws; the catch-all
			// below reports that as "Generate Classes Exception".
			File[] fileList = directory.listFiles();
			for (int fno = 0; fno < fileList.length; fno++) {
				if (fileList[fno].isFile()
						&& fileList[fno].getName().endsWith(".java")) {
					// Strips the extension from the first ".java", so "Api.java" becomes "Api".
					String fileNameOnly = fileList[fno].getName()
							.substring(
									0,
									fileList[fno].getName().indexOf(
											".java"));
					if (!OjvmWCUUtils
							.compileJavaClass(
									configuration.optionValue(OptionStrings.OUT_DIRECTORY) + "/"
											+ packagePath + "/"
											+ fileNameOnly + ".java",
									OjvmWCUUtils
											.getAdditionalClasspath(configuration),
									configuration)) {

						throw new OjvmWCUException(2,
								"Error in compiling Clinet Stubs", configuration,
								null);
					}
				}
			}
			// The folder is listed again after compiling.
			fileList = directory.listFiles();
			if (!directory.exists() || fileList.length == 0) {
				throw new OjvmWCUException(2, "Client Stub not Generated",
						configuration, null);
			}
		} catch(OjvmWCUException oe) {
			throw oe;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OjvmWCUException(2, "Generate Classes Exception",
					configuration, e);
		}
	}

	@Override
	public ArrayList<Method> getOperationFunctions(ClassLoader cl, File[] dir) throws OjvmWCUException {
		ArrayList<Method> operations = new ArrayList<Method>();
		for (int fno = 0; fno < dir.length; fno++) {
			if (dir[fno].isFile() && dir[fno].getName().endsWith(".class")) {
				String fileNameOnly = dir[fno].getName().substring(
						0,
						dir[fno].getName().indexOf((".class")));
				String rootClassName = configuration.optionValue(
						OptionStrings.PACKAGE) + "." + fileNameOnly;

				Class<?> classunderConsideration = null;

				try {
					// A failure to load any one class stops the whole scan with code 7.
					classunderConsideration = cl.loadClass(rootClassName);
				} catch (Exception e) {
					throw new OjvmWCUException(7, "Get operation", configuration, e);
				}
				for (int j = 0; j < classunderConsideration.getMethods().length; j++) {
					if (classunderConsideration.getMethods()[j].getName()
							.contains("getAs")) {

						operations.add(classunderConsideration.getMethods()[j]);
					}
				}
			}
		}
		return operations;
	}
}
