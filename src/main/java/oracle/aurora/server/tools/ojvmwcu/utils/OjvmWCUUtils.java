package oracle.aurora.server.tools.ojvmwcu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.input.OptionStrings;

/**
 * File, compiler, jar and class loading helpers.
 */
public class OjvmWCUUtils {

	/** One loader for each temporary directory, so classes and methods compare equal. */
	private static final HashMap<String, URLClassLoader> generatedClassLoaders = new HashMap<String, URLClassLoader>();

	/**
	 * Writes the lines to the file, creating its folders.
	 */
	public static boolean writeToFile(String fileName, ArrayList<String> lines,
			Configuration configuration) throws OjvmWCUException {
		try {
			Path path = Paths.get(fileName).toAbsolutePath();
			Files.createDirectories(path.getParent());
			Files.write(path, lines);
			return true;
		} catch (IOException e) {
			throw new OjvmWCUException(2, "Cannot write " + fileName, configuration, e);
		}
	}

	/**
	 * Compiles a source file into the temporary directory against the given class path and the
	 * tool's own. Returns false, after logging the compiler's messages, on a compile error.
	 */
	public static boolean compileJavaClass(String fileName, String[] classPath,
			Configuration configuration) {
		ArrayList<String> entries = new ArrayList<String>();
		for (String entry : classPath) {
			if (!entry.isEmpty()) {
				entries.add(entry);
			}
		}
		entries.add(getToolClassPath());
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		int result = compiler.run(null, messages, messages, "-proc:none", "-nowarn",
				"-encoding", "UTF-8", "-d", configuration.tmpDirectory,
				"-cp", String.join(File.pathSeparator, entries), fileName);
		if (result != 0) {
			configuration.OWCULogger.severe(messages.toString());
		}
		return result == 0;
	}

	/**
	 * The class path for compiling generated code: the temporary directory, the output
	 * directory (where generated sources are found) and the -cp entries, split on ';'.
	 */
	public static String[] getAdditionalClasspath(Configuration configuration) {
		ArrayList<String> entries = new ArrayList<String>();
		entries.add(configuration.tmpDirectory);
		entries.add(configuration.optionValue(OptionStrings.OUT_DIRECTORY));
		entries.addAll(Arrays.asList(configuration.optionValue(OptionStrings.CLASS_PATH).split(";")));
		return entries.toArray(new String[0]);
	}

	/**
	 * The tool's own class path: each entry of java.class.path and the Class-Path entries of
	 * each jar's manifest, as "java -jar" sees it.
	 */
	public static String getToolClassPath() {
		LinkedHashSet<String> entries = new LinkedHashSet<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.isEmpty()) {
				continue;
			}
			entries.add(entry);
			if (entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(entry)) {
					Manifest manifest = jar.getManifest();
					String classPath = manifest == null ? null
							: manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
					if (classPath != null) {
						for (String reference : classPath.trim().split("\\s+")) {
							entries.add(new File(new File(entry).toURI().resolve(reference)).getPath());
						}
					}
				} catch (IOException e) {
					// An unreadable jar adds only itself.
				}
			}
		}
		return String.join(File.pathSeparator, entries);
	}

	/**
	 * Adds to the jar every file below source but Java sources (listed files are always added),
	 * each named by its path below basePath.
	 */
	public static void createJar(JarOutputStream target, File source, String basePath,
			ArrayList<File> fileList, Configuration configuration) throws OjvmWCUException {
		File[] files = source.listFiles();
		if (files == null) {
			return;
		}
		try {
			for (File file : files) {
				if (file.isDirectory()) {
					createJar(target, file, basePath, fileList, configuration);
				} else if (!file.getName().endsWith(".java") || fileList.contains(file)) {
					String name = new File(basePath).toURI().relativize(file.toURI()).getPath();
					target.putNextEntry(new JarEntry(name));
					Files.copy(file.toPath(), target);
					target.closeEntry();
				}
			}
		} catch (IOException e) {
			throw new OjvmWCUException(9, configuration, e);
		}
	}

	/**
	 * The class loader over the temporary directory: the same instance on every call.
	 */
	public static URLClassLoader getGeneratedClassLoader(Configuration configuration)
			throws OjvmWCUException {
		URLClassLoader loader = generatedClassLoaders.get(configuration.tmpDirectory);
		if (loader == null) {
			try {
				loader = URLClassLoader.newInstance(new URL[] {
						new File(configuration.tmpDirectory).toURI().toURL() });
			} catch (MalformedURLException e) {
				throw new OjvmWCUException(2, "Cannot create class loader for generated classes",
						configuration, e);
			}
			generatedClassLoaders.put(configuration.tmpDirectory, loader);
		}
		return loader;
	}

	/**
	 * Checks with the security manager, if there is one, that the class's package may be
	 * accessed.
	 */
	@SuppressWarnings({ "removal", "rawtypes" })
	public static void checkPackageAccess(Class cls) {
		SecurityManager sm = System.getSecurityManager();
		String name = cls.getName();
		if (sm != null && name.lastIndexOf('.') > 0) {
			sm.checkPackageAccess(name.substring(0, name.lastIndexOf('.')));
		}
	}
}
