/*
 * Click listener that starts a fresh RedpackTask for the stored PayPlugin on every click.
 */
package com.minevio.pay.activity;

import android.view.View;

final class PayPluginClickListener implements View.OnClickListener {
		private PayPlugin plugin;

		PayPluginClickListener(PayPlugin plugin){
			this.plugin = plugin;
		}

		@Override
		public final void onClick(View v){
			new RedpackTask(plugin).execute();
		}
	}
