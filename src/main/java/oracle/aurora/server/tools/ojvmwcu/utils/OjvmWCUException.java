package oracle.aurora.server.tools.ojvmwcu.utils;

import java.util.logging.Level;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;

/**
 * An error that ends the run. The code picks a standard message where none is given, and is the
 * program's exit status.
 */
public class OjvmWCUException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public OjvmWCUException(int errorCode, String message,
			Configuration configuration, Throwable cause) {
		super("Error " + errorCode + ": " + message
				+ (cause == null ? "" : " (" + cause + ")"), cause);
		this.errorCode = errorCode;
		// With -v the cause's stack trace is logged too.
		if (cause != null && configuration != null
				&& configuration.OWCULogger.getLevel() == Level.FINE) {
			configuration.OWCULogger.log(Level.INFO, cause.toString(), cause);
		}
	}

	public OjvmWCUException(int errorCode, Configuration configuration,
			Throwable cause) {
		this(errorCode, standardMessage(errorCode), configuration, cause);
	}

	static String standardMessage(int errorCode) {
		switch (errorCode) {
		case 4:
			return "The client stub tool failed";
		case 7:
		case 8:
		case 16:
			return "Class not found";
		case 9:
			return "Cannot create the jar file";
		case 10:
			return "Cannot run the client stub tool";
		case 15:
			return "Cannot find an accessor";
		default:
			return "General error";
		}
	}

	public int getErrorCode() {
		return errorCode;
	}
}
