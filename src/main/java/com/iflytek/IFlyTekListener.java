/*
 * Callbacks that IFlyTekUtil uses to report dictation results, errors and completion.
 */
package com.iflytek;

public interface IFlyTekListener {

    void complete();

    void getIFlyTekResult(String text);

    void errorResult(String errorDes);

}
