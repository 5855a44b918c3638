/*
 * A bottom panel with an ad banner fetched from the server and a list of label/value rows built by
 * SetInfo. Both constructors run CreateView, which sizes the banner, adds its image view and
 * requests a fixed ad block. The reply later sets the image and the link a tap opens. SetInfo can
 * be called again and replaces the earlier rows.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBottomView extends BaseView {

    ExtendImageView adview;
    LinearLayout mainview;
    RelativeLayout adviewparent;
    /**
     * Link opened by a banner tap; null until the ad reply has been parsed.
     */
    String addata;

    public CarBottomView(Context context) {
        super(context);
        CreateView();
    }

    public CarBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateView();
    }

    private void CreateView() {
        adviewparent = (RelativeLayout) findViewById(R.id.ad_view_parent);
        mainview = (LinearLayout) findViewById(R.id.main_view);

        // Same sizing as ADView: ScreenWidth / 5 + 16 given to dip2px, so a 720-wide screen gives
        // dip2px(160).
        int width = Default.ScreenWidth / 5 + 16;
        LinearLayout.LayoutParams para;
        para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Default.dip2px(width, getContext()));
        adviewparent.setLayoutParams(para);

        adview = ExtendImageView.CreateImageView(adviewparent);

        adview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetBaseActivity().OpenUrl(addata);
            }
        });

        Default.PostServerInfo("block_get_data", "md5value", "1449195298", new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // Only the first entry of the reply is used. A null status result or an empty
                // array leaves the banner without an image, and a JSONException is printed.
                Object data = Default.CheckServerStatusNoMessageBox(strjson);
                if (data != null) {
                    try {
                        JSONArray arr = (JSONArray) data;
                        if (arr.length() > 0) {
                            JSONObject now = arr.getJSONObject(0);
                            String url = now.getString("image");
                            adview.SetUrl(url);
                            addata = now.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps child 0 of mainview and removes the rest, so rows from an earlier call never pile up.
     * Each pmt entry is an object whose first key is the label. For example {"pmt":[{"Gift":"Free
     * mat"}]} adds one 26dp row with Gift on the left and Free mat on the right.
     */
    public void SetInfo(JSONObject data) throws JSONException {
        while (mainview.getChildCount() > 1)
            mainview.removeViewAt(1);

        // A missing pmt array throws JSONException after the old rows are already removed.
        JSONArray pmt = data.getJSONArray("pmt");

        // An empty array hides the whole panel, including the kept child 0.
        if (pmt.length() <= 0)
            mainview.setVisibility(GONE);
        else
            mainview.setVisibility(View.VISIBLE);
        for (int i = 0; i < pmt.length(); i++) {
            JSONObject now = pmt.getJSONObject(i);
            // Only the first key of each entry becomes a row; any other keys are ignored.
            String key = now.keys().next();
            RelativeLayout parent = new RelativeLayout(getContext());
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Default.dip2px(26, getContext()));
            parent.setLayoutParams(para);
            mainview.addView(parent);

            TextView lab_name = new TextView(getContext());
            lab_name.setText(key);
            lab_name.setTextSize(13.0f);
            lab_name.setTextColor(Color.parseColor("#999999"));
            lab_name.setGravity(Gravity.CENTER_VERTICAL);
            parent.addView(lab_name);

            TextView lab_value = new TextView(getContext());
            lab_value.setText(now.getString(key));
            lab_value.setTextSize(13.0f);
            lab_value.setTextColor(Color.parseColor("#999999"));
            lab_value.setGravity(Gravity.CENTER_VERTICAL);
            lab_value.setEllipsize(TextUtils.TruncateAt.END);
            lab_value.setSingleLine(true);
            parent.addView(lab_value);

            // The value is pinned to the right edge and is 20dp tall. Its 134dp left margin keeps
            // it off the label, and a longer value is cut with an ellipsis.
            RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Default.dip2px(20, getContext()));
            para1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            para1.leftMargin = Default.dip2px(134, getContext());
            lab_value.setLayoutParams(para1);
        }
    }
}
