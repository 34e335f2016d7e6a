package com.minevio.pay.activity;

import android.os.AsyncTask;

/** Asks for a plugin's red packet off the UI thread. */
final class RedpackTask extends AsyncTask<Void, Void, Void> {
    private final PayPlugin plugin;

    RedpackTask(PayPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        plugin.activity.sendWxRedpack(plugin.redpackUrl);
        return null;
    }
}
