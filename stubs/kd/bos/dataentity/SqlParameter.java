/*
 * Stands in for the host platform's SQL parameter: a value bound with its JDBC type.
 */
package kd.bos.dataentity;

public final class SqlParameter {
	
	private final String name;
	private final int dbType;
	private final Object value;
	
	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}
	
	public int getDbType() {
		return dbType;
	}
	
	public Object getValue() {
		return value;
	}
}
