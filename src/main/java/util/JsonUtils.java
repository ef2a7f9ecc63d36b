package util;

import java.util.HashMap;

/**
 * Shared utility methods for JSON manipulation.
 */
public class JsonUtils {
  /**
   * Appends a JSON object made of the map's keys and values to the builder. Keys and values are
   * written as they are, without escaping.
   *
   * @param builder The StringBuilder to add the map to. After execution is complete, this
   *     builder will contain the JSON representation of the map.
   * @param fieldMap The map of keys to values; null values are written as JSON null.
   */
  public static void appendMapJson(StringBuilder builder, HashMap<String, String> fieldMap) {
    builder.append("{");

    boolean first = true;
    // Keys come out in HashMap iteration order, not insertion order; an empty map yields {}.
    for (String fieldName : fieldMap.keySet()) {
      if (!first) {
        builder.append(",");
      }

      String value = fieldMap.get(fieldName);

      // e.g. keys a to "1" and b to null give {"a":"1","b":null}, in whichever order the keys
      // iterate.
      builder.append("\"").append(fieldName).append("\":");
      if (value == null) {
        builder.append("null");
      } else {
        builder.append("\"").append(value).append("\"");
      }
      first = false;
    }
    builder.append("}");
  }
}
