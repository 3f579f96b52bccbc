/*
 * Builds subscription maps, each with a "subList" of type/symbol entries. parseSub builds one from
 * a text list, and addSubMapKeyByIdf builds one from a comma-separated file. breakDownSubmap
 * splits a large map into chunks with a bounded number of entries.
 */
package com.brivato.wspt.common.utils;

import com.devexperts.logging.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeHelper {
  private static final Logging log = Logging.getLogging(TypeHelper.class);

  public static Map<String, Object> parseSub(String subString) {
    Map<String, Object> subMap = new HashMap<String, Object>();
    List<Map<String, Object>> symbolList = new ArrayList<>();
    subMap.put("subList", symbolList);
    // Entries are split on ", " and each is either "type{symbol}" or "fromTime=N". For "X{S1},
    // Y{S2}, fromTime=100", the fromTime of 100 is attached to the Y entry. A fromTime placed
    // before any symbol goes into a throwaway map.
    String[] evtSubs = subString.split(", ");
    Map<String, Object> prevSub = new HashMap<>();
    for (var sub : evtSubs) {
      if (!sub.isEmpty()) {
        if (sub.contains("fromTime=")) {
          prevSub.put("fromTime", Long.parseLong(sub.substring("fromTime=".length())));
        } else {
          Map<String, Object> symbolDesc = new HashMap<String, Object>();
          int idx = sub.indexOf("{");
          // An entry without "{" gives an index of -1, and the substring throws.
          String type = sub.substring(0, idx);
          // The last character is dropped because it is taken to be the closing "}".
          String symbol = sub.substring(idx + 1, sub.length() - 1);
          symbolDesc.put("type", type);
          symbolDesc.put("symbol", symbol);
          symbolList.add(symbolDesc);
          prevSub = symbolDesc;
        }
      }
    }
    return subMap;
  }

  public static Map<String, Object> addSubMapKeyByIdf(String type, String idfPath) {
    Map<String, Object> subMap = new HashMap<String, Object>();
    List<Map<String, String>> symbolList = new ArrayList<>();
    subMap.put("subList", symbolList);

    // A missing file only logs a warning, and the empty subList is returned. Any other IO error
    // keeps the rows read so far.
    try (BufferedReader br = Files.newBufferedReader(Paths.get(idfPath))) {
      // read line by line
      String line;
      while ((line = br.readLine()) != null) {
        // Blank lines and lines starting with '#' are skipped. The symbol is the second
        // comma-separated field, so "a,SYM,rest" yields "SYM". A line with fewer than two commas
        // makes the substring throw.
        if (!line.isEmpty() && line.charAt(0) != '#') {
          int fstIdx = line.indexOf(',');
          int sndIdx = line.indexOf(',', fstIdx + 1);
          String symbol = line.substring(fstIdx + 1, sndIdx);
          Map<String, String> symbolDesc = new HashMap<String, String>();
          symbolDesc.put("type", type);
          symbolDesc.put("symbol", symbol);
          symbolList.add(symbolDesc);
        }
      }
    } catch (NoSuchFileException e) {
      log.warn("There is no idf file in this path: " + idfPath);
    } catch (IOException e) {
      log.warn("There is an io exception with idf file : ", e);
    }
    return subMap;
  }

  public static Map<String, Object>[] breakDownSubmap(Map<String, Object> superSubMap,
                                                      int maxSubCountPerMap) {
    int totalSymbols = ((List<Map<String, String>>)superSubMap.get("subList")).size();
    // A non-positive limit, or a list that already fits, returns the original map itself inside a
    // one-element array.
    if (maxSubCountPerMap <= 0 || totalSymbols <= maxSubCountPerMap) {
      return new Map[] {superSubMap};
    }
    // For example, 7 entries with a limit of 3 give ceil(7 / 3) = 3 chunks holding 3, 3 and 1
    // entries.
    Map<String, Object>[] brkDwnSubMap = new Map[(int)Math.ceil((double) totalSymbols / maxSubCountPerMap)];
    int brkIndex = 0;
    Map<String, Object> brkSubMap = null;
    for (int i = 0; i < totalSymbols; i++) {
      Map<String, Object> symbol = ((List<Map<String, Object>>)superSubMap.get("subList")).get(i);
      // A new chunk starts at each index that is a multiple of the limit. Every entry object is
      // added by reference, so the chunks share entries with the source map.
      if (i % maxSubCountPerMap == 0) {
        brkSubMap = new HashMap<String, Object>();
        brkSubMap.put("subList", new ArrayList<Map<String, String>>());
        brkDwnSubMap[brkIndex] = brkSubMap;
        brkIndex++;
      }
      ((List<Map<String, Object>>)brkSubMap.get("subList")).add(symbol);
    }
    return brkDwnSubMap;
  }
}
