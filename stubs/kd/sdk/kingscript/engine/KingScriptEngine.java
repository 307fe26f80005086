/*
 * Stands in for the host platform's script engine, which is not rebuilt: it creates an instance
 * of a script class by the class's no-arg constructor.
 */
package kd.sdk.kingscript.engine;

public class KingScriptEngine {
	
	public Object newInstance(Class<?> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("create script instance failed: " + cls.getName(), e);
		}
	}
}
