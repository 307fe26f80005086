/*
 * Stands in for the host platform's database route: the key of the database a query goes to.
 */
package kd.bos.db;

public final class DBRoute {
	
	public static final DBRoute meta = new DBRoute("sys.meta");
	public static final DBRoute basedata = new DBRoute("basedata");
	
	private final String routeKey;
	
	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}
	
	public String getRouteKey() {
		return routeKey;
	}
}
