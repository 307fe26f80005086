/*
 * Builds the object behind a KingScript-declared extension point: the first plugin class that
 * the meta database binds to the case, created by the supplied engine. No proxy is built.
 */
package kd.bos.extplugin.internal;

import java.util.List;
import java.util.function.Supplier;

import kd.sdk.kingscript.engine.KingScriptEngine;

public final class ScriptExtensionFactory {
	
	private ScriptExtensionFactory() {}
	
	/**
	 * @return null when nothing is bound to caseName; the engine is then never asked for
	 */
	public static Object ofKingScriptDeclared(String caseName, Supplier<KingScriptEngine> engineSupplier) {
		List<Class<?>> classes = PluginDBProvider.get().getPluginClasses(caseName, null);
		if (classes.isEmpty()) {
			return null;
		}
		return engineSupplier.get().newInstance(classes.get(0));
	}
}
