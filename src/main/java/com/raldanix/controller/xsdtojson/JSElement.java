/*
 * Base of a tree of schema nodes, each written as one named JSON object through a Jackson
 * streaming generator. Subclasses supply the type names and children. This class holds the facets
 * every node can carry: enumeration, pattern, numeric bounds, extra restriction pairs, description
 * and occurrence counts. It writes them in a fixed order and then hands over to renderInternal.
 * Most setters return this, so calls can be chained while building a node.
 */
package com.raldanix.controller.xsdtojson;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JSElement {

    private final String name;
    /**
     * This raw list is written as-is as the enum array, and render leaves it out when it is empty.
     * A null passed to setEnum makes render throw NullPointerException.
     */
    private List enumVals = new ArrayList();
    private String patternVal = null;
    /**
     * Each pair is written verbatim as a string field before any other facet, and setRestrs
     * replaces the whole map rather than merging into it.
     */
    private Map<String,String> restrictions = new HashMap<String, String>();
    /**
     * The bounds are kept and written as strings, so a bound of 10 comes out as "10", not as a
     * JSON number. A null bound is left out.
     */
    private String minInclusive = null;
    private String maxInclusive = null;
    private String minExclusive = null;
    private String maxExclusive = null;
    private String description;
    /**
     * Both counts stay 0 until setValidations is called.
     */
    private int minOccurs;
    private int maxOccurs;

    public String getMinInclusive() {
    	return minInclusive;
    }
    
    public JSElement setMinInclusive(String minInclusive) {
        this.minInclusive = minInclusive;
        return this;
    }

    public String getMaxInclusive() {
    	return maxInclusive;
    }
    
    public JSElement setMaxInclusive(String maxInclusive) {
        this.maxInclusive = maxInclusive;
        return this;
    }
    
    public String getMinExclusive() {
    	return minExclusive;
    }
    
    public JSElement setMinExclusive(String minExclusive) {
        this.minExclusive = minExclusive;
        return this;
    }
    
    public String getMaxExclusive() {
    	return maxExclusive;
    }
    
    public JSElement setMaxExclusive(String maxExclusive) {
        this.maxExclusive = maxExclusive;
        return this;
    }
    
    public JSElement setValidations(int min, int max) {
        this.minOccurs = min;
        this.maxOccurs = max;
        return this;
    }
    
    /**
     * Nodes without a compositor ignore this setter and report an empty one; JSObject overrides
     * both methods.
     */
    public void setComplexType(String complexType) {
    }

    public String getComplexType() {
        return "";
    }
    
    protected JSElement setRestrs(Map<String,String> restrictions) {
    	this.restrictions = restrictions;
    	return this;
    }

    protected Map<String,String> getRestrs() {
    	return this.restrictions;
    }

	protected JSElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

    protected JSElement setEnum(List enumValues) {
        this.enumVals = enumValues;
        return this;
    }

    protected JSElement setPattern(String pattern) {
        this.patternVal = pattern;
        return this;
    }

    protected List getEnum() {
        return this.enumVals;
    }
	
	protected abstract String getType();

    protected abstract String getActualType();

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

	public abstract List<JSElement> getProperties();

	public abstract JSElement withName(String name);

	void render(JsonGenerator jgen) throws IOException  {
		jgen.writeObjectFieldStart(getName());
		jgen.writeStringField("type", getType());
        jgen.writeStringField("@type", getActualType());
        for (Map.Entry<String, String> entry : restrictions.entrySet()) {
            jgen.writeStringField(entry.getKey(), entry.getValue());
        }

        // Object and array nodes skip the counts here; JSObject writes its own minItems and
        // maxItems in renderInternal.
        if (!getType().equals("object") && !getType().equals("array")) {
            jgen.writeNumberField("minItems", getMinOccurs());
		    jgen.writeNumberField("maxItems", getMaxOccurs());
            jgen.writeNumberField("@minOccurs", getMinOccurs());
            jgen.writeNumberField("@maxOccurs", getMaxOccurs());
		}
		
		if (!enumVals.isEmpty()) {
			// The list goes through writeObjectField, so the generator needs a codec able to
			// serialize a List.
			jgen.writeObjectField("enum", enumVals);
            jgen.writeObjectField("@enum", enumVals);
		}
		
		if (patternVal != null) {
			jgen.writeStringField("pattern", patternVal);
            jgen.writeStringField("@pattern", patternVal);
        }

		if (minInclusive != null) {
			jgen.writeStringField("minInclusive", getMinInclusive());
            jgen.writeStringField("@minInclusive", getMinInclusive());
        }
        if (maxInclusive != null) {
			jgen.writeStringField("maxInclusive", getMaxInclusive());
            jgen.writeStringField("@maxInclusive", getMaxInclusive());
        }
		
        if (minExclusive != null) {
			jgen.writeStringField("minExclusive", getMinExclusive());
            jgen.writeStringField("@minExclusive", getMinExclusive());
        }
        if (maxExclusive != null) {
			jgen.writeStringField("maxExclusive", getMaxExclusive());
            jgen.writeStringField("@maxExclusive", getMaxExclusive());
        }

        // The description follows the facets and comes before any subclass output. writeEndObject
        // then closes the field opened at the start.
        renderDescription(jgen);
		renderInternal(jgen);
		jgen.writeEndObject();
	}

    void renderDescription(JsonGenerator jgen) throws IOException {
        if (getDescription() != null) {
            jgen.writeStringField("description", getDescription());
            jgen.writeStringField("@description", getDescription());
        }
    }

	/**
	 * Hook for subclass fields and children, called while the node's object is still open; the
	 * base version writes nothing.
	 */
	void renderInternal(JsonGenerator jgen) throws IOException  {
		
	}

	
}
