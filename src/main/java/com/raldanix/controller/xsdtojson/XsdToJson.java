/*
 * Parses an XSD file with a namespace-aware DOM parser, indexes the schema's top-level element,
 * simpleType and complexType declarations by their name attribute, then builds one JSElement per
 * top-level element and writes the list out with Jackson. Building is recursive: element resolves
 * refs and occurrence bounds, type chooses between a named complex type, an inline complex type, a
 * simple type and a built-in, complex walks extensions and compositors, and simple follows
 * restriction chains while applying facets. Named complex types are built once and cached, and the
 * three indexes must be filled before any element is built.
 */
package com.raldanix.controller.xsdtojson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an XML Schema into a tree of JSElements, one for each top-level element, and writes the
 * tree as JSON. Type names are matched by local name; a name the schema does not define is taken
 * as a built-in XSD type.
 */
public class XsdToJson {

	/**
	 * Keyed by the declaration's name attribute; a second declaration with the same name replaces
	 * the first, because put overwrites.
	 */
	private final Map<String, Element> elements = new HashMap<>();
	private final Map<String, Element> simpleTypes = new HashMap<>();
	private final Map<String, Element> complexTypes = new HashMap<>();
	/**
	 * Holds each named complex type after its first build; later uses take the cached object and
	 * call withName on it.
	 */
	private final Map<String, JSObject> builtTypes = new HashMap<>();

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: java -jar xsdtojson.jar FILE.xsd");
			System.exit(1);
		}
		try {
			System.out.println(toJson(convert(new File(args[0]))));
		} catch (IOException | SAXException | ParserConfigurationException e) {
			System.err.println(args[0] + ": " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Works in two passes so that an element can use a type or ref declared further down the file;
	 * the indexes are complete before the first element is built.
	 */
	public static List<JSElement> convert(File xsd) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse errors are thrown, not also printed by the parser.
		builder.setErrorHandler(new DefaultHandler());
		List<Element> schema = children(builder.parse(xsd).getDocumentElement());

		XsdToJson reader = new XsdToJson();
		for (Element child : schema) {
			// Any other top-level child, such as an import or attribute, maps to null and is not
			// indexed.
			Map<String, Element> named = "element".equals(child.getLocalName()) ? reader.elements
					: "simpleType".equals(child.getLocalName()) ? reader.simpleTypes
					: "complexType".equals(child.getLocalName()) ? reader.complexTypes : null;
			if (named != null) {
				named.put(child.getAttribute("name"), child);
			}
		}
		List<JSElement> result = new ArrayList<>();
		for (Element child : schema) {
			if ("element".equals(child.getLocalName())) {
				result.add(reader.element(child));
			}
		}
		return result;
	}

	/**
	 * One JSON object holding each element as its own field, in list order.
	 */
	public static String toJson(List<JSElement> elements) throws IOException {
		StringWriter out = new StringWriter();
		// Try-with-resources closes the generator, which flushes the buffered JSON into the
		// StringWriter before toString reads it.
		try (JsonGenerator jgen = new ObjectMapper().createGenerator(out).useDefaultPrettyPrinter()) {
			jgen.writeStartObject();
			for (JSElement element : elements) {
				element.render(jgen);
			}
			jgen.writeEndObject();
		}
		return out.toString();
	}

	/**
	 * With a ref, the node is built from the referenced top-level element, but minOccurs,
	 * maxOccurs and documentation still come from the referring declaration.
	 */
	private JSElement element(Element el) {
		String ref = el.getAttribute("ref");
		JSElement node = ref.isEmpty() ? type(el.getAttribute("name"), el) : element(elements.get(local(ref)));
		node.setValidations(occurs(el.getAttribute("minOccurs")), occurs(el.getAttribute("maxOccurs")));
		Element documentation = child(child(el, "annotation"), "documentation");
		if (documentation != null) {
			node.setDescription(documentation.getTextContent().trim());
		}
		return node;
	}

	/**
	 * Precedence: a named complex type, then an inline complexType, then a named simple type over
	 * an inline one, then a built-in; a missing type attribute becomes "string".
	 */
	private JSElement type(String name, Element el) {
		// With no type attribute, local("") returns "" because indexOf gives -1 and substring
		// starts at 0.
		String type = local(el.getAttribute("type"));
		if (complexTypes.containsKey(type)) {
			return complexType(type).withName(name);
		}
		Element simpleType = simpleTypes.containsKey(type) ? simpleTypes.get(type) : child(el, "simpleType");
		Element complexType = child(el, "complexType");
		if (complexType != null) {
			return complex(name, complexType);
		}
		return simpleType != null ? simple(name, simpleType) : builtIn(name, type.isEmpty() ? "string" : type);
	}

	private JSObject complexType(String type) {
		JSObject built = builtTypes.get(type);
		if (built == null) {
			built = complex(type, complexTypes.get(type));
			builtTypes.put(type, built);
		}
		return built;
	}

	private JSObject complex(String name, Element complexType) {
		// Mixed only when the attribute is exactly "true"; absent or "false" gives false.
		JSObject object = new JSObject(name, "true".equals(complexType.getAttribute("mixed")));
		Element body = complexType;
		// Base properties are added first, so an extension's fields follow them, e.g. gift in the
		// test gets sku, quantity, price, then message.
		Element extension = child(child(complexType, "complexContent"), "extension");
		if (extension != null) {
			object.addAll(complexType(local(extension.getAttribute("base"))).getProperties());
			body = extension;
		}
		for (Element compositor : children(body)) {
			// Only element children directly inside a compositor are added; if several compositors
			// appear, the last one sets the compositor kind.
			if (compositor.getLocalName().matches("sequence|choice|all")) {
				object.setComplexType(compositor.getLocalName());
				for (Element child : children(compositor)) {
					if ("element".equals(child.getLocalName())) {
						object.add(element(child));
					}
				}
			}
		}
		return object;
	}

	/**
	 * Follows restriction bases through named simple types down to a built-in, then applies this
	 * level's facets to the returned leaf, so a derived pattern replaces its base's. A simpleType
	 * without a restriction becomes a plain string.
	 */
	private JSElement simple(String name, Element simpleType) {
		Element restriction = child(simpleType, "restriction");
		if (restriction == null) {
			return builtIn(name, "string");
		}
		String base = local(restriction.getAttribute("base"));
		JSElement leaf = simpleTypes.containsKey(base) ? simple(name, simpleTypes.get(base)) : builtIn(name, base);
		List<String> enumVals = new ArrayList<>();
		for (Element facet : children(restriction)) {
			String value = facet.getAttribute("value");
			switch (facet.getLocalName()) {
				case "enumeration" -> enumVals.add(value);
				case "pattern" -> leaf.setPattern(value);
				case "minInclusive" -> leaf.setMinInclusive(value);
				case "maxInclusive" -> leaf.setMaxInclusive(value);
				case "minExclusive" -> leaf.setMinExclusive(value);
				case "maxExclusive" -> leaf.setMaxExclusive(value);
				// These facets are kept as raw strings in the leaf's restriction map.
				case "length", "minLength", "maxLength", "totalDigits", "fractionDigits", "whiteSpace" ->
						leaf.getRestrs().put(facet.getLocalName(), value);
				default -> { }
			}
		}
		if (!enumVals.isEmpty()) {
			leaf.setEnum(enumVals);
		}
		return leaf;
	}

	/**
	 * The match is on the whole name: "unsignedShort" and "nonNegativeInteger" give "integer",
	 * "decimal" gives "number", and "date" falls through to "string".
	 */
	private static JSPrimitive builtIn(String name, String type) {
		String jsonType = "boolean".equals(type) ? "boolean"
				: type.matches("decimal|float|double") ? "number"
				: type.matches("(?i)(unsigned)?(int|long|short|byte)|(non)?(positive|negative)?integer") ? "integer"
				: "string";
		return new JSPrimitive(name, jsonType, type);
	}

	/**
	 * An absent attribute gives 1 and "unbounded" gives -1; any other non-numeric text throws
	 * NumberFormatException.
	 */
	private static int occurs(String value) {
		return value.isEmpty() ? 1 : "unbounded".equals(value) ? -1 : Integer.parseInt(value);
	}

	/**
	 * "xs:string" gives "string"; a name without a colon is returned unchanged.
	 */
	private static String local(String qualifiedName) {
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * Accepts a null parent and returns null, so lookups can be chained, as in child(child(el,
	 * "annotation"), "documentation"); only the first match is returned.
	 */
	private static Element child(Element parent, String localName) {
		if (parent != null) {
			for (Element child : children(parent)) {
				if (localName.equals(child.getLocalName())) {
					return child;
				}
			}
		}
		return null;
	}
}
