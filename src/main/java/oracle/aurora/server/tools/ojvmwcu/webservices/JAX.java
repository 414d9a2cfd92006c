/*
 * Base for generators that turn web service operations into Java sources and PL/SQL wrappers.
 * Subclasses supply operation discovery, the tool run and the wrapper and source generation. The
 * shared helpers write a catalog properties file and the cleanup script, give out unique PL/SQL
 * method names tracked per instance, and fill a README template from the Configuration's file
 * paths, new types and operation map.
 */
package oracle.aurora.server.tools.ojvmwcu.webservices;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.input.OptionStrings;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUException;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUUtils;

// This is the abstract JAX object


public abstract class JAX {
	
	
	Configuration configuration;
	ArrayList<String> prePlsqlWrapper = new ArrayList<String>();

	public JAX(Configuration configuration) {
		this.configuration = configuration;

	}

	/*
	 * This is the main function for producing the wrappers
	 */
	public abstract Boolean generateWrappers()
			throws OjvmWCUException;

	/*
	 * This will create the PL/SQL wrappers for a specified set of functions.
	 */
	public abstract Boolean generatePLSQLWrappers(
			ArrayList<Method> operationFunc, String plsqlWrapperName,
			ClassLoader customClassLoader) throws OjvmWCUException;

	/*
	 * This will generate the Java source
	 */
	public abstract Boolean generateJavaSrc(ArrayList<Method> operationFunc,
			String fileName, String javaSrcKeepFileName, ClassLoader customClassLoader)
			throws OjvmWCUException;

	/*
	 * This will run the desired JAX- tool
	 */
	public abstract Boolean runJAXTool() throws OjvmWCUException;


	/*
	 * This will create the catalog properties file
	 */
	public Boolean createCatalogProperties() throws OjvmWCUException{
		ArrayList <String> catalogPropertiesFile = new ArrayList<String>();
		
		catalogPropertiesFile.add("catalogs=;");
		
		// The path is built with a "/" separator under the configured temporary directory.
		String outputCatalogPropertiesFile = configuration.tmpDirectory + "/CatalogManager.properties";
		
		OjvmWCUUtils.writeToFile(outputCatalogPropertiesFile,
				catalogPropertiesFile, configuration);

		return Boolean.TRUE;
	}
	
	/**
	 * Holds every name returned by getNewPlsqlMethodName on this instance, so uniqueness holds
	 * only within one JAX object and is checked ignoring case.
	 */
	ArrayList<String> allMethodNameArray = new ArrayList<String>();
	/*
	 * This will create unique PLSQL method names
	 */
	String getNewPlsqlMethodName(String methodName) {
		/* Create a PL/SQL name */
		String newMethodName = methodName;
		// Names over 25 characters are cut to 25 first, and any numeric suffix is appended to the
		// cut base, so a result can run longer than 25.
		if (methodName.length() > 25) {
			newMethodName = methodName.substring(0, 25);
		}

		int cnt = 1;
		Boolean foundUniqueName = Boolean.FALSE;

		String uniqueName = newMethodName;
		// The whole list is scanned again after each new candidate, because a suffixed name may
		// itself already be taken. For example, if "getOrder" and "getOrder_1" exist, the scan
		// tries "getOrder_1" and then settles on "getOrder_2".
		while (foundUniqueName == false) {
			foundUniqueName = Boolean.TRUE;
			for (int i = 0; i < allMethodNameArray.size(); i++) {
				if (allMethodNameArray.get(i).equalsIgnoreCase(uniqueName)) {
					uniqueName = newMethodName + "_" + cnt;
					cnt++;
					foundUniqueName = Boolean.FALSE;
					break;
				}
			}
		}

		// The name is recorded before returning so that later calls avoid it.
		allMethodNameArray.add(uniqueName);

		return uniqueName;
	}
	
