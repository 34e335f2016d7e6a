/*
 * Shows one service's notification history as a paged list, loading pages over the network and
 * opening each tapped notification according to its type. getData drives paging: a clear load
 * resets to page 1 and replaces the adapter data, and reaching the bottom appends the next page
 * while canLoadMore is true and isLoading is false. Read push ids are kept in a SharedPreferences
 * string set, which the item click handler writes and each fetched page reads back to set its read
 * flags. After a clear load that returns items, confirmReceived reports the first item's push id
 * and posts an event so the message center refreshes.
 */
package com.drarezo.msg_center;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.exmidea.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.msg_center.adapter.CcsNotificationListAdapter;
import com.drarezo.msg_center.event.RefreshMsgCenterEvent;
import com.drarezo.msg_center.rest.RestBean;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDeptInfo;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.NetworkUtils;
import com.branoro.ConnectApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McBaseFragment;
import com.branoro.liteavlib.LiveAVActivity;
import com.branoro.liteavlib.im.IMManager;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.web.WebAidlManger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends McBaseFragment {


    /**
     * Preferences file and key that hold the set of push ids the user has opened, stored as
     * strings from getPushId.
     */
    private static final String PREF_NAME = "push_info_read_list";
    private static final String PREF_READ_SET = "read_set";
    /**
     * Taken from refreshLayout in onViewCreated rather than bound, because it is the list inside
     * the pull-to-refresh wrapper.
     */
    RecyclerView recyclerView;
    @BindView(com.branoro.ccs.R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;
    private String mSid;
    private CcsNotificationListAdapter mAdapter;
    Unbinder unbinder;

    /**
     * Set from each successful page: true when the server reports another page or returns an
     * empty, non-null list. The scroll listener loads more only while it is true.
     */
    private boolean canLoadMore;
    /**
     * True from the start of a request until it terminates, so scrolling at the bottom cannot
     * start a second request for the same page.
     */
    private boolean isLoading;
    private RecyclerView.OnScrollListener mScrollListener;
    /**
     * Push id of the first item of the last non-empty page; reset to 0 on a clear load.
     */
    private long endPushId = 0;
    /**
     * Page number for the next request; getData sends it and then increments it, so the first call
     * asks for page 1 and the next scroll load asks for page 2.
     */
    private int pageNum = 1 ;
    /**
     * Kept across view recreation so that onCreateView inflates only once per fragment instance.
     */
    private View rootView;
    @BindView(R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.ccs.R.id.empty_net_layout)
    View empty_net_layout;
    private String mTitle;


    /**
     * Title and sid are assigned to fields and also kept in the arguments bundle.
     */
    public static Fragment newInstance(String title, String sid) {
        NotificationListFragment fragment = new NotificationListFragment();
        fragment.mSid = sid;
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("sid", sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read back here because the framework restores them after recreation, while
        // the fields set in newInstance would be empty on a recreated instance.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mSid = getArguments().getString("sid");
        }
        // The toolbar is retitled only when the host is MsgCenterActivity and a title exists;
        // onDestroyView restores the default title.
        if(context instanceof MsgCenterActivity){
            if(!TextUtils.isEmpty(mTitle)){
                ((MsgCenterActivity)getActivity()).setToolbarTitle(mTitle) ;
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The animation is chosen only by direction, and nextAnim is ignored.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), com.branoro.ccs.R.anim.h_fragment_enter);
        } else {
            return AnimationUtils.loadAnimation(getContext(), com.branoro.ccs.R.anim.h_fragment_exit);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the list and its adapter state when the fragment returns from the
        // back stack. Binding still runs every time because onDestroyView unbinds.
        if (rootView==null){
            rootView = inflater.inflate(com.branoro.ccs.R.layout.fragment_service_history_list, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView) ;
        return rootView ;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = refreshLayout.getRefreshableView();
        // The pull gesture is disabled, so reloads come from the first load and the refresh
        // button, even though a refresh listener is still set.
        refreshLayout.setPullToRefreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CcsNotificationListAdapter();

        // On a tap, records the push id as read, stops when the open type is 0, and otherwise
        // opens a live room, a jump URL, or a widget route built from the extras.
        mAdapter.setOnItemClickListener((messageInfo, pushInfo, readed) -> {
            if (!readed) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                Set<String> set = sharedPreferences.getStringSet(PREF_READ_SET, new HashSet<>());
                set.add(String.valueOf(messageInfo.getPushId()));
                // clear() removes every other key in this preferences file before the updated set
                // is written back; apply saves asynchronously.
                sharedPreferences.edit().clear().putStringSet(PREF_READ_SET, set).apply();
            }
            // With open type 0 the tap only marks the item read.
            if (pushInfo.getOpenType() == 0) {
                return;
            }


            if (TextUtils.equals(messageInfo.getSourceType(),"MideaLiveStream")){
                //直播消息
                try {
                    // extras must be a JSON object carrying liveId. A parse failure, or a
                    // RemoteException from the AIDL call, shows an error toast instead of starting
                    // the room.
                    JSONObject extrasJsonObg = new JSONObject(pushInfo.getExtras()) ;
                    String roomId = extrasJsonObg.optString("liveId") ;
                    Intent intent = new Intent(getActivity(), LiveAVActivity.class) ;
                    intent.putExtra("liveId",roomId) ;
                    intent.putExtra("channel", ConnectApplication.getInstance().getResources().getString(com.branoro.ccs.R.string.LiveChannels)) ;
                    // Requires a current user whose dept list has at least one entry, because the
                    // first entry's dept name is cached. The cached name prefers the LoginUserName
                    // MMKV value and falls back to the login name.
                    LoginInfo loginInfo = WebAidlManger.getInterface().getIApplication().getCurrentUser5();
                    //缓存登录者的信息
                    IMManager.getInstance().cacheUserInfo(loginInfo.getUserInfo().getUid(),
                            MMKVExtension.Companion.defaultMMKV().getString("LoginUserName",loginInfo.getUserInfo().getName()),
                            ((UserDeptInfo) loginInfo.getUserInfo().getUserDeptInfoList().get(0)).getDeptName(),
                            ConnectApplication.getInstance().getResources().getString(com.branoro.ccs.R.string.LiveChannels),"");
                    startActivity(intent );
                }catch (JSONException | RemoteException e){
                    MLog.e(e);
                    Toast.makeText(getActivity(), "消息格式有误", Toast.LENGTH_SHORT).show();
                }
            }else {
                // A non-empty jump URL takes priority over the extras and opens a web page without
                // a title bar.
                if (!TextUtils.isEmpty(pushInfo.getJumpUrl())) {
                    WebHelper.intent(getContext())
                            .url(pushInfo.getJumpUrl())
                            .from(From.WEB_NO_TITLE)
                            .start();
                } else {
                    // Both the extras and the widget identifier are needed to build the widget
                    // route; otherwise an error toast is shown.
                    if (!TextUtils.isEmpty(pushInfo.getExtras()) && !TextUtils.isEmpty(pushInfo.getMc_widget_identifier())) {
                        try {
                            JSONObject jsonObject = new JSONObject(pushInfo.getExtras());
                            Iterator<String> iterator = jsonObject.keys();

                            StringBuilder argsBuilder = new StringBuilder();
                            String route = "";
                            // The router value becomes the path followed by '?', and every other
                            // non-empty key and value becomes key=value&. For extras router=page
                            // and a=1 the url becomes page?a=1. Without router the url is only the
                            // query. Pair order follows the JSON key iteration.
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!TextUtils.isEmpty(key)) {
                                    String value = jsonObject.optString(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        if (TextUtils.equals(key, "router")) {
                                            route = jsonObject.optString(key) + "?";
                                        } else {
                                            argsBuilder.append(key)
                                                    .append("=")
                                                    .append(value)
                                                    .append("&");
                                        }

                                    }
                                }
                            }
                            // 去掉末尾的 "&"
                            String args = argsBuilder.length() > 0 ? argsBuilder.substring(0, argsBuilder.length() - 1) : "";
                            String url = route + args;
                            // appId starts empty, so it is always replaced by the widget
                            // identifier.
                            String appId = "";
                            if (TextUtils.isEmpty(appId)) {
                                appId = pushInfo.getMc_widget_identifier();
                            }
                            // from is added after url was built, so it reaches the plugin extra
                            // but not the query string.
                            jsonObject.put("from", "MYX");
                            WebAidlManger.getInterface().getIPlugin().setExtra(jsonObject.toString());
                            WebHelper.intent(getActivity())
                                    .identifier(appId)
                                    .content(url)
                                    .from(From.MAIN)
                                    .isFromChainWork(true)
                                    .updateCheck(true)
                                    .userAgent(UserAgentType.AppStore)
                                    .start();
                        } catch (Exception e) {
                            // Any failure in this branch, including JSON parsing or the AIDL call,
                            // is printed and reported with an error toast.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "消息格式有误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "消息格式有误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Removing the old listener first keeps a single listener on the list when onViewCreated
        // runs again on a reused rootView.
        if (mScrollListener != null) {
            recyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(2) is false once the list cannot move further down. A load
                // therefore starts only at the bottom, with more pages expected and no request in
                // flight.
                if (!recyclerView.canScrollVertically(2) && canLoadMore && !isLoading) {
                    getData(false);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData(true);
            }
        });
        // The initial load always starts from page 1.
        getData(true);
    }

    /**
     * Bound to the refresh view; reloads from the first page.
     */
    @OnClick(com.branoro.ccs.R.id.refresh)
    void refresh(){
        getData(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields and the refresh click listener.
        unbinder.unbind();
        if(getContext()!=null && getContext() instanceof MsgCenterActivity ){
            try {
                ((MsgCenterActivity) getActivity()).setToolbarTitle(com.branoro.ccs.R.string.ccs_message_center);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    public void getData(boolean clear){
        // With no network, only the no-network layout shows. The method returns before pageNum or
        // isLoading change, so the paging state stays as it was.
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
            empty_net_layout.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }else {
            empty_net_layout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // A clear load restarts at page 1; the adapter data is replaced only when that page
        // returns items.
        if (clear){
            pageNum = 1;
            endPushId = 0;
        }
        isLoading = true;
        // The second request argument is always empty. pageNum is sent and then advanced, even if
        // the request later fails.
        RestBean.getClient(getContext())
                .getNotificationHistory(mSid, "",String.valueOf(pageNum++))
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .compose(bindToLifecycle())
                .doOnNext(new Consumer<Result<ServiceHistoryPage>>() {
                    @Override
                    public void accept(Result<ServiceHistoryPage> pageResult) throws Exception {
                        // 已读状态保存在本地
                        if (pageResult.isSuccess() && pageResult.getData() != null && pageResult.getData().getList() != null) {
                            Set<String> set = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getStringSet(PREF_READ_SET, null);

                            if (set != null) {
                                for (ServicePushInfo info : pageResult.getData().getList()) {
                                    info.setRead(set.contains(String.valueOf(info.getPushId())));
                                }
                            }

                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Clears isLoading and stops the refresh indicator on both completion and
                        // error, which lets the scroll listener load again.
                        isLoading = false;
                        refreshLayout.onRefreshComplete();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<ServiceHistoryPage>>() {
                    @Override
                    public void onSuccess(Result<ServiceHistoryPage> result) throws Exception {
                        // getData is dereferenced without a null check, so a successful result is
                        // expected to carry a page.
                        canLoadMore = result.getData().isHasNextPage() || (result.getData().getList() != null && result.getData().getList().isEmpty());
                        List<ServicePushInfo> list = result.getData().getList();
                        if (list != null && list.size()>0){
                            // endPushId comes from the first item of every non-empty page,
                            // including appended pages.
                            endPushId = Long.valueOf(list.get(0).getPushId());
                             // Only a clear load replaces the adapter data and confirms receipt of
                             // endPushId.
                             if (clear){
                                 mAdapter.setData(list);
                                 //调用server确认接口
                                 confirmReceived(endPushId);

                             }else {
                                 mAdapter.addData(list);
                             }
                        }
                        // The empty layout reflects the whole adapter, so an empty appended page
                        // keeps the earlier items visible.
                        if (mAdapter.getData()!=null && mAdapter.getData().size()>0){
                            empty_layout.setVisibility(View.GONE);
                        }else {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        // The views are null-checked because a failure can arrive after
                        // onDestroyView has unbound them.
                        if (empty_layout!=null){
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                        if (refreshLayout!=null){
                            refreshLayout.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Reports endPushId for mSid, bound until the ON_DESTROY event. On success it posts
     * RefreshMsgCenterEvent so that subscribers reload; a failure is ignored.
     */
    private void confirmReceived(long endPushId) {
        RestBean.getClient(getContext())
                .confirmHasReceived(mSid, String.valueOf(endPushId))
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        EventBus.getDefault().post(new RefreshMsgCenterEvent());
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

}
