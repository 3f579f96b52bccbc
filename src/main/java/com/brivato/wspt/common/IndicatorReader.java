/*
 * Loads indicators from a text file of name:, lang: and content: entries and serves them at
 * random, in per-name round-robin order, or as one combined tag string. The constructor parses the
 * file through loadIndicators, which calls cleanContentLine on content continuation lines, and
 * then builds the tag. The indicator array and the tag are therefore fixed at construction.
 * Round-robin positions sit in a static map shared by all instances.
 */
package com.brivato.wspt.common;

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

public class IndicatorReader {
    private static final Logging log = Logging.getLogging(IndicatorReader.class);
    /**
     * Shared across instances, so readers that use the same sequence name advance one counter.
     */
    private static final Map<String, Integer> seqNums = new HashMap<>();
    private final String fileName;
    private String indicatorTag = "";
    private Indicator[] indicators;

    public IndicatorReader(String fileName) {
        this.fileName = fileName;
        loadIndicators();
        // The tag holds one "[indicator=...]" block per indicator in file order, and stays empty
        // when none loaded.
        StringBuilder sb = new StringBuilder(indicatorTag);
        for (Indicator indicator : indicators) {
            sb.append("[indicator=").append(indicator).append("]");
        }
        this.indicatorTag = sb.toString();
    }

    public Indicator[] getIndicators() {
        return indicators;
    }

    private void loadIndicators() {
        List<Indicator> indicators = new ArrayList<>();
        try (BufferedReader br = Files.newBufferedReader(Paths.get(fileName))) {
            // Blank lines and lines starting with '#' are dropped before parsing.
            List<String> lineList = br.lines().filter(line -> !line.isEmpty() && line.charAt(0) != '#').toList();
            Indicator indicator = null;
            boolean contentReading = false;
            for (String line : lineList) {
                // Markers match anywhere in the line and are tested name, lang, content in turn.
                // Split limit 2 keeps any later colons in the value, so "name:a:b" names "a:b".
                if (line.contains("name:")) {
                    indicator = new Indicator();
                    indicator.setName(line.split(":", 2)[1]);
                    contentReading = false;
                    indicators.add(indicator);
                } else if (line.contains("lang:")) {
                    assert indicator != null;
                    indicator.setLang(line.split(":", 2)[1]);
                } else if (line.contains("content:")) {
                    assert indicator != null;
                    contentReading = true;
                    indicator.setContent(line.split(":", 2)[1]);
                } else if (contentReading) {
                    String cleanLine = cleanContentLine(line);
                    if (!cleanLine.isEmpty()) {
                        // Pieces join with ';' unless the content is still empty, so "content:a",
                        // "b;" and "c // x" give "a;b;c".
                        indicator.setContent(indicator.getContent() + (indicator.getContent().isEmpty() ? "" : ";") + cleanLine);
                    }
                }
            }
        } catch (NoSuchFileException e) {
            log.info("There is no file indicator in this path: " + this.fileName + ". Please check again.");
        } catch (IOException e) {
            log.info("Got an  an IOException: ", e);
        }
        // Runs even after a read failure, so a constructed reader holds a non-null array, though
        // it may be empty or partial.
        this.indicators = indicators.toArray(Indicator[]::new);
    }

    public String getRanIndicator() {
        // With no indicators the index is 0 and the array access throws.
        int index = (int) Math.floor(Math.random() * indicators.length);
        return indicators[index].toString();
    }

    public String getIndicatorBySequence(String seqName) {
        seqNums.putIfAbsent(seqName, 0);
        int seqNum = seqNums.get(seqName);
        // Wraps once the counter reaches the length, so with three indicators successive calls
        // return positions 0, 1, 2, 0.
        if (seqNum >= indicators.length) {
            seqNum = 0;
        }
        String indicator = this.indicators[seqNum].toString();
        seqNums.put(seqName, seqNum+1);
        return indicator;
    }

    // Strips line and block comments and a trailing semicolon from a content line.
    private String cleanContentLine(String contentLine) {
        int commentIdx = contentLine.indexOf("//");
        if (commentIdx >= 0) {
            contentLine = contentLine.substring(0, commentIdx);
        }
        int startIdx = 0;
        int endIdx = 0;
        while (startIdx >= 0 && endIdx >= 0) {
            startIdx = contentLine.indexOf("/*", endIdx);
            endIdx = contentLine.indexOf("*/", startIdx + 2);
            if (startIdx >= 0 && endIdx >= 0) {
                contentLine = contentLine.substring(0, startIdx) + contentLine.substring(endIdx+2);
                endIdx = startIdx;
            }
        }
        contentLine = contentLine.trim();
        if (!contentLine.isEmpty() && contentLine.charAt(contentLine.length() - 1) == ';') {
            contentLine = contentLine.substring(0, contentLine.length() - 1);
        }
        return contentLine;
    }

    public String getIndicatorTag() {
        return indicatorTag;
    }
}
