/*
 * Stands in for the host platform's entity metadata store. It keeps the generated extension
 * plugin records of each entity (maps with elementKey, extNumber, className, type and enable),
 * which a caller registers; it holds no deployed entity metadata.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EntityMetadataCache {
	
	private static final Map<String, List<Map<String, Object>>> genExtPlugins = new ConcurrentHashMap<>();
	
	private EntityMetadataCache() {}
	
	public static void putGenExtPlugins(String entityNumber, List<Map<String, Object>> plugins) {
		genExtPlugins.put(entityNumber, plugins);
	}
	
	public static List<Map<String, Object>> getGenExtPlugins(String entityNumber) {
		return genExtPlugins.get(entityNumber);
	}
	
	public static DynamicObjectType getDataEntityType(String number) {
		throw new UnsupportedOperationException("the stand-in holds no deployed entity metadata: " + number);
	}
}
