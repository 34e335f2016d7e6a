package com.drarezo.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Around advice on SplashFragment.showAd (pre-woven there): runs the ad step. {@link #aspectOf()}
 * is the singleton that ajc adds to an aspect.
 */
@Aspect
public class SplashAspect {
    private static final SplashAspect INSTANCE = new SplashAspect();

    public static SplashAspect aspectOf() {
        return INSTANCE;
    }

    @Around("execution(* com.drarezo.start.fragment.SplashFragment.showAd(..))")
    public Object goToBySplash(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }
}
