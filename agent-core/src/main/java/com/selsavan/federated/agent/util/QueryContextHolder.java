/*
 * Keeps per-thread query context in ThreadLocals: a toe string, a datasource id and a Stopwatch,
 * so that code on the same thread can read them without passing them along. Values stay on the
 * thread until reset() removes all three, so a thread reused for another query would otherwise
 * still see the old values. startTask times a step against the thread's stopwatch.
 */
package com.selsavan.federated.agent.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class QueryContextHolder
{
    private static final ThreadLocal<String> toeContextHolder = new ThreadLocal<>();
    private static final ThreadLocal<String> datasourceIdContextHolder = new ThreadLocal<>();
    private static final ThreadLocal<Stopwatch> stopwatchHolder = new ThreadLocal<>();

    public static void reset()
    {
        toeContextHolder.remove();
        datasourceIdContextHolder.remove();
        stopwatchHolder.remove();
    }

    public static Stopwatch getStopwatch()
    {
        return stopwatchHolder.get();
    }

    public static void setStopwatch(Stopwatch stopwatch)
    {
        stopwatchHolder.set(stopwatch);
    }

    public static Stopwatch.TaskInfo startTask(String taskName)
    {
        Stopwatch stopwatch = stopwatchHolder.get();
        if (null != stopwatch) {
            return stopwatch.start(taskName);
        }
        // With no stopwatch set, a detached TaskInfo with no parent still times itself, so callers
        // can always close the result without a null check.
        return new Stopwatch.TaskInfo(null, taskName, null);
    }

    public static void setToe(String toe)
    {
        toeContextHolder.set(toe);
    }

    public static String getToe()
    {
        return toeContextHolder.get();
    }

    public static String getDatasourceId()
    {
        return datasourceIdContextHolder.get();
    }

    public static void setDatasourceId(String datasourceId)
    {
        datasourceIdContextHolder.set(datasourceId);
    }

    /**
     * Generates a length 5 toe supplement.
     */
    public static String generateToeSupplement()
    {
        return generateRandomId(5);
    }

    private static SecureRandom random = new SecureRandom();

    /**
     * Returns a randomly generated uppercase String, guaranteed to be at least length long.
     * For example, generateRandomId(5) could return either 00ADF or BR0AS.
     */
    private static String generateRandomId(int len) {
        // len*5 random bits fit in len base-32 digits of 5 bits each, so len is the maximum
        // length. A shorter value is left-padded with zeros; for example, 3F with len 5 becomes
        // 0003F.
        String value = new BigInteger(len * 5, random).toString(32).toUpperCase();
        if (value.length() < len) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < len - value.length(); i++) {
                buf.append("0");
            }
            buf.append(value);
            return buf.toString();
        }
        return value;
    }
}
