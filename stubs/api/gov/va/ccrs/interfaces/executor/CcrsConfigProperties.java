package gov.va.ccrs.interfaces.executor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the executor that loads interface jobs (not available here): the config that the
 * executor hands to a job, its values by camelCase name. A missing name gives null.
 */
public class CcrsConfigProperties {

	private final Map<String, Object> properties = new HashMap<>();

	public Object getProperty(String name) throws Exception {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
