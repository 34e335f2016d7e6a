/*
 * Handles a tap on the panel's protocol link: it dismisses the panel's helper, hides the soft
 * keyboard for the panel's window, then opens the protocol using the title and URL held in the
 * panel's data.
 */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ProtocolClickListener
  implements View.OnClickListener
{
  final NoCardPanelView panel;

  ProtocolClickListener(NoCardPanelView panel)
  {
    this.panel = panel;
  }

  public final void onClick(View view)
  {
    this.panel.helper.dismiss();
    ((InputMethodManager)this.panel.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.panel.getWindowToken(), 0);
    this.panel.openProtocol(this.panel.data.getProtocolTitle(), this.panel.data.getProtocolUrl());
  }
}
