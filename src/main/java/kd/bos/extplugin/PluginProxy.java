/*
 * Entry point for extension points. Static factories build a PluginProxyImpl from an optional
 * default plugin, the plugin interface, an extension point code, an optional filter and an
 * optional provider. Callers then run PluginCall lambdas against the plugins in before, after or
 * replace mode and collect each plugin's result into a list. The shorter create overloads only
 * fill in nulls and delegate to longer ones, so every proxy comes from one of the two
 * PluginProxyImpl constructors. createOpPlugin wires operation plugins to the GenPluginOpProvider
 * singleton, while createByKingScriptDeclared returns an object without building a proxy.
 */
package kd.bos.extplugin;

import java.util.List;
import java.util.function.Supplier;

import kd.bos.extplugin.internal.GenPluginOpProvider;
import kd.bos.extplugin.internal.PluginProxyImpl;
import kd.bos.extplugin.internal.ScriptExtensionFactory;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.engine.KingScriptEngine;

/**
 * 插件管理者
 * <p>代理将会在适当的时机创建插件，并在插件创建后调用插件，随后将插件返回值用于各种决策</p>
 * <p>业务插件在被调用时，将会按照其配置的条件自动逻辑过滤</p>
 * 
 * @param <P> 插件的类型（通常是插件接口的类型）
 */
@SdkPublic
public interface PluginProxy<P> {
	
	/**
	 * 调用扩展前执行方法。<br>
	 * 该调用为并发全局调用，建议调用此方法的入口拥有单例作用域或以某对象为关联的锁机制，避免并发问题
	 * 
	 * @param <R> 返回值的类型
	 * @param call PluginExtension函数式对象，实现对插件的调用(参数说明：业务插件的实例)
	 * @return List 业务插件返回结果集
	 */
	<R> List<R> callBefore(PluginCall<P, R> call);
	
	/**
	 * 调用扩展后执行方法。<br>
	 * 该调用为并发全局调用，建议调用此方法的入口拥有单例作用域或以某对象为关联的锁机制，避免并发问题
	 * 
	 * @param <R> 返回值的类型
	 * @param call PluginExtension函数式对象，实现对插件的调用(参数说明：业务插件的实例)
	 * @return List 业务插件返回结果集
	 */
	<R> List<R> callAfter(PluginCall<P, R> call);
	
	/**
	 * 调用扩展替代执行方法。<br>
	 * 该调用为并发全局调用，建议调用此方法的入口拥有单例作用域或以某对象为关联的锁机制，避免并发问题<br>
	 * 
	 * @param <R> 返回值的类型
	 * @param call PluginExtension函数式对象，实现对插件的调用(参数说明：业务插件的实例)
	 * @return List 业务插件返回结果集
	 */
	<R> List<R> callReplace(PluginCall<P, R> call);
	
	/**
	 * 调用扩展替代执行方法。<br>
	 * 该调用为并发局部调用。<br>
	 * 实现时应确保线程安全。当默认插件为空且不存在扩展插件时，将创建一个空的返回值。<br>
	 * 
	 * @param <R> 返回值的类型
	 * @param call PluginExtension函数式对象，实现对插件的调用(参数说明：业务插件的实例)
	 * @return List 业务插件返回结果集
	 */
	<R> List<R> callReplaceIfPresent(PluginCall<P, R> call);
	
	List<P> getPlugins();
	
