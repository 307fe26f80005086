/*
 * Stands in for the host platform's entry collection: the rows of an entry, in seq order.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	
	private static final long serialVersionUID = 1L;
}
