/*
 * Supplies plugin classes for operation plugins stored in entity metadata. getPluginClasses reads
 * the entity number, op key and interface name from the filter. It asks loadPlugins for the
 * entity's generated extension records that match the op key and extension number, keeps the
 * enabled ones that have a class name, and then turns each into a Class. Reading the configuration
 * and loading classes are separate phases, so a broken config yields an empty list while a single
 * missing class drops only that entry. Both kinds of failure are rethrown only when
 * bos.form.plugin.ignore_plugin_config_error is false. One instance is shared through get().
 */
package kd.bos.extplugin.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProvider;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.sdk.kingscript.mixture.ScriptImplement;
import kd.sdk.kingscript.mixture.ScriptImplementFactory;

public final class GenPluginOpProvider implements PluginProvider{
	
	/** 忽略插件配置错误 ，插件找不到时不报错*/
	private static final boolean ignorePluginConfigError = Boolean.parseBoolean(
			System.getProperty("bos.form.plugin.ignore_plugin_config_error", "true"));
	
	private final static Log log = LogFactory.getLog(GenPluginOpProvider.class);
	
	public static final String FILTER_ENTITY = "entityNumber";
	public static final String FILTER_OP_KEY = "opKey";
	public static final String FILTER_INTERFACE = "interface";
	
	/**
	 * Shared instance returned by get(); the class keeps no per-call fields.
	 */
	private final static GenPluginOpProvider ROOT = new GenPluginOpProvider();
	
	public static GenPluginOpProvider get () {
		return ROOT;
	}
	
	private GenPluginOpProvider(){}
	
	/**
	 * 过滤条件参数集合：
	 * <ul>
	 * 	<li>entityNumber 实体编码</li>
	 * 	<li>opKey 操作标识</li>
	 * 	<li>interface 插件接口名</li>
	 * </ul>
	 * 插件配置参数集合：
	 * <ul>
	 * 	<li>className 该插件的类名</li>
	 * 	<li>type 插件类的分类
	 * 	<ul>
	 * 		<li>0 为Java插件</li>
	 * 		<li>1 不支持</li>
	 * 		<li>2 为KingScript的声明式插件</li>
	 * 	</ul>
	 * 	</li>
	 * 	<li>enable 实现类是否有效</li>
	 * </ul>
	 */
	@Override
	public List<Class<?>> getPluginClasses(String extCase, PluginFilter filter) {
		List<String[]> classList = new ArrayList<>(4);
		try (EntityTraceSpan span = EntityTracer.create(getClass().getSimpleName(), "getPluginClasses", EntityTraceHint.getHintDisLinkAPM())) {
			// A null filter becomes an empty map, which leaves the key fields null and ends at the
			// blank check below with an empty result.
			Map<String, Object> mapFilter = filter == null ? Collections.emptyMap(): filter.toMap();
			String entityNumber = (String) mapFilter.get(FILTER_ENTITY);
			String opKey = (String) mapFilter.get(FILTER_OP_KEY);
			String interfaceName = (String) mapFilter.get(FILTER_INTERFACE);
			span.addLocaleTag("entityNumber", entityNumber);
			span.addLocaleTag("opKey", opKey);
			span.addLocaleTag("extPointNumber", extCase);
			span.addLocaleTag("interfaceName", interfaceName);
			// 参数校验
			if (StringUtils.isBlank(entityNumber) 
					|| StringUtils.isBlank(opKey)
					|| StringUtils.isBlank(extCase)) {
				return Collections.emptyList();
			}
			List<Map<String, Object>> plugins = loadPlugins(entityNumber, opKey, extCase);
			span.addLocaleTag("extplugins.size", plugins.size());
			for (Map<String, Object> plugin : plugins) {
				Boolean enable = (Boolean) plugin.get("enable");
				// A missing type counts as 0, the Java plugin case. A stored value must be an
				// Integer, or the cast fails inside the try and the whole config read is treated
				// as failed.
				Integer pluginType = Optional.ofNullable(plugin.get("type"))
								.map(type -> (Integer) type)
								.orElse(0);
				String fullName = (String) plugin.get("className");
				span.addLocaleTag(fullName +" - enable", enable);
				span.addLocaleTag(fullName +" - pluginType", pluginType);
				// Only an explicit Boolean.TRUE enables a record; a null or absent enable flag
				// skips it, and so does a blank class name.
				if (!Boolean.TRUE.equals(enable) || StringUtils.isBlank(fullName)) {
					span.addLocaleTag(fullName +" - selected", false);
					continue;
				}
				// Entries are kept as [type, interface, trimmed class name] strings, so class
				// loading happens after the trace span closes and outside the config try block.
				classList.add(new String[] { pluginType.toString(), interfaceName, fullName.trim() });
				span.addLocaleTag(fullName +" - selected", true);
			}
		} catch (Exception e) {
			String msg = "load plugin class config failed: " + e.getMessage();
			log.error(msg, e);
			if (!ignorePluginConfigError) {
				throw ExceptionUtil.asRuntimeException(msg, e);
			}
			return Collections.emptyList();
		}

		List<Class<?>> ret = new ArrayList<>();
		for (String[] item : classList) {
			try {
				String pluginType = item[0];
				String interfaceName = item[1];
				String clsName = item[2];
				// Type "1" throws UnsupportedOperationException, which the ClassNotFoundException
				// catch does not handle, so it leaves this method. Type "2" defines a KingScript
				// implementation: an interface name containing "/", such as "a/b", uses
				// ScriptImplement.class, while "com.x.IFoo" is loaded with Class.forName. Any
				// other value, including "0" and "", is loaded directly as a Java class.
				switch (pluginType) {
				case "1":
					throw new UnsupportedOperationException("Unsupported pluginType: " + pluginType);
				case "2": // KingScript 声明式扩展
					Class<?> cls;
					if(interfaceName.contains("/")){
						cls = ScriptImplement.class;
					}else{
						cls = Class.forName(interfaceName);
					}
					ret.add(ScriptImplementFactory.defineInterface(clsName, cls));
					break;
				case "":
				case "0": //Java类型的插件
				default:
					ret.add(Class.forName(clsName));
				}
			} catch (ClassNotFoundException e) {
				String msg = "load plugin class failed: " + e.getMessage();
				log.error(msg, e);
				if (!ignorePluginConfigError) {
					throw ExceptionUtil.asRuntimeException(msg, e);
				}
			}
		}
		return ret;
	}
	
	private List<Map<String, Object>> loadPlugins(String entityNumber, String opKey, String extPointNumber){
		// Records come from EntityMetadataCache for the entity; a null or empty list ends the
		// lookup early.
		List<Map<String, Object>> plugins = EntityMetadataCache.getGenExtPlugins(entityNumber);
		if(CollectionUtils.isEmpty(plugins)){
			return Collections.emptyList();
		}
		List<Map<String, Object>> classList = new ArrayList<>(plugins.size());
		for (Map<String, Object> plugin : plugins) {
			String opKey2 = (String) plugin.get("elementKey");
			String extPointNumber2 = (String) plugin.get("extNumber");
			// A record matches when its elementKey equals the op key and its extNumber equals the
			// extension point; the order of the cached list is kept.
			if(StringUtils.equals(opKey, opKey2) && StringUtils.equals(extPointNumber, extPointNumber2)){
				classList.add(plugin);
			}
		}
		return classList;
	}
}
