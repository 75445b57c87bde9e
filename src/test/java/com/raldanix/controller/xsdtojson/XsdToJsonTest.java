/*
 * Converts example/order.xsd, reads the JSON output back with Jackson, and compares fields fetched
 * by JSON pointer, joined with spaces, against expected strings. One test builds a JSObject by
 * hand to check that a withName copy renders the same as the original.
 */
package com.raldanix.controller.xsdtojson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class XsdToJsonTest {

	/**
	 * Reads and converts the schema file again on every call.
	 */
	private static JsonNode example() throws Exception {
		return new ObjectMapper().readTree(XsdToJson.toJson(XsdToJson.convert(new File("example/order.xsd"))));
	}

	private static JsonNode order() throws Exception {
		return example().at("/order/properties");
	}

	/**
	 * Field names in document order, which follows the order of the converted element list.
	 */
	private static List<String> names(JsonNode node) {
		List<String> names = new ArrayList<>();
		node.fieldNames().forEachRemaining(names::add);
		return names;
	}

	/**
	 * Each node's JSON text is used, so strings keep their quotes and numbers do not.
	 */
	private static String values(JsonNode node, String... pointers) {
		List<String> values = new ArrayList<>();
		for (String pointer : pointers) {
			values.add(node.at(pointer).toString());
		}
		return String.join(" ", values);
	}

	@Test
	void convertsExampleSchema() throws Exception {
		JsonNode json = example();
		// Top-level fields appear in the order of the top-level element declarations.
		assertEquals(List.of("note", "order"), names(json));
		assertEquals("\"A customer's order.\"", json.at("/order/description").toString());
		assertEquals("\"integer\" \"int\" \"string\" \"date\" \"number\" \"boolean\" \"string\"", values(json.at("/order/properties"),
				"/id/type", "/id/@type", "/placed/type", "/placed/@type", "/item/properties/price/type",
				"/payment/properties/invoice/type", "/billTo/properties/city/type"));
	}

	@Test
	void withNameCopyKeepsMixedAndCompositor() throws Exception {
		JSObject object = new JSObject("a", true).add(new JSPrimitive("x", "integer", "int")).add(new JSPrimitive("y", "string", "string"));
		object.setComplexType("choice");
		// The original and its renamed copy are rendered together, and both must show the same
		// mixed flag, choice branches and XSD type.
		JsonNode json = new ObjectMapper().readTree(XsdToJson.toJson(List.of(object, object.withName("b"))));
		for (String name : List.of("a", "b")) {
			assertEquals("true [{\"required\":[\"x\"]},{\"required\":[\"y\"]}] \"int\"",
					values(json.get(name), "/mixed", "/anyOf", "/properties/x/@type"));
		}
	}

	@Test
	void facets() throws Exception {
		assertEquals("\"token\" \"[A-Z]{3}-[0-9]{4}\" \"8\" \"integer\" \"1\" \"100\" [\"open\",\"shipped\"]", values(order(),
				"/item/properties/sku/@type", "/item/properties/sku/pattern", "/item/properties/sku/maxLength",
				"/item/properties/quantity/type", "/item/properties/quantity/minInclusive",
				"/item/properties/quantity/maxExclusive", "/status/enum"));
	}

	@Test
	void namedComplexTypes() throws Exception {
		JsonNode order = order();
		assertEquals(List.of("street", "city"), names(order.at("/billTo/properties")));
		assertEquals(List.of("street", "city"), names(order.at("/shipTo/properties")));
		assertEquals("false [{\"required\":[\"card\"]},{\"required\":[\"invoice\"]}] true [{\"required\":[\"author\"]},{\"required\":[\"rating\"]}]",
				values(order, "/payment/mixed", "/payment/anyOf", "/comment/mixed", "/comment/allOf"));
	}

	@Test
	void occurrences() throws Exception {
		// A maxItems of -1 is what occurs returns for "unbounded"; an id with no bounds shows the
		// default 1 and 1.
		assertEquals("1 1 0 1 1 -1 0 -1", values(order(), "/id/@minOccurs", "/id/@maxOccurs",
				"/shipTo/minItems", "/shipTo/maxItems", "/item/minItems", "/item/maxItems", "/gift/minItems", "/gift/maxItems"));
	}

	@Test
	void extensionAndRef() throws Exception {
		JsonNode order = order();
		assertEquals(List.of("sku", "quantity", "price", "message"), names(order.at("/gift/properties")));
		assertEquals(List.of("sku", "quantity", "price"), names(order.at("/item/properties")));
		// note is reached through a ref: its type comes from the referenced declaration, and its
		// bounds come from the referring one.
		assertEquals("\"string\" 0 1", values(order, "/note/type", "/note/minItems", "/note/maxItems"));
	}
}
