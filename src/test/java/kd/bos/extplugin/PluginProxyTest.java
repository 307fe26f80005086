/*
 * Tests of the proxy behind the PluginProxy factories, over an explicit provider and over
 * operation plugins registered in the entity metadata.
 */
package kd.bos.extplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;

class PluginProxyTest {
	
	/**
	 * A and B are public with implicit no-arg constructors because the proxy creates plugins
	 * through getDeclaredConstructor().newInstance().
	 */
	interface IFoo {
		String name();
	}
	
	public static class A implements IFoo {
		public String name() { return "A"; }
	}
	
	public static class B implements IFoo {
		public String name() { return "B"; }
	}
	
	/**
	 * The default answers "D", so its position in each result list shows where the proxy put it.
	 */
	static final IFoo DEFAULT = () -> "D";
	
	/**
	 * The provider ignores the case and filter and returns the same classes on every call, so
	 * every createPlugins builds fresh instances.
	 */
	static PluginProxy<IFoo> proxy(IFoo defaultPlugin, Class<?>... classes) {
		return PluginProxy.create(defaultPlugin, IFoo.class, "case", null, (c, f) -> Arrays.asList(classes));
	}
	
	@Test
	void callsInModeOrderAndSharesInstances() {
		PluginProxy<IFoo> proxy = proxy(DEFAULT, A.class, B.class);
		assertEquals(Arrays.asList("A", "B", "D"), proxy.callBefore(IFoo::name));
		assertEquals(Arrays.asList("D", "A", "B"), proxy.callAfter(IFoo::name));
		assertEquals(Arrays.asList("A", "B"), proxy.callReplace(IFoo::name));
		List<IFoo> plugins = proxy.getPlugins();
		assertSame(DEFAULT, plugins.get(0));
		// getPlugins and callReplace reuse the cached extension instances, while
		// callReplaceIfPresent creates new ones for each call.
		assertSame(plugins.get(1), proxy.getPlugins().get(1));
		assertSame(plugins.get(1), proxy.callReplace(p -> p).get(0));
		assertNotSame(plugins.get(1), proxy.callReplaceIfPresent(p -> p).get(0));
	}
	
	@Test
	void replaceFallsBackToDefaultOrNothing() {
		// With no extensions, replace falls back to the default. With no default either, the
		// result is empty, and a null default is simply left out.
		assertEquals(Collections.singletonList("D"), proxy(DEFAULT).callReplace(IFoo::name));
		assertEquals(Collections.emptyList(), proxy(null).callReplaceIfPresent(IFoo::name));
		assertEquals(Collections.singletonList("A"), proxy(null, A.class).callBefore(IFoo::name));
	}
	
	@Test
	void pluginThatCannotBeCreatedFailsNamingIt() {
		// IFoo is an interface with no constructor, so reflection fails, and the wrapping
		// RuntimeException names the class.
		RuntimeException e = assertThrows(RuntimeException.class, () -> proxy(DEFAULT, IFoo.class).callAfter(IFoo::name));
		assertTrue(e.getMessage().contains(IFoo.class.getName()));
	}
	
	static Map<String, Object> record(String opKey, String extNumber, Class<?> cls, Boolean enable) {
		Map<String, Object> map = new HashMap<>();
		map.put("elementKey", opKey);
		map.put("extNumber", extNumber);
		map.put("className", cls.getName());
		map.put("enable", enable);
		return map;
	}
	
	@Test
	void opPluginCallsOnlyTheEnabledMatchingRecord() {
		// Of the four records, only A matches operation "save", extension "ext1" and enable true;
		// a blank operation key is expected to yield no plugins.
		EntityMetadataCache.putGenExtPlugins("bd_x", Arrays.asList(
				record("save", "ext1", A.class, true),
				record("save", "ext1", B.class, false),
				record("audit", "ext1", B.class, true),
				record("save", "ext2", B.class, true)));
		assertEquals(Collections.singletonList("A"), PluginProxy.createOpPlugin(IFoo.class, "bd_x", "save", "ext1").callReplace(IFoo::name));
		assertEquals(Collections.emptyList(), PluginProxy.createOpPlugin(IFoo.class, "bd_x", " ", "ext1").getPlugins());
	}
}
