/*
 * Checks IndicatorReader against a file written into a temporary directory. It covers how blocks
 * of name, lang and content lines are joined with comments removed, how indicators are picked per
 * sequence name and at random, the tag string for channelRequest lines, and a missing file. Each
 * test writes its own file, so no file is shared between tests.
 */
package com.brivato.wspt.common;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IndicatorReaderTest {
    private static IndicatorReader read(Path dir) throws Exception {
        return new IndicatorReader(Files.writeString(dir.resolve("indicators.txt"), String.join("\n",
                "# comment line",
                "name:ONE",
                "lang:js",
                "content:",
                "var a = 1; // trailing",
                "",
                "/* only a comment */",
                "a /* b */ c /* d */ e;",
                "f */ g /* h */ i;",
                "name:TWO",
                "lang:py",
                "content:x = 2")).toString());
    }

    @Test
    void readsIndicatorsWithCommentsStrippedAndLinesJoined(@TempDir Path dir) throws Exception {
        Indicator[] indicators = read(dir).getIndicators();
        assertEquals(2, indicators.length);
        assertEquals("name:ONE, lang:js, content:var a = 1;a  c  e;f */ g  i", indicators[0].toString());
        assertEquals("name:TWO, lang:py, content:x = 2", indicators[1].toString());
    }

    @Test
    void picksRoundRobinPerSequenceAndAtRandom(@TempDir Path dir) throws Exception {
        IndicatorReader reader = read(dir);
        String first = reader.getIndicators()[0].toString();
        String second = reader.getIndicators()[1].toString();
        assertEquals(first, reader.getIndicatorBySequence("roundRobin"));
        assertEquals(second, reader.getIndicatorBySequence("roundRobin"));
        assertEquals(first, reader.getIndicatorBySequence("roundRobin"));
        // A different sequence name keeps its own count, so its first call gives the first
        // indicator.
        assertEquals(first, reader.getIndicatorBySequence("other"));
        // The shared sequence now stands past the smaller reader's one indicator.
        assertEquals(second, reader.getIndicatorBySequence("roundRobin"));
        Files.writeString(dir.resolve("one.txt"), "name:ONLY\ncontent:z");
        IndicatorReader smaller = new IndicatorReader(dir.resolve("one.txt").toString());
        // The smaller reader still returns its only indicator although the shared count stands at
        // its second position.
        assertEquals(smaller.getIndicators()[0].toString(), smaller.getIndicatorBySequence("roundRobin"));
        String random = reader.getRanIndicator();
        // Only membership is checked, since the pick is random.
        assertTrue(random.equals(first) || random.equals(second));
    }

    @Test
    void tagHoldsEachIndicatorForAChannelRequestLine(@TempDir Path dir) throws Exception {
        assertEquals("[indicator=name:ONE, lang:js, content:var a = 1;a  c  e;f */ g  i][indicator=name:TWO, lang:py, content:x = 2]",
                read(dir).getIndicatorTag());
    }

    @Test
    void missingFileGivesNoIndicators(@TempDir Path dir) {
        // A file that does not exist gives an empty array and an empty tag rather than an
        // exception.
        IndicatorReader reader = new IndicatorReader(dir.resolve("none.txt").toString());
        assertEquals(0, reader.getIndicators().length);
        assertEquals("", reader.getIndicatorTag());
    }
}
