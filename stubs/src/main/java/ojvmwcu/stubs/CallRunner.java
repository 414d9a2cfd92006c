/*
 * Stand-in for the database's part in a call. It reads a generated <name>_wrapper.sql (its
 * CREATE TYPE lines and the call specs of its package body) and, for each call it is given,
 * invokes the Java method that the call spec names, from the generated jar, and prints the
 * result, then each IN OUT parameter as "<name> = <value>". The calls of one run share one Java
 * VM, as the calls of one database session do.
 *
 * Usage: java -cp OjvmWCU.jar:ojvmwcu-stubs.jar ojvmwcu.stubs.CallRunner <wrapper.sql> <jar>
 *        "<PACKAGE>.<function> <argument> ..." ...
 * An argument is a word (a NUMBER, a VARCHAR2, a RAW in hex), null, or a list in parentheses
 * that gives an object type's attributes or a VARRAY's elements, e.g. "CALC.add 2 3" or
 * "CALC.older (Ann 30 (red green) (BLUE))".
 */
package ojvmwcu.stubs;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.ARRAY;
import oracle.sql.RAW;
import oracle.sql.STRUCT;

public class CallRunner {

	static final Pattern OBJECT_TYPE = Pattern.compile(
			"TYPE\\s+(\\w+)\\s+AS\\s+OBJECT\\s*\\((.*?)\\)\\s*;", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern VARRAY_TYPE = Pattern.compile(
			"TYPE\\s+(\\w+)\\s+IS\\s+VARRAY\\s*\\(\\d+\\)\\s*OF\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
	static final Pattern PACKAGE_BODY = Pattern.compile("PACKAGE\\s+BODY\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
	static final Pattern CALL_SPEC = Pattern.compile(
			"(?:FUNCTION|PROCEDURE)\\s+(\\w+)\\s*(?:\\(([^)]*)\\))?[^']*'([\\w.$]+)\\.(\\w+)\\(([^)]*)\\)(?:\\s+return\\s+([\\w.\\[\\]]+))?'",
			Pattern.CASE_INSENSITIVE);

	final Map<String, List<String>> objectTypes = new HashMap<String, List<String>>();
	final Map<String, String> varrayTypes = new HashMap<String, String>();
	final Map<String, MatchResult> callSpecs = new HashMap<String, MatchResult>();
	String packageName;
	ClassLoader loader;
	int position;

	public static void main(String[] args) throws Exception {
		System.exit(run(args, System.out));
	}

	/** Runs the calls and returns the number that failed. */
	public static int run(String[] args, PrintStream out) throws Exception {
		CallRunner runner = new CallRunner();
		String sql = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		Matcher matcher = OBJECT_TYPE.matcher(sql);
		while (matcher.find()) {
			List<String> attributeTypes = new ArrayList<String>();
			for (String attribute : matcher.group(2).split(",")) {
				String[] words = attribute.trim().split("\\s+");
				if (words.length > 1) {
					attributeTypes.add(words[1]);
				}
			}
			runner.objectTypes.put(matcher.group(1).toUpperCase(), attributeTypes);
		}
		matcher = VARRAY_TYPE.matcher(sql);
		while (matcher.find()) {
			runner.varrayTypes.put(matcher.group(1).toUpperCase(), matcher.group(2).toUpperCase());
		}
		matcher = PACKAGE_BODY.matcher(sql);
		matcher.find();
		runner.packageName = matcher.group(1);
		matcher = CALL_SPEC.matcher(sql.substring(matcher.end()));
		while (matcher.find()) {
			// Subprograms that share a name share one entry here, the last one found, whereas
			// PL/SQL allows overloaded package subprograms and picks one by its arguments.
			runner.callSpecs.put(matcher.group(1).toUpperCase(), matcher.toMatchResult());
		}
		runner.loader = new URLClassLoader(new URL[] { new File(args[1]).toURI().toURL() },
				CallRunner.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(runner.loader);
		int failed = 0;
		for (int i = 2; i < args.length; i++) {
			try {
				runner.call(args[i], out);
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				out.println("Error: " + cause);
				failed++;
			}
		}
		return failed;
	}

	void call(String text, PrintStream out) throws Exception {
		position = 0;
		List<Object> words = parse(text);
		String[] name = ((String) words.get(0)).split("\\.");
		MatchResult spec = callSpecs.get(name[name.length - 1].toUpperCase());
		if (spec == null || (name.length > 1 && !name[0].equalsIgnoreCase(packageName))) {
			throw new IllegalArgumentException("no call spec for " + words.get(0));
		}
		String[] plsqlParameters = split(spec.group(2));
		String[] javaParameters = split(spec.group(5));
		Class<?>[] parameterTypes = new Class<?>[javaParameters.length];
		Object[] arguments = new Object[javaParameters.length];
		for (int i = 0; i < javaParameters.length; i++) {
			parameterTypes[i] = javaClass(javaParameters[i]);
			String[] declaration = plsqlParameters[i].split("\\s+");
			Object value = toSql(declaration[declaration.length - 1], words.get(i + 1));
			if (parameterTypes[i].isArray() && parameterTypes[i] != byte[].class) {
				// An IN OUT parameter is passed as a one-element array.
				arguments[i] = Array.newInstance(parameterTypes[i].getComponentType(), 1);
				Array.set(arguments[i], 0, toJava(value, parameterTypes[i].getComponentType()));
			} else {
				arguments[i] = toJava(value, parameterTypes[i]);
			}
		}
		Method method = Class.forName(spec.group(3), true, loader).getDeclaredMethod(spec.group(4), parameterTypes);
		Class<?> returnType = spec.group(6) == null ? void.class : javaClass(spec.group(6));
		if (method.getReturnType() != returnType) {
			throw new NoSuchMethodException(spec.group(3) + "." + spec.group(4) + " does not return " + returnType.getName());
		}
		method.setAccessible(true);
		Object result = method.invoke(null, arguments);
		if (returnType != void.class) {
			out.println(format(result));
		}
		for (int i = 0; i < arguments.length; i++) {
			if (plsqlParameters[i].toUpperCase().contains(" IN OUT ")) {
				out.println(plsqlParameters[i].trim().split("\\s+")[0] + " = " + format(Array.get(arguments[i], 0)));
			}
		}
	}

	static String[] split(String list) {
		return list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
	}

	/** Reads words and parenthesised lists, up to the end or the closing parenthesis. */
	List<Object> parse(String text) {
		List<Object> values = new ArrayList<Object>();
		while (position < text.length()) {
			char c = text.charAt(position);
			if (c == ')') {
				position++;
				return values;
			} else if (c == '(') {
				position++;
				values.add(parse(text));
			} else if (Character.isWhitespace(c) || c == ',') {
				position++;
			} else {
				int start = position;
				while (position < text.length() && " \t,()".indexOf(text.charAt(position)) < 0) {
					position++;
				}
				values.add(text.substring(start, position));
			}
		}
		return values;
	}

	/** Builds the value that the database holds for a SQL type. */
	Object toSql(String type, Object argument) {
		type = type.toUpperCase();
		if (argument == null || "null".equals(argument)) {
			return null;
		} else if (objectTypes.containsKey(type)) {
			List<String> attributeTypes = objectTypes.get(type);
			Object[] attributes = new Object[attributeTypes.size()];
			for (int i = 0; i < attributes.length; i++) {
				attributes[i] = toSql(attributeTypes.get(i), ((List<?>) argument).get(i));
			}
			return new STRUCT(type, attributes);
		} else if (varrayTypes.containsKey(type)) {
			String elementType = varrayTypes.get(type);
			List<?> values = (List<?>) argument;
			Object[] elements = elementType.equals("VARCHAR2") ? new String[values.size()]
					: elementType.equals("NUMBER") ? new BigDecimal[values.size()] : new Object[values.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = toSql(elementType, values.get(i));
			}
			return new ARRAY(type, elements);
		} else if (type.startsWith("NUMBER")) {
			return new BigDecimal((String) argument);
		} else if (type.startsWith("BINARY_DOUBLE")) {
			return Double.valueOf((String) argument);
		} else if (type.startsWith("BINARY_FLOAT")) {
			return Float.valueOf((String) argument);
		} else if (type.startsWith("RAW")) {
			String hex = (String) argument;
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return bytes;
		}
		return argument;
	}

	/** Converts a SQL value to the Java class that the call spec names, as the database does. */
	static Object toJava(Object value, Class<?> type) {
		if (value instanceof BigDecimal) {
			BigDecimal number = (BigDecimal) value;
			if (type == int.class || type == Integer.class) {
				return number.intValue();
			} else if (type == long.class || type == Long.class) {
				return number.longValue();
			} else if (type == boolean.class || type == Boolean.class) {
				return number.signum() != 0;
			} else if (type == double.class || type == Double.class) {
				return number.doubleValue();
			}
		} else if (value instanceof byte[] && type == RAW.class) {
			return new RAW((byte[]) value);
		}
		return value;
	}

	Class<?> javaClass(String name) throws ClassNotFoundException {
		name = name.trim();
		if (name.endsWith("[]")) {
			return Array.newInstance(javaClass(name.substring(0, name.length() - 2)), 0).getClass();
		}
		for (Class<?> primitive : new Class<?>[] { int.class, long.class, boolean.class, double.class,
				float.class, short.class, byte.class, char.class, void.class }) {
			if (primitive.getName().equals(name)) {
				return primitive;
			}
		}
		return Class.forName(name, false, loader);
	}

	static String format(Object value) throws Exception {
		if (value instanceof Struct) {
			Struct struct = (Struct) value;
			return struct.getSQLTypeName() + format(struct.getAttributes());
		} else if (value instanceof ARRAY) {
			return ((ARRAY) value).getSQLTypeName() + format(((ARRAY) value).getArray());
		} else if (value instanceof Object[]) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Object[]) value) {
				items.add(format(item));
			}
			return "(" + String.join(", ", items) + ")";
		} else if (value instanceof Clob) {
			return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		} else if (value instanceof Blob) {
			return format(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
		} else if (value instanceof RAW) {
			return format(((RAW) value).getBytes());
		} else if (value instanceof byte[]) {
			StringBuilder hex = new StringBuilder();
			for (byte b : (byte[]) value) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		}
		return String.valueOf(value);
	}
}
