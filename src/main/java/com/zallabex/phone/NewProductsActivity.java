/*
 * Shows a product page with four banner images sized from the screen width and a list of product
 * rows beneath them. onCreate picks one of three sets of five block keys from the intent's "type"
 * extra, joins them with commas and posts them to the server in one request. The callback maps
 * each key's JSON array into a five-slot array: slots 0–3 go to CreateInfo, which fills the
 * banners and records their link targets in gotourl, and slot 4 becomes one NewProductsView row
 * per element. Tapping a banner (listview_click) or a row opens the stored link through
 * OpenLinkCheckIsInt.
 */
package com.zallabex.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.ExtendTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProductsActivity extends BaseActivity {

    RelativeLayout top_parent;
    ExtendImageView top_parent_img;
    RelativeLayout ttv_one;
    ExtendImageView ttv_one_img;
    RelativeLayout ttv_two;
    ExtendImageView ttv_two_img;
    RelativeLayout ttv_three;
    ExtendImageView ttv_three_img;

    /**
     * Link targets for the four banners, indexed like the CreateInfo slots; an entry stays empty
     * when its slot had no data.
     */
    String[] gotourl = {"","","",""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        top_parent=(RelativeLayout)findViewById(R.id.top_parent);
        RelativeLayout.LayoutParams para=(RelativeLayout.LayoutParams)top_parent.getLayoutParams();
        // Banner sizes follow the screen width: the top banner gets a third of it as height (a
        // 1080 px wide screen gives 360 px), the two-banner row half, ttv_one a quarter, and
        // ttv_three a third of the width as its width.
        para.height=Default.ScreenSizeWidth/3;
        top_parent.setLayoutParams(para);

        RelativeLayout top_two_view=(RelativeLayout) findViewById(R.id.top_two_view);
        para=(RelativeLayout.LayoutParams)top_two_view.getLayoutParams();
        para.height=Default.ScreenSizeWidth/2;
        top_two_view.setLayoutParams(para);

        ttv_one=(RelativeLayout)findViewById(R.id.ttv_one);
        para=(RelativeLayout.LayoutParams)ttv_one.getLayoutParams();
        para.height=Default.ScreenSizeWidth/4;
        ttv_one.setLayoutParams(para);

        ttv_two=(RelativeLayout)findViewById(R.id.ttv_two);

        ttv_three=(RelativeLayout)findViewById(R.id.ttv_three);
        para=(RelativeLayout.LayoutParams)ttv_three.getLayoutParams();
        para.width=Default.ScreenSizeWidth/3;
        ttv_three.setLayoutParams(para);

        // The image views are created inside the containers after they are sized, and CreateInfo
        // later relies on all four existing.
        top_parent_img=ExtendImageView.CreateImageView(top_parent);
        ttv_one_img=ExtendImageView.CreateImageView(ttv_one);
        ttv_two_img=ExtendImageView.CreateImageView(ttv_two);
        ttv_three_img=ExtendImageView.CreateImageView(ttv_three);

        final LinearLayout list_control=(LinearLayout)findViewById(R.id.list_control);
        //GetData
        int typeint=0;
        String typename="新鲜上架";
        Object type=GetIntentData("type");
        Object name=GetIntentData("name");
        // Both extras must be present to override the defaults; if either is missing the page uses
        // type 0 and the default title.
        if(type!=null&&name!=null){
            typeint= Integer.parseInt(type.toString());
            typename=name.toString();
        }
        AddTitle(typename);
        String[] list_value = null;
        if(typeint==0) {
            list_value = new String[]{"1449145345", "1449145492", "1449145509", "1449145526", "1449200855"};
        }else if(typeint==1){
            list_value = new String[]{"1449145715", "1449145757", "1449145795", "1449145829", "1449200989"};
        }else if(typeint==2){
            list_value = new String[]{"1449145900", "1449145930", "1449145961", "1449145994", "1449201022"};
        }

        // Joins the keys with commas, e.g. {"a","b","c"} gives "a,b,c", which is sent as the
        // single md5value string.
        String strpara="";
        for(int i=0;i<list_value.length;i++){
            if(i==0){
                strpara=strpara+list_value[i];
            }else{
                strpara=strpara+","+list_value[i];
            }
        }
        // Copied into a final local so the anonymous callback can read the keys when the reply
        // arrives.
        final String[] finalList_value = list_value;
        Default.PostServerInfo("block_get_data_array", "md5value", strpara, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // A null result from CheckServerStatus skips all updates, leaving the banners
                // empty and adding no rows.
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    try {
                        JSONObject json=(JSONObject)data;
                        // Slot i holds the array stored under the i-th key, or null when the
                        // response lacks that key, since optJSONArray does not throw; a
                        // JSONException from any later getter abandons the remaining banners and
                        // rows.
                        JSONArray[] list_dir=new JSONArray[5];
                        for(int i=0;i<finalList_value.length;i++) {
                            list_dir[i] = json.optJSONArray(finalList_value[i]);
                        }
                        CreateInfo(list_dir);
                        // The fifth key's array drives the product list, one row per element in
                        // server order.
                        if(list_dir[4]!=null){
                            JSONArray arr=list_dir[4];
                            for(int i=0;i<arr.length();i++){
                                NewProductsView child=new NewProductsView(NewProductsActivity.this);
                                child.SetInfo(arr.getJSONObject(i));
                                list_control.addView(child);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each of the four slots is handled alike: only its first element is read, its image goes to
     * the matching banner and its url into gotourl at the same index. A null or empty slot is
     * skipped, while a missing "image" or "url" key throws to the caller.
     */
    public void CreateInfo(JSONArray[] list) throws JSONException {
        if(list[0]!=null&&list[0].length()>0){
            JSONObject dir=list[0].getJSONObject(0);
            String img=dir.getString("image");
            gotourl[0]=dir.getString("url");
            top_parent_img.SetUrl(img);
        }
        if(list[1]!=null&&list[1].length()>0){
            JSONObject dir=list[1].getJSONObject(0);
            String img=dir.getString("image");
            gotourl[1]=dir.getString("url");
            ttv_one_img.SetUrl(img);
        }
        if(list[2]!=null&&list[2].length()>0){
            JSONObject dir=list[2].getJSONObject(0);
            String img=dir.getString("image");
            gotourl[2]=dir.getString("url");
            ttv_two_img.SetUrl(img);
        }
        if(list[3]!=null&&list[3].length()>0){
            JSONObject dir=list[3].getJSONObject(0);
            String img=dir.getString("image");
            gotourl[3]=dir.getString("url");
            ttv_three_img.SetUrl(img);
        }
    }

    /**
     * The sender's tag must parse as an integer from 0 to 3 to index gotourl; a banner whose slot
     * had no data passes an empty string.
     */
    public void listview_click(View sender){
        int index=Integer.parseInt(sender.getTag().toString());
        OpenLinkCheckIsInt(gotourl[index], null);
    }

    /**
     * One product row showing an image, name and price, opening the product's goods_id when
     * tapped.
     */
    class NewProductsView extends BaseView {

        RelativeLayout main_img_parent;
        ExtendImageView main_img;
        TextView lab_info;
        String goodsid;
        TextView lab_money;

        public NewProductsView(Context context) {
            super(context);
            main_img_parent=(RelativeLayout) findViewById(R.id.main_img_parent);
            lab_money=(TextView)findViewById(R.id.lab_money);
            main_img=ExtendImageView.CreateImageView(main_img_parent);
            lab_info=(TextView)findViewById(R.id.lab_info);

            // goodsid is read at tap time, so a row tapped before SetInfo has run passes null.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLinkCheckIsInt(goodsid, null);
                }
            });
        }

        public void SetInfo(JSONObject data) throws JSONException {
            main_img.SetUrl(data.getString("image"));
            goodsid=data.getString("goods_id");
            lab_info.setText(data.getString("name"));
            String money=data.getString("price");
            // Prefixes the price with a currency sign; the run lengths 1, money.length()-3 and 3
            // together cover the whole label, e.g. "128.00" gives 1+3+3 = 7 characters of
            // "￥128.00".
            lab_money.setText("￥"+money);
            ExtendTextView.setFontSize(lab_money, new int[]{1, 12, money.length()-3, 15,3,12});
        }
    }
}
