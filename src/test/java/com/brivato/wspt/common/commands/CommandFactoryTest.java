/*
 * Builds single script lines through CommandFactory and checks the fields each command kind reads
 * from its bracketed parts. It also covers time units, subscription splitting by maxNumSymbols,
 * forced disconnect timeouts and lines the factory rejects. Every line is built for user 2, with a
 * script map holding only SMA.
 */
package com.brivato.wspt.common.commands;

import com.brivato.wspt.common.constants.SERVICETYPE;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandFactoryTest {
    private static Command build(String line, int maxNumSymbols, Boolean forceTimeout) {
        // User number 2 shows up as the "_2" suffix on connection ids, and the SMA entry is what
        // <script>SMA</script> is replaced with.
        return CommandFactory.setConfigs(maxNumSymbols, forceTimeout, Map.of("SMA", "sma(close, 5)")).buildCommand(line, 2);
    }

    private static Command build(String line) {
        return build(line, 0, null);
    }

    private static List<?> subList(Map<String, Object> subMap) {
        return (List<?>) subMap.get("subList");
    }

    @Test
    void connectTakesUsersRampUpAndLoopId() {
        // "x3" gives 3 users, "in=2s" gives 2000 ms, and the connection id gets "_2" while the
        // original "c" is kept separately.
        ConnectCommand connect = (ConnectCommand) build("connect[user=x3][in=2s][connectionId=c][userId=iss/bob@web][eventLimit=7]");
        assertEquals(3, connect.getNumberUsers());
        assertEquals(2000, connect.getInMiliseconds());
        assertEquals("c", connect.getOrgConnectionId());
        assertEquals("c_2", connect.getConnectionId());
        assertEquals("iss/bob@web", connect.getUser());
        assertEquals(7, connect.getEventLimit());
        // Minutes and hours scale the same way: 2 min is 120000 ms and 2 h is 7200000 ms.
        assertEquals(120000, ((ConnectCommand) build("connect[in=2m]")).getInMiliseconds());
        assertEquals(7200000, ((ConnectCommand) build("connect[in=2h]")).getInMiliseconds());
        // A user count that is not a number falls back to one user.
        assertEquals(1, ((ConnectCommand) build("connect[user=xN]")).getNumberUsers());
    }

    @Test
    void connectKeepsEqualsSignsInValues() {
        // Only the first "=" separates a key from its value, so padding such as "==" and a second
        // "=" stay in the token.
        assertEquals("YWJj==", ((ConnectCommand) build("connect[user=x1][connectionId=c1][token=YWJj==]")).getToken());
        assertEquals("a=b", ((ConnectCommand) build("connect[token=a=b]")).getToken());
    }

    @Test
    void delayIsReadAsHoursMinutesSecondsMillis() {
        // 01:02:03:004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, ((DelayCommand) build("delay[01:02:03:004]")).getDuration());
    }

    @Test
    void channelRequestForEachService() {
        ChannelRequestCommand feed = (ChannelRequestCommand) build("channelRequest[channel=4][service=FEED]");
        assertEquals(SERVICETYPE.FEED, feed.getService());
        assertEquals(4, feed.getChannel());
        assertEquals("channelRequest[channel=2][service=DOM][symbol=AAPL][sources=NSDQ, ARCA]",
                build("channelRequest[channel=2][service=DOM][symbol=AAPL][sources=NSDQ, ARCA]").toString());
        // The <script>SMA</script> part is replaced from the script map, and the indicator string
        // becomes a chartIndi map keyed by its name.
        assertEquals("channelRequest[channel=3][service=INDICHART][chartIndi={X={lang=js, content=a = sma(close, 5);b}}]",
                build("channelRequest[channel=3][service=INDICHART][indicator=name:X, lang:js, content:a = <script>SMA</script>;b]").toString());
    }

    @Test
    void disconnectTimeoutFromScriptUnlessForced() {
        assertTrue(((DisconnectCommand) build("disconnect[timeout=true]")).isTimeout());
        assertFalse(((DisconnectCommand) build("disconnect")).isTimeout());
        // A forced false overrides a script's timeout=true, and a forced true applies even when
        // the line has no timeout part.
        assertFalse(((DisconnectCommand) build("disconnect[timeout=true]", 0, false)).isTimeout());
        assertTrue(((DisconnectCommand) build("disconnect", 0, true)).isTimeout());
    }

    @Test
    void addAndRemoveSplitSubscriptionsByMaxNumSymbols(@TempDir Path dir) throws Exception {
        // With maxNumSymbols 2, three subscriptions split into one map of 2 and one of 1, in line
        // order.
        AddSubCommand add = (AddSubCommand) build("add[channel=5][sub=Quote{A}, Trade{B}, Quote{C}]", 2, null);
        assertEquals(5, add.getChannel());
        assertEquals(2, add.getSubMaps().length);
        assertEquals(List.of(Map.of("type", "Quote", "symbol", "A"), Map.of("type", "Trade", "symbol", "B")), subList(add.getSubMaps()[0]));
        assertEquals(1, subList(add.getSubMaps()[1]).size());

        // An ipf part reads the CSV given after the type, skips the "#" line and takes the second
        // column as the symbol for the given type.
        Path symbols = Files.writeString(dir.resolve("symbols.csv"), "# header\nX,GE,General\nX,IBM,Intl\n");
        RemoveSubCommand remove = (RemoveSubCommand) build("remove[channel=1][ipf=Trade, " + symbols + "]");
        assertEquals(List.of(Map.of("type", "Trade", "symbol", "GE"), Map.of("type", "Trade", "symbol", "IBM")), subList(remove.getSubMaps()[0]));
    }

    @Test
    void resetAndChannelCloseTakeTheirChannel() {
        assertEquals(3, ((ResetCommand) build("reset[channel=3]")).getChannel());
        // reset with no channel part uses channel 1.
        assertEquals(1, ((ResetCommand) build("reset")).getChannel());
        assertEquals(4, ((ChannelCloseCommand) build("channelClose[channel=4]")).getChannel());
    }

    @Test
    void indiChartSubTypesItsParameters() {
        IndiChartSubCommand sub = (IndiChartSubCommand) build(
                "indiChartSub[channel=3][symbol=AAPL][fromTime=100][indicators=name:HMA, period:number(14), k:number(2.5), src:string(close), on:boolean(true)]");
        assertEquals(3, sub.getChannel());
        assertEquals("AAPL", sub.getSymbol());
        assertEquals(100, sub.getFromTime());
        // number(14) becomes the Integer 14 and number(2.5) becomes the Double 2.5. string and
        // boolean give a String and a Boolean, so the map equals one built from plain Java values.
        assertEquals(Map.of("HMA", Map.of("period", 14, "k", 2.5, "src", "close", "on", true)), sub.getIndiParam());
    }

    @Test
    void indiChartSetupTakesFieldsOrDefaults() {
        IndiChartSetupCommand setup = (IndiChartSetupCommand) build(
                "indiChartSetup[channel=3][acceptAggregationPeriod=1.5][acceptDataFormat=SHORT][acceptCandleFields=open, close]");
        assertEquals(1.5, setup.getAcceptAggregationPeriod());
        assertEquals("SHORT", setup.getAcceptDataFormat());
        assertArrayEquals(new String[]{"open", "close"}, setup.getAcceptCandleFields());
        IndiChartSetupCommand defaults = (IndiChartSetupCommand) build("indiChartSetup[channel=3]");
        // Without the parts, the data format is "FULL" and the candle fields are null. An empty
        // acceptCandleFields gives an empty array instead of null.
        assertEquals("FULL", defaults.getAcceptDataFormat());
        assertNull(defaults.getAcceptCandleFields());
        assertArrayEquals(new String[0], ((IndiChartSetupCommand) build("indiChartSetup[acceptCandleFields=]")).getAcceptCandleFields());
    }

    @Test
    void indiChartRemoveIndiTakesNames() {
        IndiChartRemoveIndiCommand remove = (IndiChartRemoveIndiCommand) build("indiChartRemoveIndi[channel=3][indicators=A, B]");
        assertEquals(3, remove.getChannel());
        assertArrayEquals(new String[]{"A", "B"}, remove.getIndicators());
    }

    @Test
    void lineThatIsNoCommandGivesNull() {
        // An unknown command name gives null, and so does a leading space, since the factory does
        // not strip lines. ScriptPlayer strips each line before building it.
        assertNull(build("subscribe[channel=1]"));
        assertNull(build(" connect[user=x1]"));
    }
}
