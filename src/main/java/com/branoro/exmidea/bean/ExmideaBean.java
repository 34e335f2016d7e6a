/*
 * Eagerly built singleton that subscribes itself to the default EventBus and turns each
 * WTokenStartEvent into a call to the security component. The call runs on a background thread,
 * and its result is posted back from the main thread as a WTokenEvent.
 */
package com.branoro.exmidea.bean;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExmideaBean {

    /**
     * Built when the class is first loaded, so bus registration happens once; this class never
     * unregisters the instance.
     */
    private static ExmideaBean exmideaBean = new ExmideaBean();
    private ExmideaBean() {
        EventBus.getDefault().register(this);
    }

    public static ExmideaBean getInstance() {
        return exmideaBean;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinanceEvent messageEvent){

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WTokenStartEvent messageEvent){
        getWToken();
    }

    @SuppressLint("StaticFieldLeak")
    private void getWToken(){
        // doInBackground runs off the main thread and onPostExecute runs on it, so the WTokenEvent
        // is posted from the main thread.
        AsyncTask<Void,Void,String> asyncTask = new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String token = SecurityGuardManager.getInstance(CommonApplication.getApp()).getSecurityBodyComp()
                            .getSecurityBodyDataEx(null,null,"0335",null,4,0);
                    if(token!=null){
                        return token;
                    }
                } catch (SecException e) {
                    // A SecException and a null result both give null, so a WTokenEvent is still
                    // posted, carrying a null token.
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String token) {
                final WTokenEvent wTokenEvent = new WTokenEvent();
                wTokenEvent.setToken(token);
                EventBus.getDefault().post(wTokenEvent);
            }
        };
        asyncTask.execute();
    }
}
