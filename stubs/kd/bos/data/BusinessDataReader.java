/*
 * Stands in for the host platform's data reader: reads the head rows of an entity type by primary
 * key from its table, with their entry rows in seq order, through the DB stand-in. A NULL column
 * takes its property's DefValue.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public final class BusinessDataReader {
	
	private BusinessDataReader() {}
	
	/**
	 * @return the objects found, keyed by primary key in the order of pks
	 */
	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
		Map<Object, DynamicObject> ret = new LinkedHashMap<>();
		for (Object pk : pks) {
			for (DynamicObject obj : read(type, type.getPrimaryKey(), pk)) {
				ret.put(pk, obj);
			}
		}
		return ret;
	}
	
	private static List<DynamicObject> read(DynamicObjectType type, String keyColumn, Object key) {
		List<Property> columns = new ArrayList<>();
		List<Property> entries = new ArrayList<>();
		String seq = null;
		String pk = type.getPrimaryKey();
		StringBuilder sql = new StringBuilder("select ").append(pk);
		for (Property p : type.getProperties()) {
			if ("EntryProp".equals(p.type)) {
				entries.add(p);
			} else if (p.name != null) {
				columns.add(p);
				sql.append(", ").append(p.alias);
				if ("seq".equals(p.name)) {
					seq = p.alias;
				}
			}
		}
		sql.append(" from ").append(type.getAlias()).append(" where ").append(keyColumn).append(" = ?");
		if (seq != null) {
			sql.append(" order by ").append(seq);
		}
		List<DynamicObject> ret = new ArrayList<>();
		SqlBuilder builder = new SqlBuilder().append(sql.toString(), key);
		try (DataSet ds = DB.queryDataSet("BusinessDataReader", new DBRoute(type.getDBRouteKey()), builder)) {
			for (Row row : ds) {
				DynamicObject obj = new DynamicObject();
				for (int i = 0; i < columns.size(); i++) {
					Object value = row.get(i + 1);
					obj.set(columns.get(i).name, value == null ? columns.get(i).defValue : value);
				}
				for (Property entry : entries) {
					DynamicObjectCollection rows = new DynamicObjectCollection();
					rows.addAll(read(entry.itemType, pk, row.get(0)));
					obj.set(entry.name, rows);
				}
				ret.add(obj);
			}
		}
		return ret;
	}
}
