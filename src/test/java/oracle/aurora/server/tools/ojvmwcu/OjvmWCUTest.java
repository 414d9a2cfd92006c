/*
 * Runs the command-line tool through Runs.tool and checks its exit status and what it prints. With
 * no arguments it prints the option help and exits with 1. An option without its value, an unknown
 * option, or a missing required -i is each named in the output before the tool exits with 1.
 */
package oracle.aurora.server.tools.ojvmwcu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OjvmWCUTest {

	@Test
	void withoutArgumentsPrintsTheHelpAndFails() {
		Object[] run = Runs.tool();
		String help = (String) run[1];
		assertEquals(1, run[0]);
		assertTrue(help.startsWith("WebService Options:"), help);
		// Each listed option must appear in the help as two tabs, a hyphen, its name, a space and
		// a newline; the hidden ones must not appear in that form.
		for (String option : new String[] { "i", "out", "p", "keepsrc", "v", "Xauthfile", "name", "log",
				"wsdl", "wadl", "t", "cp", "auto", "extension", "user", "dbhost", "dbport", "orasid", "oraserv" }) {
			assertTrue(help.contains("\t\t-" + option + " \n"), option);
		}
		for (String hidden : new String[] { "B", "b", "httpproxy", "target", "catalog" }) {
			assertFalse(help.contains("\t\t-" + hidden + " \n"), hidden);
		}
	}

	@Test
	void badArgumentsAreNamedAndFail() {
		Object[] run = Runs.tool("-p");
		assertEquals(1, run[0]);
		assertTrue(((String) run[1]).startsWith("Value missing for Option -p\nWebService Options:"));
		run = Runs.tool("-nosuch");
		assertEquals(1, run[0]);
		assertTrue(((String) run[1]).startsWith("Unrecognised option -nosuch\n"));
		// -p and -name are given but -i is not, so the required-option check is the one that
		// fails.
		run = Runs.tool("-p", "gen", "-name", "X");
		assertEquals(1, run[0]);
		assertTrue(((String) run[1]).startsWith("Option -i is required\n"));
	}
}
