/*
 * Stands in for the host platform's entity type, as EntityItemTypes parses it from JSON: the
 * entity's name, table (Alias), database route and properties. An EntryProp's item type is the
 * entity type of its entry rows.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DynamicObjectType {
	
	private String name;
	private String alias;
	@SerializedName("DBRouteKey")
	private String dbRouteKey;
	private List<Property> properties = new ArrayList<>();
	
	public String getName() {
		return name;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String getDBRouteKey() {
		return dbRouteKey;
	}
	
	public List<Property> getProperties() {
		return properties;
	}
	
	/**
	 * The column of the primary key: the LongProp without a Name, by its Alias or else fid.
	 */
	public String getPrimaryKey() {
		for (Property p : properties) {
			if ("LongProp".equals(p.type) && p.name == null && p.alias != null) {
				return p.alias;
			}
		}
		return "fid";
	}
	
	/**
	 * One property as the JSON gives it; DefValue is the value of a NULL column.
	 */
	public static final class Property {
		@SerializedName("_Type_")
		public String type;
		public String name;
		public String alias;
		public Object defValue;
		public DynamicObjectType itemType;
	}
}
