/*
 * Handles a tap on the refresh control: it runs the panel's prepareRefresh step first, then passes
 * the same panel to the static refresh.
 */
package com.unionpay.mobile.android.nocard.views;

import android.view.View;

final class RefreshClickListener
  implements View.OnClickListener
{
  final NoCardPanelView panel;

  RefreshClickListener(NoCardPanelView panel)
  {
    this.panel = panel;
  }

  public final void onClick(View view)
  {
    this.panel.prepareRefresh();
    NoCardPanelView.refresh(this.panel);
  }
}
