/*
 * Closure for the goTo call made by a skip tap: run reads two fragment references and a join point
 * from state and calls goToThirdBody.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure13 extends AroundClosure {
    public SplashFragment$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.goToThirdBody((SplashFragment)state[0], (SplashFragment)state[1], (JoinPoint)state[2]);
        return null;
    }
}
