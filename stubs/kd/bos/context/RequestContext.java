/*
 * Stands in for the host platform's request context: the account and tenant bound to the current
 * thread.
 */
package kd.bos.context;

public final class RequestContext {
	
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();
	
	private String accountId;
	private String tenantId;
	
	public static RequestContext get() {
		return current.get();
	}
	
	public static RequestContext create() {
		return new RequestContext();
	}
	
	public static void set(RequestContext rc) {
		current.set(rc);
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
