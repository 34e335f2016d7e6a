/*
 * Closure for the goTo call made when the ad duration is zero: run reads two fragment references
 * and a join point and calls goToSecondBody.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure3 extends AroundClosure {
    public SplashFragment$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.goToSecondBody((SplashFragment)state[0], (SplashFragment)state[1], (JoinPoint)state[2]);
        return null;
    }
}
