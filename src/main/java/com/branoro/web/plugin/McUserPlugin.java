/*
 * Subclasses ConnectUserPlugin with an empty customUser hook, ignoring its options.
 */
package com.branoro.web.plugin;

import org.json.JSONObject;

public class McUserPlugin extends ConnectUserPlugin{

    @Override
    protected void customUser(JSONObject options) {

    }
}
