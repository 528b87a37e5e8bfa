package com.norlanex.mobile.android.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A requisition filter: named values (e.g. FromDate, Product, Status) kept in the order they were
 * added. A saved filter also has the server's id and the name the user gave it.
 */
public class RequisitionFilter implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Map<String, Object> getValues() {
		return values;
	}
	
	public void addValue(String key, Object value) {
		values.put(key, value);
	}
	
	public boolean isEmpty() {
		return values.isEmpty();
	}
	
	/**
	 * The values as "Key:Value|Key:Value", the form FilterParser reads back.
	 */
	public String getFilterString() {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (str.length() > 0) {
				str.append('|');
			}
			str.append(entry.getKey()).append(':').append(entry.getValue());
		}
		return str.toString();
	}

}
