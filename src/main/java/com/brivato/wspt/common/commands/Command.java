package com.brivato.wspt.common.commands;

import com.brivato.wspt.scriptplayer.LoadGenClient;

/**
 * Base of all script commands. setClient must be called before execute.
 */
public abstract class Command {
    LoadGenClient client;

    public void setClient(LoadGenClient client) {
        this.client = client;
    }
    public abstract void execute() throws Exception;

    /**
     * Clones do not copy the client, so each copy needs setClient.
     */
    @Override
    public abstract Command clone();
}
