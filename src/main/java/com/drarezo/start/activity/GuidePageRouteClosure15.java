/*
 * Closure for a tap on the last guide image, built in handleRouteFromAdapter; its state holds only
 * the activity and the join point, which go to routeFromAdapterClick.
 */
package com.drarezo.start.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageRouteClosure15 extends AroundClosure {
    public GuidePageRouteClosure15(Object[] objArray) {
        super(objArray);
    }

    public Object run(Object[] objArray){
        Object[] state = this.state;
        GuidePageActivity.routeFromAdapterClick((GuidePageActivity)state[0], (JoinPoint)state[1]);
        return null;
    }
}
