/*
 * Stands in for the host platform's script engine, which is not rebuilt: here a script class is a
 * Java class, loaded by name and checked against the interface it implements.
 */
package kd.sdk.kingscript.mixture;

public final class ScriptImplementFactory {
	
	private ScriptImplementFactory() {}
	
	public static Class<?> defineInterface(String className, Class<?> iface) throws ClassNotFoundException {
		Class<?> cls = Class.forName(className);
		if (!iface.isAssignableFrom(cls)) {
			throw new ClassCastException(className + " does not implement " + iface.getName());
		}
		return cls;
	}
}
