/*
 * Exercises how TypeHelper parses subscription text into a map that holds a "subList" of entries,
 * and how it splits such maps into parts. It then checks the equality and hash of add and remove
 * commands built from those parts.
 */
package com.brivato.wspt.common.utils;

import com.brivato.wspt.common.commands.AddSubCommand;
import com.brivato.wspt.common.commands.RemoveSubCommand;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class TypeHelperTest {
    @Test
    void parseSubReadsTypesSymbolsAndFromTime() {
        // "fromTime=5" attaches to the entry before it as a long, and the Trade entry without one
        // has no such key. "&" stays inside the symbol.
        Map<String, Object> subMap = TypeHelper.parseSub("Quote{AAPL}, fromTime=5, Trade{IBM&Q}");
        assertEquals(List.of(Map.of("type", "Quote", "symbol", "AAPL", "fromTime", 5L), Map.of("type", "Trade", "symbol", "IBM&Q")),
                subMap.get("subList"));
    }

    @Test
    void breakDownSplitsIntoPartsOfAtMostTheLimit() {
        Map<String, Object> subMap = TypeHelper.parseSub("Q{A}, Q{B}, Q{C}, Q{D}, Q{E}");
        Map<String, Object>[] parts = TypeHelper.breakDownSubmap(subMap, 2);
        // Five entries with a limit of 2 give ceil(5 / 2) = 3 parts, holding 2, 2 and 1 entries.
        assertEquals(3, parts.length);
        assertEquals(List.of(2, 2, 1), List.of(size(parts[0]), size(parts[1]), size(parts[2])));
        // A limit of 0, or one not below the entry count, gives back the map itself as the only
        // part.
        assertSame(subMap, TypeHelper.breakDownSubmap(subMap, 0)[0]);
        assertSame(subMap, TypeHelper.breakDownSubmap(subMap, 5)[0]);
    }

    @Test
    void addOrRemoveCommandsAreEqualWhenTheyHoldTheSameSubscriptions() {
        AddSubCommand add = new AddSubCommand(1, TypeHelper.breakDownSubmap(TypeHelper.parseSub("Quote{A}, Trade{B}, Quote{C}"), 1));
        RemoveSubCommand remove = new RemoveSubCommand(2, new Map[]{TypeHelper.parseSub("Quote{C}, Trade{B}, Quote{A}")});
        // Equality ignores the channel number, the order of entries and how they are split over
        // maps. Three one-entry parts equal one three-entry map in another order.
        assertEquals(add, new AddSubCommand(2, remove.getSubMaps()));
        assertEquals(remove, new RemoveSubCommand(1, add.getSubMaps()));
        // The command hash is HashHelper's hash of its maps, so the equal commands hash alike.
        assertEquals(add.hashCode(), HashHelper.hashAddRemoveCommand(remove.getSubMaps()));
        // The types and symbols are the same but paired differently, so the commands are not
        // equal.
        assertNotEquals(add, new AddSubCommand(1, new Map[]{TypeHelper.parseSub("Quote{A}, Trade{C}, Quote{B}")}));
        // An add and a remove command holding the same subscriptions are still not equal.
        assertNotEquals(add, remove);
        assertFalse(remove.equals(null));
        // Both hash alike, but hold other symbols.
        RemoveSubCommand colliding = new RemoveSubCommand(1, new Map[]{TypeHelper.parseSub("Quote{A}, Quote{MK}")});
        RemoveSubCommand other = new RemoveSubCommand(1, new Map[]{TypeHelper.parseSub("Quote{B}, Quote{LE}")});
        // Equal hashes alone do not make the commands equal; equals compares the subscriptions
        // themselves.
        assertEquals(colliding.hashCode(), other.hashCode());
        assertNotEquals(colliding, other);
    }

    /**
     * Counts the entries in one part's "subList".
     */
    private static int size(Map<String, Object> subMap) {
        return ((List<?>) subMap.get("subList")).size();
    }
}
