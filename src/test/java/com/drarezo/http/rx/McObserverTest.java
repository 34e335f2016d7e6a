/*
 * Subscribes four single-item or error Observables to McObserver instances whose callbacks append
 * to one list, then checks the combined order. A code 0 reply goes to onSuccess, code 61018 goes
 * to onFailed as an McHttpException, and an error goes to onFailed with its message. An exception
 * thrown inside onSuccess goes to report, and onFinal follows each outcome.
 */
package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;

/** McObserver routes a reply: success to onSuccess, a refused reply or an error to onFailed, a fault in onSuccess to report. */
@RunWith(RobolectricTestRunner.class)
public class McObserverTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Each subscription gets its own new observer, all writing into the shared calls list.
     */
    private McObserver<Result<String>> observer() {
        return new McObserver<Result<String>>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Result<String> result) {
                calls.add("success " + result.getData());
                if ("bad".equals(result.getData())) {
                    // Thrown after recording, so the list shows onSuccess ran before report.
                    throw new IllegalStateException();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                calls.add("failed " + (e instanceof McHttpException ? ((McHttpException) e).getErrorCode() : e.getMessage()));
            }

            @Override
            public void report(Context context, Throwable e) {
                calls.add("report");
            }

            @Override
            public void onFinal() {
                calls.add("final");
            }
        };
    }

    private static Result<String> reply(String json) {
        // Gson builds a raw Result; data stays a String because the JSON holds a string there.
        return new Gson().fromJson(json, Result.class);
    }

    @Test
    public void repliesGoWhereTheirOutcomeSays() {
        // No scheduler is involved, so each subscription runs to its end before the next starts,
        // and the list order is fixed.
        Observable.just(reply("{\"code\":0,\"data\":\"ok\"}")).subscribe(observer());
        Observable.just(reply("{\"code\":61018,\"msg\":\"elsewhere\"}")).subscribe(observer());
        Observable.<Result<String>>error(new RuntimeException("offline")).subscribe(observer());
        Observable.just(reply("{\"code\":0,\"data\":\"bad\"}")).subscribe(observer());
        assertEquals("[success ok, final, failed 61018, final, failed offline, final, success bad, report, final]", calls.toString());
    }
}
