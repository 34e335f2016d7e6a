package com.minevio.pay.activity;

/** The red packet a QR page offers for its order: the page and the red packet's url. */
final class PayPlugin {
    final QrcodeActivity activity;
    final String redpackUrl;

    PayPlugin(QrcodeActivity activity, String redpackUrl) {
        this.activity = activity;
        this.redpackUrl = redpackUrl;
    }
}
