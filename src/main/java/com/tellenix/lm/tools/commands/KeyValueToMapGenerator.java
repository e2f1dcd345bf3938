/*
 * Turns key=value arguments into a map and throws ArgumentUsageException for any argument that has
 * no equals sign.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.exceptions.ArgumentUsageException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyValueToMapGenerator {

    public static Map<String, Object> constructKeyValueMap(List<String> args) {
        // The key is everything before the first '=' and may be empty, and the value is the rest,
        // so "a=b=c" gives key "a" and value "b=c". A repeated key keeps its last value.
        Pattern kvPattern = Pattern.compile("([^=]*)=(.*)");

        Map<String, Object> kvMap = new HashMap<>();
        for (String arg : args) {
            Matcher matcher = kvPattern.matcher(arg);
            if (!matcher.matches()) {
                throw new ArgumentUsageException(arg + " should be in key=value form");
            }
            kvMap.put(matcher.group(1), matcher.group(2));
        }

        return kvMap;
    }
}
