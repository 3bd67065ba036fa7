package com.zt.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map in an intent's extras.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
