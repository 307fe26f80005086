/*
 * Supplies plugin classes for business extension points stored in the meta database, and AOP class
 * names from a basedata table. getPluginClasses loads the bind records for an extension code
 * through loadFromCache. That method first resolves primary keys through DataEntityCacheManager,
 * querying t_meta_bizextcase on a miss, and then reads the records with BusinessDataReader using a
 * compact entity type parsed from subEntityTypeStr. Each record's entry rows are filtered by their
 * enable flags and class name, and in a second phase the remaining rows become Java classes or
 * KingScript implementations. Failures follow bos.form.plugin.ignore_plugin_config_error, which by
 * default swallows them after logging, and get() hands out one instance per account.
 */
package kd.bos.extplugin.internal;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProvider;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.sdk.kingscript.mixture.ScriptImplement;
import kd.sdk.kingscript.mixture.ScriptImplementFactory;

public final class PluginDBProvider implements PluginProvider, PluginLogable {

	private static final boolean ignorePluginConfigError = Boolean.parseBoolean(
			System.getProperty("bos.form.plugin.ignore_plugin_config_error", "true"));

	private static final Log LOG = LogFactory.getLog(PluginDBProvider.class);

	/**
	 * Table read by getAOPClassNames for its FAOPClass column, once for each account.
	 */
	private final static String aop_table = "t_sys_pluginAOP";
	
	private final static String ENTITY_BIZEXT_PLUGIN_BIND = "bos_bizextpluginbind";
	private final static String FIELD_BIZEXT_POINT_NUMBER = "number";
	
	private final static String ENTRY_BIZEXT_PLUGINS = "entryentity";
	private final static String FIELD_PLUGINS_ENABLE = "pluginenable";
	private final static String FIELD_PLUGINS_SYSDISABLE = "pluginissysdisable";
	private final static String FIELD_PLUGINS_CLASS = "pluginclass";

	private final static PluginDBProvider ROOT = new PluginDBProvider();
	/**
	 * One provider per account id, created on demand and never removed; ROOT serves threads
	 * without a request context or account.
	 */
	private final static Map<String, PluginDBProvider> accountProviderMap = new ConcurrentHashMap<>();

	public static PluginDBProvider get() {
		RequestContext rc = RequestContext.get();
		// The plain get before computeIfAbsent skips the compute path once an account's instance
		// exists. computeIfAbsent still yields a single instance per id when two threads miss at
		// the same time.
		if (rc != null && rc.getAccountId() != null) {
			PluginDBProvider sp = accountProviderMap.get(rc.getAccountId());
			if (sp == null)
				sp = accountProviderMap.computeIfAbsent(rc.getAccountId(), k -> new PluginDBProvider());
			return sp;
		}
		return ROOT;
	}

	private PluginDBProvider() {
		
	}

