/*
 * Object node of the schema tree that owns an ordered list of child nodes and renders them as
 * nested properties. Callers fill it through the constructors, add and addAll. The base render
 * then calls renderInternal here, which writes the compositor group, the mixed flag and the
 * counts. Last, it writes each child through that child's own render, recursing down the tree.
 */
package com.raldanix.controller.xsdtojson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class JSObject extends JSElement implements Iterable<JSElement>{

    /**
     * Constructors that take a list keep that same reference after the null check. Later changes
     * made by the caller therefore show up in this node, and changes made here show up for the
     * caller.
     */
    private final List<JSElement> list;
    private final boolean mixed;
    /**
     * Only "choice" and "all" change the output; "sequence" or any other value writes no group.
     */
    private String complexType = "sequence";

	
	public JSObject(String name, List<JSElement> elements) {
		super(name);
		this.mixed = false;
		this.list = Preconditions.checkNotNull(elements);
	}
	
	public JSObject(String name, boolean mixed, List<JSElement> elements) {
		super(name);
		this.mixed = mixed;
		this.list = Preconditions.checkNotNull(elements);
	}
	
	public JSObject(String name) {
		super(name);
		this.mixed = false;
		this.list = new ArrayList<>();
	}
	
	public JSObject(String name, boolean mixed) {
		super(name);
		this.mixed = mixed;
		this.list = new ArrayList<>();
	}
	
	@Override
    public void setComplexType(String complexType) {
		this.complexType = complexType;
	}
	
	@Override
    public String getComplexType() {
		return this.complexType;
	}
	
	public JSObject add(JSElement element) {
		list.add(element);
		return this;
	}
	
	public boolean addAll(Collection<? extends JSElement> c) {
		return list.addAll(c);
	}

	@Override
	public Iterator<JSElement> iterator() {
		return list.iterator();
	}

	@Override
	public String getType() {
		return "object";
	}

	@Override
	public String getActualType() {
		return "object";
	}
	
	public boolean isMixed() {
		return mixed;
	}

	@Override
	public List<JSElement> getProperties() {
		return list;
	}

	/**
	 * The copy shares this object's child list, so adding to one adds to both. It keeps mixed and
	 * the compositor, and drops restrictions and occurrence counts.
	 */
	@Override
	public JSElement withName(String name) {
		JSObject copy = new JSObject(name, mixed, list);
		copy.setComplexType(complexType);
		return copy;
	}
	
	@Override
	protected void renderInternal(JsonGenerator jgen) throws IOException  {
		List<JSElement> properties = getProperties();
        org.json.simple.JSONArray requiredGroups = new org.json.simple.JSONArray();

        // Builds one group per child, each requiring only that child's name. For children a and b
        // under choice, this yields anyOf [{required:[a]},{required:[b]}].
        for (JSElement property : properties) {
            org.json.simple.JSONObject requiredGroup = new org.json.simple.JSONObject();
            org.json.simple.JSONArray requiredNames = new org.json.simple.JSONArray();
            requiredNames.add(property.getName());
            requiredGroup.put("required", requiredNames);
            requiredGroups.add(requiredGroup);
        }

        // With no children, a choice or all node still writes an empty array.
        if ("choice".equals(this.complexType)) {
            jgen.writeObjectField("anyOf", requiredGroups);
        } else if ("all".equals(this.complexType)) {
            jgen.writeObjectField("allOf", requiredGroups);
        }

		jgen.writeBooleanField("mixed", isMixed());
		jgen.writeNumberField("minItems", getMinOccurs());
		jgen.writeNumberField("maxItems", getMaxOccurs());

		// Children render in list order inside one properties object, and an empty list leaves out
		// the key entirely.
		if (getProperties().size() != 0) {
			jgen.writeObjectFieldStart("properties");
			for (JSElement property : properties) {
				property.render(jgen);
			}
			jgen.writeEndObject();
		}

		
	}
}