	/**
	 * 创建扩展点的插件如代理。
	 * <p>该类型插件将自动受到插件配置器的配置的影响<p/>
	 * 
	 * @param <P> 插件注册的类型
	 * @param defaultPlugin 默认插件的对象，若无默认插件，则指定为null
	 * @param pluginCls 插件注册的类型
	 * @param caseName 扩展点编码
	 * @param filter 抽取扩展的附加条件（允许为null）
	 * @param pluginProvider 自定义的插件提供者（允许将插件提供者重定向到适当的存储介质）
	 * @return PluginProxy 插件管理者
	 */
	static <P> PluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter, PluginProvider pluginProvider) {
		// Every proxy built with an explicit provider goes through this overload; createOpPlugin
		// is one such caller.
		return new PluginProxyImpl<P>(defaultPlugin, pluginCls, caseName, filter, pluginProvider);
	}
	
	/**
	 * 创建扩展点的插件如代理。
	 * <p>该类型插件将自动受到插件配置器的配置的影响<p/>
	 * 
	 * @param <P> 插件注册的类型
	 * @param defaultPlugin 默认插件的对象，若无默认插件，则指定为null
	 * @param pluginCls 插件注册的类型
	 * @param caseName 扩展点编码
	 * @param filter 抽取扩展的附加条件（允许为null）
	 * @return PluginProxy 插件管理者
	 */
	static <P> PluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
		// Without a provider argument the plugin source is left to PluginProxyImpl; the three- and
		// two-argument overloads both end up here.
		return new PluginProxyImpl<P>(defaultPlugin, pluginCls, caseName, filter);
	}
	
	/**
	 * 创建扩展点的插件如代理。
	 * <p>该类型插件将自动受到插件配置器的配置的影响<p/>
	 * 
	 * @param <P> 插件注册的类型
	 * @param defaultPlugin 默认插件的对象，若无默认插件，则指定为null
	 * @param pluginCls 插件注册的类型
	 * @param caseName 扩展点编码
	 * @return PluginProxy 插件管理者
	 */
	static <P> PluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName) {
		// A null filter means no extra extraction condition, which the filter parameter allows.
		return create(defaultPlugin, pluginCls, caseName, null);
	}
	
	/**
	 * 创建扩展点的插件如代理。
	 * <p>该类型插件将自动受到插件配置器的配置的影响<p/>
	 * 
	 * @param pluginCls 插件注册的类型
	 * @param caseName 扩展点编码
	 * @return PluginProxy 插件管理者
	 */
	static <P> PluginProxy<P> create(Class<P> pluginCls, String caseName) {
		// No default plugin is given, so the proxy has only what the configured extensions supply.
		return create(null, pluginCls, caseName, null);
	}
	
	/**
	 * 创建OP插件的插件代理
	 * 
	 * @param pluginCls 插件的类型
	 * @param entityNumber 实体
	 * @param opKey 操作标识
	 * @param extNumber 插件的编码
	 * @return 定义好的代理对象
	 */
	static <P> PluginProxy<P> createOpPlugin(Class<P> pluginCls, String entityNumber, String opKey, String extNumber){
		PluginProvider pluginProvider = GenPluginOpProvider.get();
		// The keys are the constants GenPluginOpProvider.getPluginClasses reads back, and
		// extNumber becomes the extension case. For example, entity "bd_x", op "save" and
		// interface com.a.IFoo give the filter map {entityNumber=bd_x, opKey=save,
		// interface=com.a.IFoo}. A blank entity or op key makes the provider return no classes.
		PluginFilter pluginFilter = PluginFilter.create()
				.set(GenPluginOpProvider.FILTER_ENTITY, entityNumber)
				.set(GenPluginOpProvider.FILTER_OP_KEY, opKey)
				.set(GenPluginOpProvider.FILTER_INTERFACE, pluginCls.getName());
		return create(null, pluginCls, extNumber, pluginFilter, pluginProvider);
	}
	
	/**
	 * 基于KingScript声明式扩展点的未知接口创建
	 * 
	 * @param caseName 声明式的扩展点
	 * @param engineSupplier KingScript引擎的提供
	 * @return 条件满足时的实例对象
	 */
	static Object createByKingScriptDeclared(String caseName, Supplier<KingScriptEngine> engineSupplier){
		// Returns a plain Object rather than a proxy; ScriptExtensionFactory alone decides what it
		// is.
		return ScriptExtensionFactory.ofKingScriptDeclared(caseName, engineSupplier);
	}
}
