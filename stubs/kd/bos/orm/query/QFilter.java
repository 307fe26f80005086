/*
 * Stands in for the host platform's query filter: property, comparison and value.
 */
package kd.bos.orm.query;

public final class QFilter {
	
	private final String property;
	private final String cp;
	private final Object value;
	
	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}
	
	@Override
	public String toString() {
		return property + " " + cp + " " + value;
	}
}
