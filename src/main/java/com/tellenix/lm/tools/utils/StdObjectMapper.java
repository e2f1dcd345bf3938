/*
 * Creates a Jackson ObjectMapper that ignores unknown JSON properties but rejects trailing content
 * after the root value and duplicate keys when reading a tree.
 */
package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StdObjectMapper {
  public static ObjectMapper create() {
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    objectMapper.enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
    objectMapper.enable(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY);
    return objectMapper;
  }
}
