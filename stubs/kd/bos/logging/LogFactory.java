/*
 * Stands in for the host platform's log factory: one java.util.logging logger for each class.
 */
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {
	
	private LogFactory() {}
	
	public static Log getLog(Class<?> cls) {
		return new Log(Logger.getLogger(cls.getName()));
	}
}