	/*
	 * Create the cleanupwrapper
	 */
	public Boolean generateCleanupWrapper() throws OjvmWCUException{
		// Writes the cleanup lines already gathered in configuration.webServiceCleanup, so it
		// should run after generation has filled that list.
		OjvmWCUUtils.writeToFile(configuration.getCleanUpFile(), configuration.webServiceCleanup,
				configuration);
		return Boolean.TRUE;
	}
	
	/*
	 * This will get the operation functions
	 */
	public abstract ArrayList<Method> getOperationFunctions(ClassLoader customClassLoader, File[] directoryFileList)
			throws OjvmWCUException;
	
	/**
	 * Uses the Configuration passed in, not the field, for every path and value.
	 */
	public Boolean createHelpFile(Configuration configuration) throws OjvmWCUException{
		String jarFile = new File(configuration.getJarFileName()).getAbsolutePath();
		String gFile = new File (configuration.getGrantFile()).getAbsolutePath();
		String rFile = new File (configuration.getRevokeFile()).getAbsolutePath();
		String wFile = new File (configuration.getPlsqlWrapperName()).getAbsolutePath();
		// Every "wrapper" in the absolute path is replaced, so "/out/ws_wrapper.sql" becomes
		// "/out/ws_cleanup_wrapper.sql".
		String cleanwFile = wFile.replace("wrapper", "cleanup_wrapper");
		
		
		//Read the readme template and fill in the string
		String helpStr = "";
		// If the template resource is missing or unreadable, the stack trace is printed and the
		// placeholders are still replaced in whatever text was read, possibly none.
		try {
			InputStream in = this.getClass().getResourceAsStream(configuration.readmeTemplate);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String curline;
			while((curline = br.readLine())!=null){
				helpStr = helpStr + curline + "\n";
			}
			br.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		helpStr = helpStr.replace("?jarFile?", jarFile);
		helpStr = helpStr.replace("?gFile?", gFile);
		helpStr = helpStr.replace("?rFile?", rFile);
		helpStr = helpStr.replace("?wFile?", wFile);
		helpStr = helpStr.replace("?cleanwFile?", cleanwFile);
		String newTypesString = "";
		// The section is added only when types were created, and entries equal to "/" are left
		// out.
		if (configuration.newTypesCreate.size() > 0){
			newTypesString = "\n\tNew Types Created";
			for (int i = 0; i < configuration.newTypesCreate.size();i++){
				if (!configuration.newTypesCreate.get(i).equals("/")){
					newTypesString = newTypesString + "\n\t" + configuration.newTypesCreate.get(i);
				}
			}
		}
		String Operations = "";
		Iterator<Map.Entry<String,String>> entries = configuration.operationHelper.entrySet().iterator();
		while (entries.hasNext()){
			Map.Entry<String,String> op = entries.next();
			String operationName = op.getKey();
			// The credentials and certificate procedures fill their own placeholders instead of
			// appearing in the operation list. Once the first match has replaced the placeholder,
			// later matches find nothing to replace.
			if (operationName.contains(configuration.credProcedureName)){
				helpStr = helpStr.replace("?credentials?", op.getKey());
				continue;
			}
			if (operationName.contains(configuration.grabAndSaveCertificateProcedureName)){
				helpStr = helpStr.replace("?truststore?", op.getKey());
				continue;
			}
			if (op.getValue() != null){
				// An operation with a return value is listed as "op" returns "type". Without one,
				// only the quoted name is listed.
				Operations = Operations + "\n         \"" + op.getKey() + "\" returns \"" + op.getValue().trim() + "\"";
				continue;
			}
			Operations = Operations + "\n         \"" + op.getKey() + "\"";
		}
		helpStr = helpStr.replace("?newTypes?", newTypesString);
		helpStr = helpStr.replace("?operations?", Operations);

		String outputHelpFile = configuration.optionValue(OptionStrings.OUT_DIRECTORY) 
				+ "/README.txt";
		ArrayList <String> helpFile = new ArrayList<String>();
		helpFile.add(helpStr);
		// The whole README text is written as a single list element.
		OjvmWCUUtils.writeToFile(outputHelpFile,
				helpFile, configuration);
		return Boolean.TRUE;
	}
}
