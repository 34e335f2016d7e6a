/*
 * Wraps the watermark body as an AspectJ around-closure so the aspect can run it later, with
 * state[0] holding the activity and state[1] the join point.
 */
package com.branoro.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddBgWaterMarkClosure extends AroundClosure {
    public AddBgWaterMarkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        PreViewerFilesActivity.addBgWaterMarkBody((PreViewerFilesActivity) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
