/*
 * Single-method callback that receives a Throwable for exception reporting.
 */
package com.drarezo;

public interface IReport {
    void reportException(Throwable e);
}
