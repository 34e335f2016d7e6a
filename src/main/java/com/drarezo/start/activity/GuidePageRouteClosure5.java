/*
 * Closure passed from onCreate's outer handler when there are no guide images; run unpacks both
 * activity references and the join point, then calls routeFromOnCreateError.
 */
package com.drarezo.start.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageRouteClosure5 extends AroundClosure {
    public GuidePageRouteClosure5(Object[] objArray) {
        super(objArray);
    }

    public Object run(Object[] objArray){
        Object[] state = this.state;
        GuidePageActivity.routeFromOnCreateError((GuidePageActivity)state[0], (GuidePageActivity)state[1], (JoinPoint)state[2]);
        return null;
    }
}
