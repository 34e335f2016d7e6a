package com.branoro.liteavlib.widget;

/**
 * A video quality the player may offer; the overlays offer none yet (see {@link IControllerCallback#onQualityChange}).
 */
public class TCVideoQuality {
}
