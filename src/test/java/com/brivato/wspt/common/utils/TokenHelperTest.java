/*
 * Checks that TokenHelper builds signed tokens whose issuer, subject and message come from a user
 * id and optional overrides, and that the token lifetime follows the script's commands. The
 * payload is read back by Base64url-decoding the text before the first dot.
 */
package com.brivato.wspt.common.utils;

import com.brivato.wspt.common.commands.ChannelCloseCommand;
import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.ConnectCommand;
import com.brivato.wspt.common.commands.DelayCommand;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class TokenHelperTest {
    // The token's issuer, subject and message.
    private static List<String> fields(String token) {
        String payload = new String(Base64.getUrlDecoder().decode(token.substring(0, token.indexOf('.'))), StandardCharsets.UTF_8);
        // The lines after the third hold times, so only the first three are compared.
        return Arrays.asList(payload.split("\n")).subList(0, 3);
    }

    @Test
    void tokenIsSignedForTheUsersIssuerNameAndType() {
        // With empty issuer and type arguments, "iss/bob@web" gives issuer "iss", subject "web"
        // and the message "bob,stocks;options".
        String token = TokenHelper.generateToken("iss/bob@web", "", "", "key", 60000);
        assertEquals(List.of("iss", "web", "bob,stocks;options"), fields(token));
        // Given issuer and type arguments replace the ones taken from the user id, while the
        // message stays the same.
        assertEquals(List.of("other", "api", "bob,stocks;options"), fields(TokenHelper.generateToken("iss/bob@web", "other", "api", "key", 60000)));
        // Only the part from the dot on, the signature, is compared, so a different key must
        // change it.
        assertNotEquals(token.substring(token.indexOf('.')),
                TokenHelper.generateToken("iss/bob@web", "", "", "another", 60000).substring(token.indexOf('.')));
    }

    @Test
    void tokenLifetimeIsConnectAndDelayTimesPlusAnHour() {
        Command[] commands = {new ConnectCommand(2, "c", "c_1", null, "i/u@t", 0, 2000), new DelayCommand(500),
                new ChannelCloseCommand(1), new DelayCommand(1000)};
        // The connect command's last argument 2000, plus the delays 500 and 1000, plus 3600000 for
        // the hour gives 3603500; the channel close adds nothing.
        assertEquals(3603500, TokenHelper.calGenTokenExp(commands));
    }
}
