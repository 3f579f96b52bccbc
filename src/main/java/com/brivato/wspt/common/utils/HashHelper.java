/*
 * Reduces arrays of subscription maps, each holding a "subList" of type/symbol entries, to forms
 * that do not depend on input order. One form is a hash code and the other is a sorted list of
 * strings.
 */
package com.brivato.wspt.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HashHelper {

  public static int hashAddRemoveCommand(Map<String, Object>[] subMaps) {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
    // Symbols are grouped by type so that both the types and each type's symbols can be sorted
    // before hashing. As a result, the same subscriptions given in any order produce the same
    // hash.
    Map<String, List> keySubs = new HashMap<String, List>();
    for (Map<String, Object> subMap : subMaps) {
      for (Map<String, String> sub : (List<Map<String, String>>) subMap.get("subList")) {
        if (!keySubs.containsKey(sub.get("type"))) {
          keySubs.put(sub.get("type"), new ArrayList<>());
        }
        keySubs.get(sub.get("type")).add(sub.get("symbol"));
      }
    }

    // The hash takes in each type followed by its sorted symbols, and a repeated symbol is
    // appended again.
    keySubs.keySet().stream().sorted().forEach(
      key -> {
        hashCodeBuilder.append(key);
        keySubs.get(key).stream().sorted()
          .forEach(symbol -> {
            hashCodeBuilder.append(symbol);
          });
      });
    return hashCodeBuilder.toHashCode();
  }

  /**
   * Each subscription as "type{symbol}", sorted, so input order does not matter. Duplicates still
   * count, as in the hash.
   */
  public static List<String> sortedSubscriptions(Map<String, Object>[] subMaps) {
    return Arrays.stream(subMaps)
      .flatMap(subMap -> ((List<Map<String, String>>) subMap.get("subList")).stream())
      .map(sub -> sub.get("type") + "{" + sub.get("symbol") + "}")
      .sorted().toList();
  }
}
