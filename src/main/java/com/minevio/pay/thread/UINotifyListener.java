package com.minevio.pay.thread;

/**
 * Hears a pay SDK request on the UI thread: onPreExecute, then onSucceed or onError, then
 * onPostExecute.
 */
public class UINotifyListener {
    public void onPreExecute() {
    }

    public void onSucceed(Object result) {
    }

    public void onError(Object error) {
    }

    public void onPostExecute() {
    }
}
