/*
 * Tests CommandOptions parsing on its own. Before each test, four options are registered on a
 * fresh instance: two that take a value, one of them with a default, and two flags. A logger whose
 * only handler collects message texts lets the tests assert what was reported. JUnit makes a new
 * test instance for each method, so the options and messages start empty every time.
 */
package oracle.aurora.server.tools.ojvmwcu.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandOptionsTest {

	CommandOptions options = new CommandOptions();
	Logger logger = Logger.getAnonymousLogger();
	List<String> messages = new ArrayList<String>();

	@BeforeEach
	void register() {
		// true marks an option that takes a value; the fourth argument of OUT_DIRECTORY is its
		// default, ".".
		options.addOption(OptionStrings.PACKAGE, true, "package");
		options.addOption(OptionStrings.OUT_DIRECTORY, true, "output directory", ".");
		options.addOption(OptionStrings.KEEPSRC, false, "keep sources");
		options.addOption(OptionStrings.VERBOSE, false, "verbose");
		// Records are kept from parent handlers, so nothing reaches the console.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@Test
	void aValueBeginningWithAHyphenIsReportedMissing() {
		// -gen begins with a hyphen, so it is not taken as the value of -p; parsing fails and -p
		// counts as absent.
		assertFalse(options.parse(new String[] { "-p", "-gen" }, logger));
		assertEquals("Value missing for Option -p", messages.get(0));
		assertFalse(options.hasOption(OptionStrings.PACKAGE));
	}

	@Test
	void parsingStopsAtTheFirstUnknownToken() {
		// The option before the unknown token is kept, and the one after it is never read.
		assertFalse(options.parse(new String[] { "-keepsrc", "-nosuch", "-v" }, logger));
		assertEquals("Unrecognised option -nosuch", messages.get(0));
		assertTrue(options.hasOption(OptionStrings.KEEPSRC));
		assertFalse(options.hasOption(OptionStrings.VERBOSE));
	}

	@Test
	void flagsAndValuesAreSeenAndDefaultsFillIn() {
		assertTrue(options.parse(new String[] { "-keepsrc", "-p", "gen.calc" }, logger));
		assertTrue(options.hasOption(OptionStrings.KEEPSRC));
		assertFalse(options.hasOption(OptionStrings.VERBOSE));
		assertEquals("gen.calc", options.valueOf(OptionStrings.PACKAGE));
		// valueOf gives the default for an option that was not given, while hasOption stays false;
		// an option with neither a value nor a default gives null.
		assertEquals(".", options.valueOf(OptionStrings.OUT_DIRECTORY));
		assertFalse(options.hasOption(OptionStrings.OUT_DIRECTORY));
		assertNull(options.valueOf(OptionStrings.VERBOSE));
	}
}
