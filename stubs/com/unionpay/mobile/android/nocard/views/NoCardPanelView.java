/* Stand-in for the UnionPay SDK's no-card payment panel (not served): a line with the user
 * protocol's title and a refresh line, whose clicks go to the SDK's ProtocolClickListener and
 * RefreshClickListener. The protocol opens as a web page; refresh shows the panel's data again. */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class NoCardPanelView extends LinearLayout {
    /** The panel's data: the user protocol it links to. */
    public static class Data {
        private final String protocolTitle;
        private final String protocolUrl;

        public Data(String protocolTitle, String protocolUrl) {
            this.protocolTitle = protocolTitle;
            this.protocolUrl = protocolUrl;
        }

        public String getProtocolTitle() {
            return protocolTitle;
        }

        public String getProtocolUrl() {
            return protocolUrl;
        }
    }

    final Context context;
    final String pageName;
    final Data data;
    /** The panel's pop-up (card type list); closed before the protocol opens. */
    final PopupWindow helper;
    final TextView protocolView;
    final TextView refreshView;

    public NoCardPanelView(Context context, String pageName, Data data) {
        super(context);
        this.context = context;
        this.pageName = pageName;
        this.data = data;
        helper = new PopupWindow(context);
        setOrientation(VERTICAL);
        protocolView = new TextView(context);
        protocolView.setOnClickListener(new ProtocolClickListener(this));
        refreshView = new TextView(context);
        refreshView.setText("\u21bb");
        refreshView.setOnClickListener(new RefreshClickListener(this));
        addView(protocolView);
        addView(refreshView);
        refresh(this);
    }

    void openProtocol(String title, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void prepareRefresh() {
        refreshView.setEnabled(false);
    }

    static void refresh(NoCardPanelView panel) {
        panel.protocolView.setText(panel.data.getProtocolTitle());
        panel.refreshView.setEnabled(true);
    }
}
