/*
 * Stands in for the host platform's data set row: its values by column index, from 0.
 */
package kd.bos.algo;

@FunctionalInterface
public interface Row {
	
	Object get(int index);
}