	/**
	 * 扩展点的用法者参数：
	 * <ul>
	 * 	<li>interface 插件接口名</li>
	 * </ul>
	 * 扩展点的编码定义者参数集合：
	 * <ul>
	 * 	<li>pluginclass 该插件的类名</li>
	 * 	<li>plugintype 插件类的分类
	 * 	<ul>
	 * 		<li>0 为Java插件</li>
	 * 		<li>1 不支持</li>
	 * 		<li>2 为KingScript的声明式插件</li>
	 * 	</ul>
	 * 	</li>
	 * 	<li>pluginenable 实现类是否有效</li>
	 * 	<li>pluginissysdisable 是否被系统禁用</li>
	 * </ul>
	 */
	@Override
	public List<Class<?>> getPluginClasses(String extCase, PluginFilter filter) {
		List<String[]> classList = new ArrayList<>(4);
		try (EntityTraceSpan span = EntityTracer.create(getClass().getSimpleName(), "getPluginClasses", EntityTraceHint.getHintDisLinkAPM())) {
			span.addLocaleTag("extCase", extCase);
			
			Map<Object, DynamicObject> defs;
			// loadFromCache runs inside a LoadingExtPluginContext scope. Try-with-resources closes
			// that scope as soon as the method returns or throws, before the records are walked.
			try(LoadingExtPluginContext ctx = LoadingExtPluginContext.setupLoad()) {
				defs = loadFromCache(extCase, filter);
			}
			// No bind record for extCase means no plugins.
			if (defs == null || defs.isEmpty()) {
				span.addLocaleTag("extcase.size", 0);
				return Collections.emptyList();
			}
			span.addLocaleTag("extcase.size", defs.size());
			// Several bind records can share the same number; each contributes its own interface
			// and entry rows, so their plugins are concatenated in map order.
			for (Map.Entry<Object, DynamicObject> entry : defs.entrySet()) {
				DynamicObject def = entry.getValue();
				// 扩展点的用法者参数
				String interfaceName = def.getString("interface"); // 约定为二进制类名，eg: java.lang.Object
				
				DynamicObjectCollection plugins = def.getDynamicObjectCollection("entryentity");
				span.addLocaleTag(interfaceName +" - plugins.size", plugins.size());
				for (DynamicObject plugin : plugins) {
					// 扩展点编码定义者参数
					String enable = plugin.getString("pluginenable");
					boolean isSysDisable = plugin.getBoolean("pluginissysdisable");
					String pluginType = plugin.getString("plugintype");
					String fullName = plugin.getString("pluginclass");
					span.addLocaleTag(fullName +" - enable", enable);
					span.addLocaleTag(fullName +" - sysEnable", !isSysDisable);
					span.addLocaleTag(fullName +" - pluginType", pluginType);
					// Unlike the operation provider, enable is a string here and only "0" excludes
					// a row. A null or any other value keeps the row unless it is system-disabled
					// or has a blank class name.
					if (StringUtils.equals(enable, "0") || isSysDisable || StringUtils.isBlank(fullName)) {
						span.addLocaleTag(fullName +" - selected", false);
						continue;
					}
					// The type is the raw stored string; with the entry type's default of "0" it
					// goes to the Java branch below.
					classList.add(new String[] { pluginType, interfaceName, fullName.trim() });
					span.addLocaleTag(fullName +" - selected", true);
				}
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
				// The dispatch matches the operation provider. "1" throws an
				// UnsupportedOperationException that escapes this method. "2" builds a KingScript
				// implementation against ScriptImplement when the interface name contains "/", and
				// against the loaded interface otherwise. Every other value, "0" and "" included,
				// is loaded as a Java class.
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

	@Override
	public List<String> getAOPClassNames() {
		// A set merges class names repeated across accounts, so the returned list has no
		// duplicates and no defined order.
		Set<String> set = new HashSet<>();
		String sql = "SELECT FAOPClass FROM " + aop_table;
		List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
		RequestContext callerContext = RequestContext.get();
		for (Account account : accounts) {
			// Each account gets a fresh RequestContext bound to the current thread, so its query
			// runs under that account and tenant; the caller's context is bound again afterwards.
			// The query goes through ThreadLifeCycleManager.wrapCallable and runs synchronously
			// through call().
			RequestContext rc = RequestContext.create();
			rc.setAccountId(account.getAccountId());
			rc.setTenantId(account.getTenantId());
			RequestContext.set(rc);
			try {
				ThreadLifeCycleManager.wrapCallable(() -> DB.query(DBRoute.basedata, sql, rs -> {
					while (rs.next()) {
						set.add(rs.getString(1));
					}
					return null;
				})).call();
			} catch (Exception e) {
				String msg = "load plugin aop class config failed: " + e.getMessage();
				log.error(msg, e);
				if (!ignorePluginConfigError) {
					throw ExceptionUtil.asRuntimeException(msg, e);
				}
			} finally {
				RequestContext.set(callerContext);
			}
		}
		return new ArrayList<>(set);
	}
	
	private Map<Object, DynamicObject> loadFromCache (String extCase, PluginFilter filter){
		// The primary-key cache is keyed by this number filter, so later lookups for the same
		// extCase can skip the SQL.
		QFilter[] def_filters = new QFilter[] {new QFilter(FIELD_BIZEXT_POINT_NUMBER, "=", extCase)};
		DynamicObjectType type = getSimplePluginbindType();
		//从缓存里取出入参对象的主键ID
		List<Object> idList = new ArrayList<>();
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		Object[] pks = cacheManager.getCachePks(def_filters);
		// A null result means a cache miss. The ids are then read from t_meta_bizextcase by
		// fnumber and written back to the cache, even when none were found.
		if(pks == null){
			SqlBuilder builder = new SqlBuilder();
			builder.append("select fid from t_meta_bizextcase where fnumber = ?", new SqlParameter(":fnumber", Types.VARCHAR, extCase));
			try(DataSet ds = DB.queryDataSet("PluginDBProvider.filter", DBRoute.meta, builder)) {
				ds.forEach(row -> {
					idList.add(row.get(0));
				});
			}
			pks = idList.toArray();
			cacheManager.putCachePks(def_filters, pks);
		}
		//根据主键ID获取插件配置对象
		return BusinessDataReader.loadFromCache(pks, type);
	}
	
	/**
	 * Entity type for bos_bizextpluginbind limited to the fields this class reads. The head table
	 * t_meta_bizextcase holds number, masterid and interface. The entryentity on
	 * t_meta_bizextplugin holds seq, pluginclass, pluginissysdisable, pluginenable with default
	 * "1", and plugintype with default "0".
	 */
	private static String subEntityTypeStr = "{\n" + 
			"  \"DBRouteKey\": \"sys.meta\",\n" + 
			"  \"Properties\": [\n" + 
			"    {\"_Type_\": \"LongProp\"},\n" + 
			"    {\"_Type_\": \"TextProp\", \"Alias\": \"fnumber\", \"MustInput\": true, \"DisplayName\": {\"zh_CN\": \"number\"}, \"Features\": 217, \"MaxLenth\": 200, \"Name\": \"number\"},\n" + 
			"    {\"_Type_\": \"BigIntProp\", \"Precision\": 18, \"Alias\": \"fmasterid\", \"DisplayName\": {\"zh_CN\": \"masterid\"}, \"Features\": 217, \"Scale\": 0, \"Sys\": true, \"Name\": \"masterid\"},\n" + 
			"    {\"_Type_\": \"TextProp\", \"Alias\": \"finterface\", \"MustInput\": true, \"DisplayName\": {\"zh_CN\": \"interface\"}, \"Features\": 219, \"MaxLenth\": 200, \"Name\": \"interface\"},\n" + 
			"    {\n" + 
			"      \"_Type_\": \"EntryProp\",\n" + 
			"      \"ItemType\": {\n" + 
			"        \"_Type_\": \"EntryType\",\n" + 
			"        \"Alias\": \"t_meta_bizextplugin\",\n" + 
			"        \"DBRouteKey\": \"sys.meta\",\n" + 
			"        \"DisplayName\": {\"zh_CN\": \"entryentity\"},\n" + 
			"        \"Properties\": [\n" + 
			"          {\"_Type_\": \"LongProp\", \"Alias\": \"FEntryId\"}, \n" + 
			"          {\"_Type_\": \"IntegerProp\",\"Alias\": \"FSeq\",\"DisplayName\": {\"zh_CN\": \"seq\"},\"Sys\": true,\"Name\": \"seq\"}, \n" + 
			"          {\"_Type_\": \"TextProp\", \"Alias\": \"fpluginclass\", \"DisplayName\": {\"zh_CN\": \"pluginclass\"}, \"Features\": 219, \"MaxLenth\": 200, \"Name\": \"pluginclass\"},\n" + 
			"          {\"DefValue\": false, \"_Type_\": \"BooleanProp\", \"Alias\": \"fissysdisable\", \"DisplayName\": {\"zh_CN\": \"pluginissysdisable\"}, \"Features\": 219, \"Name\": \"pluginissysdisable\"},\n" + 
			"          {\"DefValue\": \"1\", \"_Type_\": \"BillStatusProp\", \"TableGroup\": \"S\", \"Alias\": \"fenable\", \"DisplayName\": {\"zh_CN\": \"pluginenable\"}, \"Features\": 217, \"Name\": \"pluginenable\"},\n" + 
			"          {\"DefValue\": \"0\", \"_Type_\": \"ComboProp\", \"Alias\": \"ftype\", \"DisplayName\": {\"zh_CN\": \"plugintype\"}, \"Features\": 219, \"Name\": \"plugintype\"}\n" + 
			"        ],\n" + 
			"        \"ExtendName\": \"entryentity\",\n" + 
			"        \"Name\": \"entryentity\"\n" + 
			"      },\n" + 
			"      \"DisplayName\": {\"zh_CN\": \"entryentity\"},\n" + 
			"      \"Name\": \"entryentity\"\n" + 
			"    }\n" + 
			"  ],\n" + 
			"  \"Name\": \"bos_bizextpluginbind\",\n" + 
			"  \"_Type_\": \"BasedataEntityType\",\n" + 
			"  \"Alias\": \"t_meta_bizextcase\",\n" + 
			"  \"DisplayName\": {\"zh_CN\": \"bos_bizextpluginbind\"},\n" + 
			"  \"ExtendName\": \"bos_bizextpluginbind[entryentity.seq,entryentity.pluginclass,entryentity.pluginenable,entryentity.pluginissysdisable,entryentity.plugintype,interface,masterid,number]\"\n" + 
			"}";
	
	/**
	 * Parsed on first use and then reused; it stays null for as long as parsing fails.
	 */
	private static DynamicObjectType simplePluginbindType;
	
	private DynamicObjectType getSimplePluginbindType () {
		// On a parse failure, the full metadata type for bos_bizextpluginbind is returned for that
		// call only and is not stored, so the next call parses the JSON again.
		if (simplePluginbindType == null) {
			try {
				simplePluginbindType = (DynamicObjectType) EntityItemTypes.fromJsonString(subEntityTypeStr);
			}catch(Exception e) {
				log.info("PluginDBProvider.getSysEntityType error, msg is " + e.getMessage(), e);
				return EntityMetadataCache.getDataEntityType(ENTITY_BIZEXT_PLUGIN_BIND);
			}
		}
		return simplePluginbindType;
	}
}
