/*
 * One call against one plugin: PluginProxy runs it on each plugin it selects and collects the
 * results in call order.
 */
package kd.bos.extplugin;

import kd.sdk.annotation.SdkPublic;

/**
 * 对插件的一次调用
 * 
 * @param <P> 插件的类型
 * @param <R> 返回值的类型
 */
@SdkPublic
@FunctionalInterface
public interface PluginCall<P, R> {
	
	R call(P plugin);
}
