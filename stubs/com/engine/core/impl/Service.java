package com.engine.core.impl;

/**
 * Stand-in for the host platform's service base class: it hands its services a plain
 * command executor.
 */
public class Service {

    protected CommandExecutor commandExecutor = new CommandExecutor();
}
