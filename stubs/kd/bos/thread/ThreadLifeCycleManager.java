/*
 * Stands in for the host platform's thread life cycle manager: a wrapped callable runs with the
 * RequestContext of the thread that wrapped it.
 */
package kd.bos.thread;

import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;

public final class ThreadLifeCycleManager {
	
	private ThreadLifeCycleManager() {}
	
	public static <V> Callable<V> wrapCallable(Callable<V> callable) {
		RequestContext rc = RequestContext.get();
		return () -> {
			RequestContext old = RequestContext.get();
			RequestContext.set(rc);
			try {
				return callable.call();
			} finally {
				RequestContext.set(old);
			}
		};
	}
}
