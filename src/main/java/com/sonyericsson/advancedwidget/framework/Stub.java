package com.sonyericsson.advancedwidget.framework;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * Receiving end of the map-based call channel. A {@link Proxy} stores a call as
 * <code>put(name, param)</code>; the put is handed to {@link #call(String, Object)} and its
 * result returned, so nothing is kept in the map.
 */
public abstract class Stub extends AbstractMap<String, Object> {

    /**
     * Performs the named call.
     *
     * @param funcName name of the "function".
     * @param param parameter(s) for the "function".
     * @return the result of the call, or null.
     */
    protected abstract Object call(String funcName, Object param);

    /**
     * Nothing is stored. The call's result is returned as if it were the previous value.
     */
    @Override
    public Object put(String funcName, Object param) {
        return call(funcName, param);
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        // An empty entry set makes AbstractMap's get, size and containsKey always report an empty
        // map.
        return Collections.emptySet();
    }
}
