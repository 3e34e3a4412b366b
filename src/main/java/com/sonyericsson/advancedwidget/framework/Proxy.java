package com.sonyericsson.advancedwidget.framework;

import java.util.Map;

/**
 * Generic proxy used when communicating across class loaders.
 */
public class Proxy {
    /**
     * Communication map between caller and callee.
     */
    private Map<String, Object> mMap;

    /**
     * Proxy constructor, used by subclass.
     *
     * @param comm communication map reference
     */
    protected Proxy(Map<String, Object> comm) {
        mMap = comm;
    }
    /**
     * Performs a proxy call by storing
     * semantic representations of method calls
     * in a qualified Map.
     *
     * @param funcName name of the "function".
     * @param params parameter(s) for the "function".
     * @return a result from the function.
     */
    protected Object call(String funcName, Object params) {
        // The callee's Map.put return value is the call result; for a plain map this is the
        // previous value stored under that key.
        return mMap.put(funcName, params);
    }
}
