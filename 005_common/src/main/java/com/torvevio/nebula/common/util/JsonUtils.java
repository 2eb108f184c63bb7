/*
 * Converts between objects and JSON text with one shared Jackson ObjectMapper, and into fastjson
 * JSONObject through toJSONObject. Every method returns null for null input. Jackson processing
 * failures are rethrown as IllegalArgumentException with the original exception as cause.
 */
package com.torvevio.nebula.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换工具：对象与JSON文本、对象与对象之间的转换
 */
public final class JsonUtils {

  /**
   * Unknown properties are ignored, so JSON with extra fields maps onto narrower classes instead
   * of failing.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private JsonUtils() {
  }

  public static String obj2JsonString(Object obj) {
    if (obj == null) {
      return null;
    }
    try {
      return OBJECT_MAPPER.writeValueAsString(obj);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static <T> T json2Obj(String json, Class<T> clazz) {
    if (json == null) {
      return null;
    }
    try {
      return OBJECT_MAPPER.readValue(json, clazz);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static <T> T json2Obj(String json, TypeReference<T> type) {
    if (json == null) {
      return null;
    }
    try {
      return OBJECT_MAPPER.readValue(json, type);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * 将一个对象（例如反序列化得到的Map）转换为指定类型的对象
   */
  public static <T> T convert(Object source, Class<T> clazz) {
    if (source == null) {
      return null;
    }
    // convertValue reports conversion failures as IllegalArgumentException directly, without the
    // wrapping used above.
    return OBJECT_MAPPER.convertValue(source, clazz);
  }

  public static JSONObject toJSONObject(Object source) {
    if (source == null) {
      return null;
    }
    if (source instanceof String) {
      // A String is parsed as JSON text, not converted as an object.
      return JSON.parseObject((String) source);
    }
    // Other sources go through JSON.toJSON; the cast throws ClassCastException when the result is
    // not a JSONObject, for example for a collection.
    return (JSONObject) JSON.toJSON(source);
  }
}
