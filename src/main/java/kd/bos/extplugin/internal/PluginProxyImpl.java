/*
 * The proxy behind every PluginProxy factory. The extension plugins are the classes a provider
 * gives for the case, each created by its no-arg constructor. The global calls create them once,
 * on first use, and reuse them; callReplaceIfPresent creates its own for each call. A null
 * default plugin is skipped everywhere.
 */
package kd.bos.extplugin.internal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.extplugin.PluginCall;
import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProvider;
import kd.bos.extplugin.PluginProxy;

public final class PluginProxyImpl<P> implements PluginProxy<P> {
	
	private final P defaultPlugin;
	private final Class<P> pluginCls;
	private final String caseName;
	private final PluginFilter filter;
	private final PluginProvider provider;
	
	/**
	 * The shared extension plugins, null until the first global call.
	 */
	private volatile List<P> plugins;
	
	public PluginProxyImpl(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter, PluginProvider provider) {
		this.defaultPlugin = defaultPlugin;
		this.pluginCls = pluginCls;
		this.caseName = caseName;
		this.filter = filter;
		this.provider = provider;
	}
	
	/**
	 * The plugins come from the business extension points in the meta database.
	 */
	public PluginProxyImpl(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
		this(defaultPlugin, pluginCls, caseName, filter, PluginDBProvider.get());
	}
	
	@Override
	public <R> List<R> callBefore(PluginCall<P, R> call) {
		return invoke(withDefault(getExtPlugins(), false), call);
	}
	
	@Override
	public <R> List<R> callAfter(PluginCall<P, R> call) {
		return invoke(withDefault(getExtPlugins(), true), call);
	}
	
	@Override
	public <R> List<R> callReplace(PluginCall<P, R> call) {
		return replace(getExtPlugins(), call);
	}
	
	@Override
	public <R> List<R> callReplaceIfPresent(PluginCall<P, R> call) {
		return replace(createPlugins(), call);
	}
	
	@Override
	public List<P> getPlugins() {
		return withDefault(getExtPlugins(), true);
	}
	
	private <R> List<R> replace(List<P> extPlugins, PluginCall<P, R> call) {
		return invoke(extPlugins.isEmpty() ? withDefault(extPlugins, true) : extPlugins, call);
	}
	
	private <R> List<R> invoke(List<P> targets, PluginCall<P, R> call) {
		List<R> ret = new ArrayList<>(targets.size());
		for (P plugin : targets) {
			ret.add(call.call(plugin));
		}
		return ret;
	}
	
	private List<P> withDefault(List<P> extPlugins, boolean defaultFirst) {
		List<P> ret = new ArrayList<>(extPlugins);
		if (defaultPlugin != null) {
			ret.add(defaultFirst ? 0 : ret.size(), defaultPlugin);
		}
		return ret;
	}
	
	private List<P> getExtPlugins() {
		List<P> ret = plugins;
		if (ret == null) {
			synchronized (this) {
				if (plugins == null) {
					plugins = createPlugins();
				}
				ret = plugins;
			}
		}
		return ret;
	}
	
	private List<P> createPlugins() {
		List<P> ret = new ArrayList<>();
		for (Class<?> cls : provider.getPluginClasses(caseName, filter)) {
			try {
				ret.add(pluginCls.cast(cls.getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("create plugin failed: " + cls.getName(), e);
			}
		}
		return ret;
	}
}
