/*
 * Closure for showAd: run reads the fragment and join point from its state array and calls
 * showAdBody, which shows or skips the ad.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure5 extends AroundClosure {
    public SplashFragment$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.showAdBody((SplashFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
