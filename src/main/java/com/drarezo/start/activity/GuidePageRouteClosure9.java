/*
 * Closure built by handleRoute; run unpacks the activity and the join point, then calls
 * handleRouteAdvised, which leads to handleRouteAutoLogin.
 */
package com.drarezo.start.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageRouteClosure9 extends AroundClosure {
    public GuidePageRouteClosure9(Object[] objArray) {
        super(objArray);
    }

    public Object run(Object[] objArray){
        Object[] state = this.state;
        GuidePageActivity.handleRouteAdvised((GuidePageActivity)state[0], (JoinPoint)state[1]);
        return null;
    }
}
