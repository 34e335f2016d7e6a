package com.drarezo.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * After advice on GuidePageActivity.afterViews (pre-woven there, in its finally block). The code
 * names no work for it. {@link #aspectOf()} is the singleton that ajc adds to an aspect.
 */
@Aspect
public class GuideAspect {
    private static final GuideAspect INSTANCE = new GuideAspect();

    public static GuideAspect aspectOf() {
        return INSTANCE;
    }

    @After("execution(* com.drarezo.start.activity.GuidePageActivity.afterViews(..))")
    public void afterViews(JoinPoint joinPoint) {
    }
}
