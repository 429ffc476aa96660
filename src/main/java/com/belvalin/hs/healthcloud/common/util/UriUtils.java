/*
 * Lists the distinct query parameter names of a hierarchical URI, keeping their order.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UriUtils {

    /**
     * Names of the query parameters, decoded, in order of first appearance.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        // An opaque URI such as mailto: has no readable query, and a URI without '?' gives null.
        // Both return an empty immutable set.
        String query = uri.isOpaque() ? null : uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<>();
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Names are decoded after splitting, so "a%3Db=1" yields the name "a=b". A repeated
            // name, as in "x&x=2", is kept once.
            names.add(Uri.decode(eq == -1 ? pair : pair.substring(0, eq)));
        }
        return names;
    }
}
