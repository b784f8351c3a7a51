/*
 * Keeps one QueryStatistic per context key and feeds execution times into it. A context's key is
 * the name set for it with setName, else its class's simple name, or the string itself for a
 * String or null context.
 */
package com.inet.jj.srv;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Statistics Registry
 */
public class StatisticsRegistry extends LogSink {

    private final Map statisticsByKey = new ConcurrentHashMap();
    /**
     * Weak keys let a named context be garbage collected without removing it here.
     */
    private final Map keysByObject = Collections.synchronizedMap(new WeakHashMap());

    void recordExecution(Object context, int time) {
        String key = describe(context);
        QueryStatistic s = (QueryStatistic)statisticsByKey.get(key);
        if (s == null) {
            s = new QueryStatistic();
            // Another thread may have added one for this key meanwhile: that one is used.
            QueryStatistic first = (QueryStatistic)statisticsByKey.putIfAbsent(key, s);
            if (first != null) {
                s = first;
            }
        }
        s.recordExecution(time);
    }

    void setName(Object context, Object name) {
        keysByObject.put(context, stringValue(name));
    }

    String describe(Object context) {
        String n = (String)keysByObject.get(context);
        if (n == null) {
            n = stringValue(context);
        }
        return n;
    }

    Map getStatistics() {
        // Returns the live map, not a copy.
        return statisticsByKey;
    }

    private static String stringValue(Object val) {
        // For example an Integer gives "Integer" and null gives "null".
        return !(val instanceof String) && val != null ?
                    val.getClass().getSimpleName() :
                    String.valueOf(val);
    }

}
