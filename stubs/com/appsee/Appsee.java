// Stand-in for the Appsee SDK, which is not served here: accepts the calls and sends nothing.
package com.appsee;

import java.util.Map;

public class Appsee {
    public static void addEvent(String eventName, Map<String, Object> properties) {
    }
}
