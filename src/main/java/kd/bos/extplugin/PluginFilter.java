/*
 * Extra conditions for extracting the plugins of an extension point, as key/value pairs that a
 * PluginProvider reads back through toMap.
 */
package kd.bos.extplugin;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 抽取扩展的附加条件
 */
@SdkPublic
public final class PluginFilter {
	
	private final Map<String, Object> map = new HashMap<>();
	
	private PluginFilter() {}
	
	public static PluginFilter create() {
		return new PluginFilter();
	}
	
	public PluginFilter set(String key, Object value) {
		map.put(key, value);
		return this;
	}
	
	public Map<String, Object> toMap() {
		return map;
	}
}
