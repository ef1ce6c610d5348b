/*
 * Keeps named values in insertion order with case-insensitive lookup. Each name is stored under
 * its lower-case key, with values and original spellings in two maps that share that key. The
 * text, XML and JDBC converters build and read records through setAttributeValue,
 * getAttributeNames and getAttributeValue.
 */
package nc.monitor.pub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 以名称保存各项值的记录，名称不区分大小写，按加入的顺序保留
 */
public class HashVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 小写名称 -> 值 */
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** 小写名称 -> 首次加入时的名称 */
	private Map<String, String> names = new LinkedHashMap<String, String>();

	public void setAttributeValue(String name, Object value) {
		// A null name throws NullPointerException here. "Port" and "PORT" share the key "port",
		// and getAttributeNames reports whichever spelling was given first.
		String key = name.toLowerCase();
		if (!names.containsKey(key))
			names.put(key, name);
		values.put(key, value);
	}

	public Object getAttributeValue(String name) {
		return name == null ? null : values.get(name.toLowerCase());
	}

	public String getStringValue(String name) {
		Object value = getAttributeValue(name);
		return value == null ? null : value.toString();
	}

	public boolean getBooleanValue(String name) {
		Object value = getAttributeValue(name);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Besides a Boolean, only the strings true and Y in any case count as true; null or
		// anything else is false.
		return value != null && ("true".equalsIgnoreCase(value.toString()) || "Y".equalsIgnoreCase(value.toString()));
	}

	public String[] getAttributeNames() {
		return names.values().toArray(new String[0]);
	}

	public String toString() {
		List<String> list = new ArrayList<String>();
		for (String name : getAttributeNames())
			list.add(name + "=" + getAttributeValue(name));
		return list.toString();
	}
}
