/*
 * Stands in for the host platform's SQL builder: SQL text with its parameters in order.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SqlBuilder {
	
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();
	
	public SqlBuilder append(String sql, Object... params) {
		this.sql.append(sql);
		this.params.addAll(Arrays.asList(params));
		return this;
	}
	
	String getSql() {
		return sql.toString();
	}
	
	List<Object> getParams() {
		return params;
	}
}
