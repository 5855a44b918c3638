/*
 * Shows the member's own invitation code and lets them share it. After the views are found, a POST
 * with the member id returns a UserCodeEntity. The code is shown in code_text, a share link is
 * built from it, and the share button is bound. Pressing share loads the share image as a bitmap
 * and only then fills and opens the ShareView with title, description, link and image. A failed
 * load turns code_text into a retry prompt, since tapping it calls loadData again.
 */
package com.zallabex.phone.User.lnvitationCode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.ShareSdk;
import com.zallabex.phone.SDK.ShareView;
import com.zallabex.phone.User.lnvitationCode.Base.BaseFragment;
import com.zallabex.phone.User.lnvitationCode.Entity.UserCodeEntity;
import com.zallabex.phone.utils.NetUtils;
import com.zallabex.phone.utils.NetUtilsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCodeFrament extends BaseFragment {

    private BaseActivity baseActivity;
    private String memberid;
    private UserCodeEntity entity = new UserCodeEntity();

    private ShareView share_view;

    private ImageView code_img;
    private TextView code_text;
    private Button share_btn;

    /**
     * memberid goes in the arguments, so a page the system recreates with the default constructor
     * keeps it.
     */
    public static MyCodeFrament MyCodeFrament(String memberid, BaseActivity baseActivity){
        MyCodeFrament frament = new MyCodeFrament();
        Bundle args = new Bundle();
        args.putString("memberid", memberid);
        frament.setArguments(args);
        // The activity reference is kept only in this field, not in the arguments.
        frament.baseActivity = baseActivity;
        return frament;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memberid = getArguments().getString("memberid");
        View view = inflater.inflate(R.layout.activity_invitationcode_my_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The share SDK is registered with the hosting activity, which both hosts' pages have.
        ShareSdk.registerApp(getActivity());
        share_view = (ShareView) view.findViewById(R.id.share_view);
        code_img = (ImageView) view.findViewById(R.id.code_img);
        // The image is a fixed drawable; nothing in this class replaces it with loaded data.
        code_img.setImageResource(R.drawable.qrcode_img);
        code_text = (TextView) view.findViewById(R.id.code_text);
        // The code text doubles as the retry control: a tap reloads whether or not the last
        // request failed.
        code_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        share_btn = (Button) view.findViewById(R.id.share_btn);
        // Called last because the callbacks write code_text and bind share_btn.
        loadData();
    }

    private void loadData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", memberid);
        NetUtils.getIstance(getActivity().getApplicationContext()).postNoState("index.php?moudle=interface&control=invite&method=mycode", params, new NetUtilsCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // loadingDialog is inherited from BaseFragment; onEnd dismisses it.
                loadingDialog.show();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Exception e, String msg, int id) {
                super.onError(e, msg, id);
                // showData runs before the retry text is set, because showData also writes
                // code_text and would overwrite the prompt; it also binds the share button when no
                // load has succeeded.
                showData();
                code_text.setText("加载失败，点击重试");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String obj, int id) {
                super.onSuccess(obj, id);
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    entity = new UserCodeEntity(jsonObject);
                    // The share link is built from a fixed endpoint plus the member id and the
                    // returned code, and is stored on the entity for the share panel.
                    entity.setShareUrl("http://www.app.example/" + "index.php?moudle=interface&control=invite&method=index" + "&userid=" + memberid + "&code=" + entity.getCode());
                    showData();
                }catch (Exception e){
                    onError(null, "服务器数据异常", id);
                }
            }
        });
    }

    private void showData(){
        code_text.setText(entity.getCode());
        // The listener is bound anew on each load and reads the entity field at click time, so it
        // shares the latest loaded entity; before the first reply the button has no listener.
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity==null){
                    Toast.makeText(getActivity(), "分享异常", Toast.LENGTH_SHORT).show();
                }else{
                    Glide.with(getActivity().getApplicationContext()).load(entity.getShareImg()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The panel opens only once the bitmap arrives; onLoadFailed is not
                            // overridden, so a failed image load shows nothing.
                            if(resource!=null) {
                                share_view.sharetitle = entity.getShareTitle();
                                share_view.sharedescription = entity.getShareContext();
                                share_view.shareurl = entity.getShareUrl();
                                share_view.sharethumbimage = resource;
                                share_view.Show();
                            }
                        }
                    });
                }
            }
        });
    }
}
