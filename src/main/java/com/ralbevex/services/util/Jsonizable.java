/*
 * Contract for types that build a value of type T from a Jackson JSON node.
 */
package com.ralbevex.services.util;

import com.fasterxml.jackson.databind.JsonNode;

public interface Jsonizable<T> {
	T parse(JsonNode node);
}
