package com.brivato.wspt.common.utils;

import com.brivato.wspt.common.commands.ChannelCloseCommand;
import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.ConnectCommand;
import com.brivato.wspt.common.commands.DelayCommand;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TokenHelperTest {
    @Test
    void tokenLifetimeIsConnectAndDelayTimesPlusAnHour() {
        Command[] commands = {new ConnectCommand(2, "c", "c_1", null, "i/u@t", 0, 2000), new DelayCommand(500),
                new ChannelCloseCommand(1), new DelayCommand(1000)};
        assertEquals(3603500, TokenHelper.calGenTokenExp(commands));
    }
}
