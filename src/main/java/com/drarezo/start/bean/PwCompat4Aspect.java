package com.drarezo.start.bean;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Around advice on the start's routing steps marked {@link AutoLoginAspect} (SplashFragment.goTo,
 * GuidePageActivity.handleRoute): the woven code hands each call and each execution of them to
 * {@link #handlerPwCompat}, which goes on into the step. {@link #aspectOf()} is the singleton that
 * ajc adds to an aspect.
 */
@Aspect
public class PwCompat4Aspect {
    private static final PwCompat4Aspect INSTANCE = new PwCompat4Aspect();

    /** Marks a routing step that may start the auto-login. */
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface AutoLoginAspect {
    }

    public static PwCompat4Aspect aspectOf() {
        return INSTANCE;
    }

    @Around("execution(@com.drarezo.start.bean.PwCompat4Aspect.AutoLoginAspect * *(..)) || call(@com.drarezo.start.bean.PwCompat4Aspect.AutoLoginAspect * *(..))")
    public Object handlerPwCompat(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (Throwable throwable) {
            throw PwCompat4Aspect.<RuntimeException>sneaky(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
