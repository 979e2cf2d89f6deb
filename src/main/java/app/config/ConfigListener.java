/*
 * Receives config-fetch callbacks: start, success with raw JSON text, failure message, and named
 * events.
 */
package app.config;

import java.util.Map;

public interface ConfigListener {
	public void configStart();
	public void configSuccess(String jsonConfigString);
	public void configFail(String message);
	public void event(String type, Map<String, Object> params);
}
