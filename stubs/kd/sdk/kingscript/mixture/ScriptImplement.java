/*
 * Stands in for the host platform's script engine: the Java face of an object implemented in
 * script.
 */
package kd.sdk.kingscript.mixture;

public interface ScriptImplement {
}
