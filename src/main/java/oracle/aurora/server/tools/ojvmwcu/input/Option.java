package oracle.aurora.server.tools.ojvmwcu.input;

/**
 * One command line option: its name (without the hyphen), whether it takes a value, its help
 * text and its default value.
 */
public class Option {

	private String optionName;
	private boolean argumentRequired;
	private String description;
	private String defaultValue;

	public Option(String optionName, boolean argumentRequired,
			String description, String defaultValue) {
		this.optionName = optionName;
		this.argumentRequired = argumentRequired;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	public String getOptionName() {
		return optionName;
	}

	public boolean isArgumentRequired() {
		return argumentRequired;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
