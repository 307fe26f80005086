/*
 * Stands in for the host platform's data entity: property values by property name.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
	
	private final Map<String, Object> values = new HashMap<>();
	
	public void set(String name, Object value) {
		values.put(name, value);
	}
	
	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}
	
	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(values.get(name));
	}
	
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.get(name);
	}
}
