/*
 * Stands in for the host platform's exception helper: wraps a failure with a message.
 */
package kd.bos.xdb.exception;

public final class ExceptionUtil {
	
	private ExceptionUtil() {}
	
	public static RuntimeException asRuntimeException(String msg, Throwable e) {
		return new RuntimeException(msg, e);
	}
}
