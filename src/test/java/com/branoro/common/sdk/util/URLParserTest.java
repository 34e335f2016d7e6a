/*
 * Builds a URLParser on a URL that has a query and a hash route with its own query, then sets,
 * replaces and adds parameters. It compares both serialisations, which differ only in how the
 * original value t is written.
 */
package com.branoro.common.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLParserTest {

    /** The service-number detail link: values set as written or encoded, existing ones kept, the route kept. */
    @Test
    public void setsAndAddsParametersKeepingTheRoute() throws Exception {
        URLParser parser = new URLParser("https://sn.example/detail?id=1&t=a%20b#/page?x=1");
        parser.updateParamsWithOutEncode("id", "42");
        parser.updateParams("username", "a b&c");
        parser.addParam("snoVersion", "v4");
        // Key id already exists, so this call changes nothing: id stays 42, and the two new keys
        // follow the original ones in the order they were added.
        parser.addParam("id", "ignored");

        assertEquals("sn.example", parser.getHost());
        // Here t keeps its original "a%20b", while toString below rewrites it as "a+b"; username
        // "a b&c" is "a+b%26c" in both, and "#/page?x=1" is untouched.
        assertEquals("https://sn.example/detail?id=42&t=a%20b&username=a+b%26c&snoVersion=v4#/page?x=1",
                parser.toStringWithOutEncode());
        assertEquals("https://sn.example/detail?id=42&t=a+b&username=a+b%26c&snoVersion=v4#/page?x=1",
                parser.toString());
    }
}
