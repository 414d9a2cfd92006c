package oracle.aurora.server.tools.ojvmwcu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import ojvmwcu.stubs.CallRunner;

/** Runs the tool and the generated wrappers as a user would, and collects what they print. */
public class Runs {

	/** The stand-in jar, handed to the tool with -cp. */
	public static String stubsJar() throws Exception {
		return new File(oracle.sql.STRUCT.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** Runs the tool with the given arguments; returns its exit status and what it printed. */
	public static Object[] tool(String... args) {
		PrintStream err = System.err;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		System.setOut(new PrintStream(printed, true));
		try {
			return new Object[] { OjvmWCU.run(args), printed.toString() };
		} finally {
			System.setErr(err);
			System.setOut(out);
		}
	}

	/** Makes the calls through the stand-in runner, as one database session; returns its lines. */
	public static List<String> calls(Path out, String name, String... calls) throws Exception {
		List<String> args = new ArrayList<String>();
		args.add(out.resolve(name + "_wrapper.sql").toString());
		args.add(out.resolve(name + ".jar").toString());
		args.addAll(Arrays.asList(calls));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		CallRunner.run(args.toArray(new String[0]), new PrintStream(printed, true));
		return Arrays.asList(printed.toString().split("\\R"));
	}

	public static List<String> jarEntries(Path jar) throws Exception {
		List<String> names = new ArrayList<String>();
		try (JarFile file = new JarFile(jar.toFile())) {
			for (ZipEntry entry : java.util.Collections.list(file.entries())) {
				names.add(entry.getName());
			}
		}
		return names;
	}
}
