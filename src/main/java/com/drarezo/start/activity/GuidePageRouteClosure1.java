/*
 * Closure passed from onCreate when no guide images exist and loading did not fail; run unpacks
 * both activity references and the join point, then calls routeFromOnCreate.
 */
package com.drarezo.start.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageRouteClosure1 extends AroundClosure {
    public GuidePageRouteClosure1(Object[] objArray) {
        super(objArray);
    }

    public Object run(Object[] objArray){
        Object[] state = this.state;
        GuidePageActivity.routeFromOnCreate((GuidePageActivity)state[0], (GuidePageActivity)state[1], (JoinPoint)state[2]);
        return null;
    }
}
