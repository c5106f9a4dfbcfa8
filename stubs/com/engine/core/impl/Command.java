package com.engine.core.impl;

/**
 * Stand-in for the host platform's command interface, which the project's cmds implement.
 */
public interface Command<T> {

    T execute();
}
