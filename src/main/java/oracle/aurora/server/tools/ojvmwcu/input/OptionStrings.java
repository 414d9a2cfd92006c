/*
 * Each constant maps an option to the name typed after the hyphen on the command line, and
 * Configuration uses these names both to register and to look up options.
 */
package oracle.aurora.server.tools.ojvmwcu.input;

/**
 * The names of the command line options, without the hyphen.
 */
public enum OptionStrings {
	INPUT("i"),
	OUT_DIRECTORY("out"),
	PACKAGE("p"),
	KEEPSRC("keepsrc"),
	VERBOSE("v"),
	XAUTHFILE("Xauthfile"),
	WEBSERVICE_NAME("name"),
	LOG("log"),
	WSDL("wsdl"),
	WADL("wadl"),
	TMP_DIRECTORY("t"),
	CLASS_PATH("cp"),
	AUTO("auto"),
	EXTENSION("extension"),
	USER("user"),
	DBHOST("dbhost"),
	DBPORT("dbport"),
	ORASID("orasid"),
	ORASERV("oraserv"),
	/**
	 * JAXB_OPTION and BINDING differ only in the case of their names, so option lookup depends on
	 * case.
	 */
	JAXB_OPTION("B"),
	BINDING("b"),
	HTTPPROXY("httpproxy"),
	TARGET("target"),
	CATALOG("catalog");

	private final String value;

	OptionStrings(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
