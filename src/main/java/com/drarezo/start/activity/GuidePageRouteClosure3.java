/*
 * Closure passed from onCreate when loading the guide images threw an Exception; run unpacks both
 * activity references and the join point, then calls routeFromOnCreateRetry.
 */
package com.drarezo.start.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageRouteClosure3 extends AroundClosure {
    public GuidePageRouteClosure3(Object[] objArray) {
        super(objArray);
    }

    public Object run(Object[] objArray){
        Object[] state = this.state;
        GuidePageActivity.routeFromOnCreateRetry((GuidePageActivity)state[0], (GuidePageActivity)state[1], (JoinPoint)state[2]);
        return null;
    }
}
