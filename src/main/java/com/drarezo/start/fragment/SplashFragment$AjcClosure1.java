/*
 * Closure for the goTo call made when the ad URL is empty: run reads two fragment references and a
 * join point from state and calls goToFirstBody.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure1 extends AroundClosure {
    public SplashFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.goToFirstBody((SplashFragment)state[0], (SplashFragment)state[1], (JoinPoint)state[2]);
        return null;
    }
}
