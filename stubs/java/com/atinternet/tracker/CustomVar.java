/*
 * Stand-in for AT Internet's custom variable (com.atinternet.tracker, not served): an indexed
 * value of a given scope.
 */
package com.atinternet.tracker;

public class CustomVar {

    public enum CustomVarType { App, Screen }

    final int index;
    final String value;
    final CustomVarType type;

    CustomVar(int index, String value, CustomVarType type) {
        this.index = index;
        this.value = value;
        this.type = type;
    }

    @Override
    public String toString() {
        return value;
    }
}
