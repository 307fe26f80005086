/*
 * Stands in for the host platform's entity cache: the primary keys found for a set of filters,
 * kept in memory for each account and entity.
 */
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataEntityCacheManager {
	
	private static final Map<String, Object[]> cachePks = new ConcurrentHashMap<>();
	
	private final String prefix;
	
	public DataEntityCacheManager(DynamicObjectType type) {
		RequestContext rc = RequestContext.get();
		prefix = (rc == null ? null : rc.getAccountId()) + "/" + type.getName() + "/";
	}
	
	/**
	 * @return null on a miss
	 */
	public Object[] getCachePks(QFilter[] filters) {
		return cachePks.get(prefix + Arrays.toString(filters));
	}
	
	public void putCachePks(QFilter[] filters, Object[] pks) {
		cachePks.put(prefix + Arrays.toString(filters), pks);
	}
}
