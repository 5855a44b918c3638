/*
 * Collects per-item reviews for one order and posts them to the server. onCreate builds one
 * EvaluationView row for each entry in the "goods" map, using the key as the item id and the value
 * as its image URL. Each row holds a star rating, one of three evaluation choices, text and up to
 * five photos. Picking and previewing photos open other activities, so the launching row is kept
 * in nowview (and the previewed index in nowindex) for onActivityResult to route the result back.
 * btn_post_click flattens every row, the anonymity checkbox and two order-level star ratings into
 * id-indexed form fields, then posts them.
 */
package com.zallabex.phone.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.Control.StarView;
import com.zallabex.phone.ImageSelect.ImageGroupActivity;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//评价界面
public class EvaluationActivity extends BaseActivity {
    /**
     * Started when the post begins and stopped when the server callback returns.
     */
    LoadingView loading;
    /**
     * Order-level ratings: sv_futd is sent as point_service and sv_wlfw as point_express.
     */
    StarView sv_futd, sv_wlfw;

    //按钮
    ImageView btn_select;
    //控件列表
    LinearLayout listcontrol;

    //当前选中评价视图
    public EvaluationView nowview;
    /**
     * Index of the photo being previewed; onActivityResult passes it to DeleteImage when the
     * preview returns "delete".
     */
    public int nowindex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        AddRight();

        listcontrol = (LinearLayout) findViewById(R.id.list_control);
        sv_futd = (StarView) findViewById(R.id.sv_futd);
        sv_wlfw = (StarView) findViewById(R.id.sv_wlfw);
        loading = (LoadingView) findViewById(R.id.loading);

        // The cast below requires a HashMap<String, String> of item id to image URL.
        Object data = GetIntentData("goods");
        if (data == null) {
            MessageBox.Show("加载失败请返回", this);
        } else {
            HashMap<String, String> goodsdata = (HashMap<String, String>) data;
            Iterator<Map.Entry<String, String>> iter = goodsdata.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String key = entry.getKey().toString();
                String val = entry.getValue().toString();

                // Rows follow the map's iteration order, which HashMap does not define.
                EvaluationView evaluationView = new EvaluationView(this);
                evaluationView.evaluationActivity=this;
                listcontrol.addView(evaluationView);

                evaluationView.SetInfo(key, val);
            }

