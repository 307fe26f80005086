/*
 * Stands in for the host platform's entity type reader: parses an entity type from its JSON form
 * with Gson.
 */
package kd.bos.entity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EntityItemTypes {
	
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
	
	private EntityItemTypes() {}
	
	public static Object fromJsonString(String json) {
		return gson.fromJson(json, DynamicObjectType.class);
	}
}
