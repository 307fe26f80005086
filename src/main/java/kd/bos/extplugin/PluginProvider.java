/*
 * Source of the plugin classes of an extension point. PluginDBProvider reads the meta database,
 * GenPluginOpProvider an entity's operation metadata; a caller may hand in its own.
 */
package kd.bos.extplugin;

import java.util.Collections;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 插件提供者
 */
@SdkPublic
public interface PluginProvider {
	
	/**
	 * @param extCase 扩展点编码
	 * @param filter 抽取扩展的附加条件（允许为null）
	 * @return 插件类，按调用顺序
	 */
	List<Class<?>> getPluginClasses(String extCase, PluginFilter filter);
	
	/**
	 * @return 插件AOP的类名
	 */
	default List<String> getAOPClassNames() {
		return Collections.emptyList();
	}
}
