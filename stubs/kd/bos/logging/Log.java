/*
 * Stands in for the host platform's log: hands each message on to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
	
	private final Logger logger;
	
	Log(Logger logger) {
		this.logger = logger;
	}
	
	public void info(String msg, Throwable e) {
		logger.log(Level.INFO, msg, e);
	}
	
	public void error(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}
}
