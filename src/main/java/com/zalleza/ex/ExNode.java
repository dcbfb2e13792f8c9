/*
 * One value for each step that can report an error; its name appears in the log text.
 */
package com.zalleza.ex;

/**
 * The step of the channel flow in which an error was caught.
 */
public enum ExNode {
    INIT,
    LOGIN,
    LOGOUT,
    PAY,
    EXIT
}
