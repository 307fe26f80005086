/*
 * Stands in for the host platform's trace span: collects tags and writes them to the log, at
 * level FINE, when it closes.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class EntityTraceSpan implements AutoCloseable {
	
	private static final Logger logger = Logger.getLogger(EntityTraceSpan.class.getName());
	
	private final String name;
	private final Map<String, Object> tags = new LinkedHashMap<>();
	
	EntityTraceSpan(String name) {
		this.name = name;
	}
	
	public void addLocaleTag(String key, Object value) {
		tags.put(key, value);
	}
	
	@Override
	public void close() {
		logger.fine(() -> name + " " + tags);
	}
}
