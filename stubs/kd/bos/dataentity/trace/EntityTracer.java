/*
 * Stands in for the host platform's entity tracer: opens a span named after type and method.
 */
package kd.bos.dataentity.trace;

public final class EntityTracer {
	
	private EntityTracer() {}
	
	public static EntityTraceSpan create(String type, String method, EntityTraceHint hint) {
		return new EntityTraceSpan(type + "." + method);
	}
}
