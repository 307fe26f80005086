/*
 * Marks the current thread as loading extension-plugin configuration for the span of a
 * try-with-resources block; close() takes the mark away.
 */
package kd.bos.extplugin.internal;

public final class LoadingExtPluginContext implements AutoCloseable {
	
	private static final ThreadLocal<LoadingExtPluginContext> current = new ThreadLocal<>();
	
	private LoadingExtPluginContext() {}
	
	public static LoadingExtPluginContext setupLoad() {
		LoadingExtPluginContext ctx = new LoadingExtPluginContext();
		current.set(ctx);
		return ctx;
	}
	
	@Override
	public void close() {
		current.remove();
	}
}
