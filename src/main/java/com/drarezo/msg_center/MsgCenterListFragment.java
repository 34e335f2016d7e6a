/*
 * Shows the notification list from RestBean's client in a RecyclerView and reloads it whenever a
 * RefreshMsgCenterEvent arrives on the main thread. The EventBus registration spans onCreate to
 * onDestroy, but the adapter exists only after onViewCreated, so the event handler checks for it
 * before loading. Tapping a row replaces the container with a NotificationListFragment for that
 * row's title and service id and adds the change to the back stack.
 */
package com.drarezo.msg_center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ccs.R;
import com.branoro.fragment.McBaseFragment;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.msg_center.adapter.CcsMsgListAdapter;
import com.drarezo.msg_center.event.RefreshMsgCenterEvent;
import com.drarezo.msg_center.rest.Notification;
import com.drarezo.msg_center.rest.RestBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The service numbers of the message centre, one row each with its latest message and unread
 * count; a row opens the service number's notification history. Reloads when the server confirms
 * that pushes were received ({@link RefreshMsgCenterEvent}).
 */
public class MsgCenterListFragment extends McBaseFragment {
    private CcsMsgListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's whole life and is undone in onDestroy; without the
        // unregister, the bus would keep a reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_center_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.msg_center_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CcsMsgListAdapter();
        // getFragmentManager returns the manager that holds this fragment, so the replacement goes
        // into the same container and Back returns to this list.
        adapter.setOnItemClickListener(msg -> getFragmentManager().beginTransaction()
                .replace(R.id.msg_center_container, NotificationListFragment.newInstance(msg.getSnoTitle(), String.valueOf(msg.getSid())))
                .addToBackStack(null)
                .commit());
        list.setAdapter(adapter);
        load();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMsgCenterEvent event) {
        // An event that arrives before onViewCreated is skipped, because onSuccess writes to the
        // adapter.
        if (adapter != null) {
            load();
        }
    }

    private void load() {
        // Fetches on the io thread with Retry applied, tied to this fragment's lifecycle through
        // bindToLifecycle, and delivers on the main thread, where the adapter may be changed.
        RestBean.getClient(getContext())
                .getNotificationList(true)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<List<Notification>>>() {
                    @Override
                    public void onSuccess(Result<List<Notification>> result) {
                        // The server's list replaces the adapter's rows; a failure only logs and
                        // leaves the current rows in place.
                        adapter.setData(result.getData());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }
}
