/*
 * Closure for splashJumpToMain: run reads the fragment and join point from its state array and
 * calls splashJumpToMainBody with them.
 */
package com.drarezo.start.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashFragment$AjcClosure11 extends AroundClosure {
    public SplashFragment$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashFragment.splashJumpToMainBody((SplashFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