            // Tag 1 means checked, and btn_post_click then sends hidden_name for every item; tag 0
            // means unchecked. The box starts checked.
            btn_select = (ImageView) findViewById(R.id.btn_select);
            btn_select.setTag(1);
            btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag and the image are switched together, because btn_post_click reads
                    // only the tag.
                    int tag = (int) v.getTag();
                    if (tag == 1) {
                        btn_select.setTag(0);
                        btn_select.setImageResource(R.drawable.check_box_noselect);
                    } else {
                        btn_select.setTag(1);
                        btn_select.setImageResource(R.drawable.check_box_select);
                    }
                }
            });
        }
    }

    /**
     * Remembers the row so the picked paths reach it, and limits the picker to the row's free
     * slots: after 2 of 5 photos are added, count is 3.
     */
    public void AddImage(EvaluationView sender){
        nowview=sender;
        ImageGroupActivity.selectcount=sender.count;
        AddActivity(ImageGroupActivity.class);
    }

    /**
     * Remembers the row and the photo index so a "delete" reply from the preview removes the right
     * photo.
     */
    public void PreviewImage(EvaluationView sender,String img,int index){
        nowview=sender;
        nowindex=index;
        Intent intent = new Intent();
        intent.putExtra("path",img);
        AddActivity(PreviewActivity.class,0,intent);
    }

    /**
     * Bundle-based result hook from BaseActivity. "imagegroup" carries the picked file paths, and
     * "delete" asks to remove the photo at nowindex.
     */
    @Override
    protected void onActivityResult(Bundle bundle) {
        super.onActivityResult(bundle);

        if (bundle != null) {
            if (bundle.containsKey("imagegroup")) {
                ArrayList<String> allimage = (ArrayList<String>) bundle.get("imagegroup");
                // nowview is set by AddImage or PreviewImage before either child activity starts.
                nowview.AddImage(allimage);
            }
            else if(bundle.containsKey("delete")){
                nowview.DeleteImage(nowindex);
            }
        }
    }

    public void btn_post_click(View sender) {
        HashMap<String, String> data = new HashMap<String, String>();
        // The "orderid" intent extra must be present, because toString is called on it.
        data.put("order_id", GetIntentData("orderid").toString());

        EvaluationView evaluationView;

        for (int i = 0; i < listcontrol.getChildCount(); i++) {
            evaluationView = (EvaluationView) listcontrol.getChildAt(i);

            // Field names embed the item id, e.g. point_type[17]. Two rows with the same goodsid
            // would overwrite each other's fields.
            data.put("point_type[" + evaluationView.goodsid + "]", "" + evaluationView.sv_goods.getCount());
            // 0, 1 or 2, the tag of the tapped evaluation button. It stays 0 when none was tapped.
            data.put("eval_type[" + evaluationView.goodsid + "]", "" + evaluationView.evindex);
            data.put("comment[" + evaluationView.goodsid + "]", evaluationView.main_text.getText().toString());

            if (1 == (int) btn_select.getTag()) {
                data.put("hidden_name[" + evaluationView.goodsid + "]", "yes");
            }

            // Loops over other_img but reads allpath. The two lists are added to and removed from
            // together, so index j is the same photo in both.
            for (int j = 0; j < evaluationView.other_img.size(); j++) {
                String imgbase = "data:image/jpeg;base64,";
                // Each photo is decoded within 500x500 bounds and sent as a JPEG data URI under a
                // key such as pic17_base64[0].
                imgbase += FileInfo.BitmapToBase64(FileInfo.GetFileImage(evaluationView.allpath.get(j), 500, 500));
                data.put("pic" + evaluationView.goodsid + "_base64[" + j + "]", imgbase);
            }
        }

        data.put("point_service", "" + sv_futd.getCount());
        data.put("point_express", "" + sv_wlfw.getCount());

        loading.start();
        Default.PostServerInfo("m_user_order_evaluat_insert_base64", data, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // A non-null result means success. The screen then closes and returns
                // evaluation=true with the order id.
                Object sdata = Default.CheckServerStatus(strjson);
                if (sdata != null) {
                    Intent intent = new Intent();
                    intent.putExtra("evaluation", true);
                    intent.putExtra("orderid", GetIntentData("orderid").toString());
                    BackActivity(intent);
                }

                // Stopped on both success and failure.
                loading.stop();
            }
        });
    }

    /**
     * One reviewable item: its image, rating, evaluation choice, text and photo strip.
     */
    class EvaluationView extends BaseView {
        public EvaluationActivity evaluationActivity;

        //商品id
        public String goodsid = "";

        //所有评价按钮
        public ArrayList<LinearLayout> arrayList;
        //图片
        public ImageView btn_add_img;

        /**
         * Free photo slots, starting at 5. AddImage subtracts the number of added paths and
         * DeleteImage adds one back.
         */
        public int count = 5;
        /**
         * Thumbnails shown in listimage. Each one's tag equals its position here, and the click
         * listener uses that tag to index allpath.
         */
        public ArrayList<ImageView> other_img=new ArrayList<ImageView>();
        public ArrayList<String> allpath=new ArrayList<String>();
        //图片列表
        public LinearLayout listimage;
        //商品，文字控件
        public StarView sv_goods;
        public EditText main_text;

        //当前选中
        public int evindex = 0;

        public EvaluationView(Context context) {
            super(context);
            arrayList = new ArrayList<LinearLayout>();
            listimage = (LinearLayout) findViewById(R.id.list_image);
            sv_goods = (StarView) findViewById(R.id.sv_goods);
            main_text = (EditText) findViewById(R.id.main_text);

            // The three buttons get tags 0 to 2 below. Child 0 of each is its icon and child 1 its
            // label.
            arrayList.add((LinearLayout) findViewById(R.id.btn_evaluation1));
            arrayList.add((LinearLayout) findViewById(R.id.btn_evaluation2));
            arrayList.add((LinearLayout) findViewById(R.id.btn_evaluation3));

            main_img_parent = (RelativeLayout) findViewById(R.id.main_img_parent);
            main_img = ExtendImageView.CreateImageView(main_img_parent);

            View.OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button is reset to its unselected look first. The button with tag 2
                    // uses its own pair of drawables (evaluation4/3), while tags 0 and 1 use
                    // evaluation2/1.
                    for (int i = 0; i < arrayList.size(); i++) {
                        LinearLayout linearLayout = arrayList.get(i);
                        ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                        TextView textView = (TextView) linearLayout.getChildAt(1);

                        if (2 == (int) linearLayout.getTag()) {
                            imageView.setImageResource(R.drawable.img_evaluation4);
                        } else {
                            imageView.setImageResource(R.drawable.img_evaluation2);
                        }

                        textView.setTextColor(Color.parseColor("#666666"));
                    }

                    // The tapped button's tag becomes the value posted as eval_type.
                    evindex = Integer.parseInt(v.getTag().toString());

                    LinearLayout linearLayout = (LinearLayout) v;
                    ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                    TextView textView = (TextView) linearLayout.getChildAt(1);

                    if (2 == (int) linearLayout.getTag()) {
                        imageView.setImageResource(R.drawable.img_evaluation3);
                    } else {
                        imageView.setImageResource(R.drawable.img_evaluation1);
                    }

                    textView.setTextColor(Color.parseColor("#ff5500"));
                }
            };

            // Tags are set right after the listener is attached and before any tap, so the
            // listener's int casts see Integers.
            for (int i = 0; i < arrayList.size(); i++) {
                LinearLayout img = arrayList.get(i);
                img.setOnClickListener(listener);
                img.setTag(i);
            }

            btn_add_img = (ImageView) findViewById(R.id.btn_add_img);
            btn_add_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // evaluationActivity is assigned by the activity right after construction,
                    // before the row is shown.
                    evaluationActivity.AddImage(EvaluationView.this);
                }
            });
        }

        /**
         * Filled in the constructor by ExtendImageView.CreateImageView inside its parent layout.
         */
        RelativeLayout main_img_parent;
        ExtendImageView main_img;

        /**
         * The add button is detached so new thumbnails go before it, then re-attached at the end
         * only while fewer than 5 photos exist. For example, 3 existing plus 2 picked makes 5, and
         * the button stays hidden.
         */
        public void AddImage(ArrayList<String> paths){
            count-=paths.size();
            listimage.removeView(btn_add_img);
            int width= Default.dip2px(50,getContext());
            int right= Default.dip2px(10,getContext());

            for(int i=0;i<paths.size();i++){
                ImageView imageView=new ImageView(getContext());
                // The tag is the position the image is about to take, so the first image added
                // after 3 existing ones gets tag 3.
                imageView.setTag(other_img.size());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listimage.addView(imageView);
                // The params are read after addView, so listimage has already given the view
                // LinearLayout params to resize.
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                para.width=width;
                para.height=width;
                para.rightMargin=right;
                imageView.setLayoutParams(para);

                allpath.add(paths.get(i));
                // Thumbnails are decoded at the 50dp display size instead of full resolution.
                imageView.setImageBitmap(FileInfo.GetFileImage(paths.get(i),width,width));
                other_img.add(imageView);
                imageView.setOnClickListener(listener);
            }

            if(other_img.size()<5) {
                listimage.addView(btn_add_img);
            }
        }

        /**
         * Finds the photo whose Integer tag equals index, removes it from the view and from both
         * lists, and frees a slot. The tags are then renumbered to match positions: deleting tag 1
         * from 0,1,2 leaves 0,1.
         */
        public void DeleteImage(int index){
            for(int i=0;i<other_img.size();i++){
                if(other_img.get(i).getTag().equals(index)){
                    listimage.removeView(other_img.get(i));
                    other_img.remove(i);
                    allpath.remove(i);
                    count++;
                    break;
                }
            }

            for(int i=0;i<other_img.size();i++){
                other_img.get(i).setTag(i);
            }
            // the add button may still be attached; detach it before appending it at the end
            listimage.removeView(btn_add_img);
            listimage.addView(btn_add_img);
        }

        /**
         * The id keys this row's posted fields, and the URL is loaded into the item image.
         */
        public void SetInfo(String id, String img) {
            goodsid = id;
            main_img.SetUrl(img);
        }

        /**
         * Shared by all thumbnails. Tapping one previews the path at its tag's index.
         */
        public OnClickListener listener=new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                evaluationActivity.PreviewImage(EvaluationView.this, allpath.get(index), index);
            }
        };
    }
}
