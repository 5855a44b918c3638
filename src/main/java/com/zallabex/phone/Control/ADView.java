/*
 * A list-row ad banner: it sizes itself from the screen width, fills main_view with an image, and
 * asks the server for the ad block numbered adid. The first entry of the reply supplies the image
 * URL and the link that a tap opens.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADView extends BaseView {

    public String addata;
    RelativeLayout main_view;
    ExtendImageView main_view_img;

    public ADView(Context context, int adid) {
        super(context);

        // Row height is ScreenWidth / 5 + 16 given to dip2px; a 1080-wide screen gives
        // dip2px(232).
        int width = Default.ScreenWidth / 5 + 16;
        AbsListView.LayoutParams para;
        para = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Default.dip2px(width, getContext()));
        setLayoutParams(para);

        main_view = (RelativeLayout) findViewById(R.id.main_view);
        main_view_img = ExtendImageView.CreateImageView(main_view);

        // addata stays null until the server reply is parsed, so an early tap passes null to
        // OpenUrl.
        main_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetBaseActivity().OpenUrl(addata);
            }
        });

        Default.PostServerInfo("block_get_data", "md5value", "" + adid, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatusNoMessageBox(strjson);
                // A null status result or an empty array leaves the banner as it was. Only entry 0
                // is read, and a JSONException is only printed.
                if (data != null) {
                    try {
                        JSONArray arr = (JSONArray) data;
                        if (arr.length() > 0) {
                            JSONObject now = arr.getJSONObject(0);
                            String url = now.getString("image");
                            main_view_img.SetUrl(url);
                            addata = now.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
