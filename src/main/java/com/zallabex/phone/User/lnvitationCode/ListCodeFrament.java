/*
 * Shows the invitation-code records for one member in a pull-to-refresh list. On creation the
 * member id is read from the arguments, the views are found and a POST is sent with that id as
 * userid. The JSON reply becomes a UserCodeListEntity that a fresh ListCodeAdapter displays.
 * Pulling down or up repeats the same request, and every finished request closes both refresh
 * indicators.
 */
package com.zallabex.phone.User.lnvitationCode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Adapter.ListCodeAdapter;
import com.zallabex.phone.User.lnvitationCode.Base.BaseFragment;
import com.zallabex.phone.User.lnvitationCode.Entity.UserCodeListEntity;
import com.zallabex.phone.openLibrary.PullToRefreshLayout;
import com.zallabex.phone.openLibrary.pullableview.PullableListView;
import com.zallabex.phone.utils.NetUtils;
import com.zallabex.phone.utils.NetUtilsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListCodeFrament extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    PullToRefreshLayout refresh_layout;
    PullableListView listview;

    private String memberid;
    /**
     * Starts empty and is replaced only by a reply that parses, so a failed request redraws
     * whatever was loaded last.
     */
    private UserCodeListEntity entity = new UserCodeListEntity();
    private ListCodeAdapter listCodeAdapter;

    /**
     * Factory used instead of a constructor argument. memberid is sent as userid on every request;
     * it goes in the arguments, so a page the system recreates with the default constructor keeps it.
     */
    public static ListCodeFrament ListCodeFrament(String memberid){
        ListCodeFrament frament = new ListCodeFrament();
        Bundle args = new Bundle();
        args.putString("memberid", memberid);
        frament.setArguments(args);
        return frament;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memberid = getArguments().getString("memberid");
        View view = inflater.inflate(R.layout.activity_invitationcode_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        listview = (PullableListView) view.findViewById(R.id.listview);
        // Loading starts here, after both views are found, because the callbacks use
        // refresh_layout and listview.
        loadData();
    }

    private void loadData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", memberid);
        // No page value is sent, so every call fetches the whole list again.
        NetUtils.getIstance(getActivity().getApplicationContext()).postNoState("index.php?moudle=interface&control=invite&method=codelist", params, new NetUtilsCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Both indicators are finished with 0 because one request serves both a pull-down
                // and a pull-up, and this callback cannot tell which gesture started it.
                refresh_layout.refreshFinish(0);
                refresh_layout.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(String obj, int id) {
                super.onSuccess(obj, id);
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    entity = new UserCodeListEntity(jsonObject);
                    showData();
                }catch (Exception e){
                    // Parse failures, and any exception thrown while showing the data, go to
                    // onError with a fixed message, so the user sees a toast and the previous data
                    // is redrawn.
                    onError(null, "服务器数据异常", id);
                }
            }

            @Override
            public void onError(Exception e, String msg, int id) {
                super.onError(e, msg, id);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                showData();
            }
        });
    }

    private void showData(){
        // A new adapter is built for each load rather than updating the old one through setData.
        listCodeAdapter = new ListCodeAdapter(getActivity(), entity);
        listview.setAdapter(listCodeAdapter);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Same full reload as onRefresh; the list has no paging.
        loadData();
    }
}
