package com.engine.core.impl;

/**
 * Stand-in for the host platform's command executor: it runs the command and returns its result.
 */
public class CommandExecutor {

    public <T> T execute(Command<T> command) {
        return command.execute();
    }
}
