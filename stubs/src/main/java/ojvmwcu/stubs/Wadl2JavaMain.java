/*
 * Stand-in for the wadl2java command line, which no package registry serves. It reads
 * "-o <dir> -p <package> -s <style> <wadl file or URL>" and hands the work on to wadl-core's
 * Wadl2Java. Its messages go to standard error as "Info: ...", "Warning: ..." and "Error: ...",
 * once the work is done: on a failure the error comes first, so that the first line tells how
 * the run went, and the exit status is 1.
 */
package ojvmwcu.stubs;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.jvnet.ws.wadl.util.MessageListener;
import org.jvnet.ws.wadl2java.Wadl2Java;

import com.sun.codemodel.writer.FileCodeWriter;

public class Wadl2JavaMain {

	public static void main(String[] args) {
		String outputDirectory = ".";
		String packageName = null;
		String style = Wadl2Java.STYLE_DEFAULT;
		String wadl = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-o")) {
				outputDirectory = args[++i];
			} else if (args[i].equals("-p")) {
				packageName = args[++i];
			} else if (args[i].equals("-s")) {
				style = args[++i];
			} else {
				wadl = args[i];
			}
		}
		ArrayList<String> messages = new ArrayList<String>();
		MessageListener listener = new MessageListener() {
			public void info(String message) {
				messages.add("Info: " + message);
			}

			public void warning(String message, Throwable cause) {
				messages.add("Warning: " + message);
			}

			public void error(String message, Throwable cause) {
				messages.add(0, "Error: " + message + (cause == null ? "" : " " + cause));
			}
		};
		try {
			File directory = new File(outputDirectory);
			directory.mkdirs();
			Wadl2Java.Parameters parameters = new Wadl2Java.Parameters()
					.setRootDir(directory.toURI())
					.setCodeWriter(new FileCodeWriter(directory))
					.setPkg(packageName)
					.setGenerationStyle(style)
					.setMessageListener(listener)
					.setCustomizations(new ArrayList<URI>())
					.setXjcArguments(new ArrayList<String>())
					.setCustomClassNames(new HashMap<String, String>());
			new Wadl2Java(parameters).process(wadl.contains("://") ? new URI(wadl) : new File(wadl).toURI());
		} catch (Exception e) {
			listener.error("wadl2java failed on " + wadl, e);
		}
		for (String message : messages) {
			System.err.println(message);
		}
		System.exit(messages.isEmpty() || !messages.get(0).startsWith("Error") ? 0 : 1);
	}
}
