/*
 * Stands in for the host platform's database access, over JDBC. Each account (that of the
 * thread's RequestContext, or "default") and route has its own database; the system property
 * kd.stub.db.url is its JDBC URL pattern, with %1$s the account and %2$s the route key. By default
 * that is an in-memory H2 database that lives as long as the JVM and gets the host's tables
 * (tables.sql beside this file) on its first connection.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;

public final class DB {
	
	private static final String urlPattern = System.getProperty("kd.stub.db.url",
			"jdbc:h2:mem:%1$s_%2$s;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:kd/bos/db/tables.sql'");
	
	private DB() {}
	
	public static Connection getConnection(DBRoute route) throws SQLException {
		RequestContext rc = RequestContext.get();
		String account = rc == null || rc.getAccountId() == null ? "default" : rc.getAccountId();
		return DriverManager.getConnection(String.format(urlPattern, account, route.getRouteKey()));
	}
	
	public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
		return query(route, sql.getSql(), sql.getParams(), rs -> {
			List<Row> rows = new ArrayList<>();
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] values = new Object[count];
				for (int i = 0; i < count; i++) {
					values[i] = rs.getObject(i + 1);
				}
				rows.add(i -> values[i]);
			}
			return new DataSet(rows);
		});
	}
	
	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, Collections.emptyList(), handler);
	}
	
	private static <T> T query(DBRoute route, String sql, List<Object> params, ResultSetHandler<T> handler) {
		try (Connection con = getConnection(route); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				Object param = params.get(i);
				if (param instanceof SqlParameter) {
					ps.setObject(i + 1, ((SqlParameter) param).getValue(), ((SqlParameter) param).getDbType());
				} else {
					ps.setObject(i + 1, param);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (Exception e) {
			throw new RuntimeException("query failed: " + sql, e);
		}
	}
}
