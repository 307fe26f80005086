/*
 * Stands in for the host platform's trace hint; the stand-in tracer has no APM link to cut.
 */
package kd.bos.dataentity.trace;

public final class EntityTraceHint {
	
	private static final EntityTraceHint disLinkAPM = new EntityTraceHint();
	
	private EntityTraceHint() {}
	
	public static EntityTraceHint getHintDisLinkAPM() {
		return disLinkAPM;
	}
}
