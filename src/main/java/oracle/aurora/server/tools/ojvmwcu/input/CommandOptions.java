package oracle.aurora.server.tools.ojvmwcu.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Defines an object to hold the command line arguments.
 * Even contains functions to parse through the arguments passed
 * and prints warning messages when a non existing option in set
 */
public class CommandOptions {

	/*
	 * The datastructure to hold the options
	 * */
	protected HashMap<String, Option> options;
	/*
	 * The datastructure to hold the parsed arguments
	 * */
	protected HashMap<String, String> arguments;

	/**
	 * creates an object to hold the command line arguments
	 */
	public CommandOptions() {
		options = new HashMap<String, Option>();
		arguments = new HashMap<String, String>();
	}

	/**
	 * adds an option to the command option
	 * <p>
	 *
	 * @param option Option to be added
	 */
	public void addOption(Option option) {
		// A later option with the same name replaces the earlier one.
		options.put(option.getOptionName(), option);
	}

	/**
	 * adds an option to the command option
	 * <p>
	 *
	 * @param optionName        name of the option
	 * @param argumentRequired  true is argument is required, else false
	 * @param description       description of the option
	 * @param defaultValue      default argument
	 */
	public void addOption(OptionStrings optionName,
			boolean argumentRequired, String description,
			String defaultValue) {
		addOption(new Option(optionName.getValue(),
				argumentRequired, description, defaultValue));
	}

	/**
	 * adds an option to the command option
	 * <p>
	 *
	 * @param optionName       name of the option
	 * @param argumentRequired true is argument is required, else false
	 * @param description      description of the option
	 */
	public void addOption(OptionStrings optionName,
			boolean argumentRequired, String description) {
		addOption(new Option(optionName.getValue(),
				argumentRequired, description, null));
	}

	/**
	 * parses through the arguments passed
	 * @param args The arguments passed
	 * @param oWCULogger logger for logging messages 
	 * <p>
	 * @return true is parse is successful
	 */
	public boolean parse(String[] args, Logger oWCULogger) {

	    for (int i = 0; i < args.length; i++) {
	    
		// Only the first hyphen is removed, wherever it stands, so "-out" becomes "out" and
		// "--out" becomes "-out", which will not match.
		String userInput = args[i].replaceFirst("-", "");

		if (options.containsKey(userInput)) {

			if (options.get(userInput).isArgumentRequired()) {

				// A following token that starts with "-" is taken as the next option, so a value
				// beginning with a hyphen is reported as missing.
				if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                                    // The pre-increment consumes the value so the loop does not
                                    // parse it as an option.
                                    arguments.put(userInput, args[++i]);
				} else {
					oWCULogger.info("Value missing for Option " + args[i]);
					printOptions(oWCULogger);
					return false;
				}
			} else {
				// Flags store their raw token, hyphen included; callers test them with hasOption,
				// not by value.
				arguments.put(userInput, args[i]);
			}
		} else {
			// Parsing stops at the first unknown token, but arguments stored before it stay in the
			// map.
			oWCULogger.info("Unrecognised option " + args[i]);
			printOptions(oWCULogger);
			return false;
		}
            }
            // Empty input succeeds with no arguments stored.
            return true;
         
	}

	public int size() {
		return arguments.size();
	}

	public boolean hasOption(OptionStrings option) {
		return arguments.containsKey(option.getValue());
	}

	public String valueOf(OptionStrings option) {
		if (arguments.containsKey(option.getValue())) {
			return arguments.get(option.getValue());
		} else {
           // This falls back to the registered default, which is null for options added without
           // one.
           return options.get(option.getValue()).getDefaultValue();		
		}
	}
	
   public void printOptions(Logger oWCULogger) {
      
      // constant strings - not accessible to users
      ArrayList<String> avoidDisplay = new ArrayList<String>();

      avoidDisplay.add("B");
      avoidDisplay.add("b");
      avoidDisplay.add("httpproxy");
      avoidDisplay.add("target");
      avoidDisplay.add("catalog");
      
      
      String optionHelp =  "WebService Options:\n"+
                            "\t-i, -out, -p, -keepsrc, -v, -Xauthfile, -name, -log, -wsdl, -wadl, -t, -cp, -auto, -extension\n"+
                            "Auto Mode Options:\n"+
                            "    -user\n"+
                            "Database Options:\n"+
                            "    -dbhost, -dbport, -orasid, -oraserv\n"+
                            "Usage:\n"+
                            "    java -jar OjvmWCU";
      
      // HashMap order, so options are not listed in the order they were added.
      for(Iterator<String> iterator = options.keySet().iterator(); iterator.hasNext() ;) {

         String key = iterator.next();         
         Option value = options.get(key);
         
         // Hidden options are still accepted by parse; they are only left out of the help text.
         if(avoidDisplay.contains(value.getOptionName()))
         continue;
         
         String description;
         
         // Each ">" in a description ends a line, and the following text is indented.
         if(value.getDescription().contains(">"))
            description = value.getDescription().replace(">", ">\n\t\t\t ");
         else
            description = "\n\t\t\t" + value.getDescription();
         
         if(value.isArgumentRequired()) {
            optionHelp += "\n\t\t-" + key + " " + description;   
         } else {
            optionHelp += "\n\t\t-" + key + " " + description;      
         }
      }

      oWCULogger.info(optionHelp);
   }
}
