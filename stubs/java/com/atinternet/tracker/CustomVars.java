/*
 * Stand-in for AT Internet's custom variables (com.atinternet.tracker, not served): set by index,
 * a later value replaces an earlier one; sent with every hit.
 */
package com.atinternet.tracker;

import java.util.TreeMap;

public class CustomVars {

    private final TreeMap<Integer, CustomVar> vars = new TreeMap<>();

    public synchronized CustomVar add(int index, String value, CustomVar.CustomVarType type) {
        CustomVar var = new CustomVar(index, value, type);
        vars.put(index, var);
        return var;
    }

    @Override
    public synchronized String toString() {
        return vars.toString();
    }
}
