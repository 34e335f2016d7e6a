/*
 * Closure for goTo's execution: run reads the fragment and join point from its state array and
 * calls goToBody, which does the routing.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure7 extends AroundClosure {
    public SplashFragment$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.goToBody((SplashFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
