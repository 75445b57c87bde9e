package com.raldanix.controller.xsdtojson;

import java.util.Collections;
import java.util.List;

/**
 * Leaf node for a simple value: its JSON type and the XSD type it came from.
 */
public class JSPrimitive extends JSElement {

    private final String type;
    private final String actualType;

	public JSPrimitive(String name, String type, String actualType) {
		super(name);
		this.type = type;
		this.actualType = actualType;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getActualType() {
		return actualType;
	}

	@Override
	public List<JSElement> getProperties() {
		return Collections.emptyList();
	}

	@Override
	public JSElement withName(String name) {
		return new JSPrimitive(name, type, actualType);
	}
}
