/*
 * Base screen that the app's other screens extend. onCreate loads the layout named after the
 * subclass, records the screen in the static AllBaseActivity list and registers a receiver that
 * closes every screen except MainActivity. AddActivity opens children for a result and passes the
 * "AnimAction" extra, which picks the transition used when the child leaves through BackActivity.
 * BackActivity(index, ...) then relies on onActivityResult to close screens one by one down to a
 * target position in the list. It also holds image-loading helpers, link routing, a login check
 * and a change detector for server data.
 */
package com.zallabex.phone.Base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.ListActivity;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.UMUtil;
import com.zallabex.phone.User.LoginActivity;
import com.zallabex.phone.User.UserCouponsActivity;
import com.zallabex.phone.WebActivity;
import com.zallabex.phone.utils.DensityUtil;
import com.zallabex.phone.utils.GlideUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BaseActivity extends FragmentActivity {
	/**
	 * Every live BaseActivity in the order it was created, shared by all screens through a static
	 * reference.
	 */
	public static ArrayList<BaseActivity> AllBaseActivity = new ArrayList<>();

	/**
	 * Root view with id "main_view"; it is null when the layout has no such id.
	 */
	public ViewGroup view;
	private boolean isload = false;
	/**
	 * -1 when the screen was not opened through AddActivity, 0 for the slide transition and 1 for
	 * the zoom transition.
	 */
	private int AnimAction = -1;//0,1

	/**
	 * Last JSON text seen for each key, compared by CheckServerInfo.
	 */
	public HashMap<String, String> OldServerData = new HashMap<>();

	/**
	 * Stays true from AddActivity until onActivityResult, so a second tap cannot open a second
	 * child.
	 */
	private boolean isgotoview = false;
	/**
	 * Set by the first BackActivity(Intent) call so a repeated back press does not set the result
	 * or finish again.
	 */
	private boolean isbackview = false;

	private TextView lab_title;

	/**
	 * Derives the layout from the class name, so every subclass needs a layout named activity_
	 * plus its lowercased name without the "Activity" suffix.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取xml
		String classname = getClass().getName();
		// Example: com.zallabex.phone.User.LoginActivity becomes LoginActivity here and then login
		// on the next line.
		classname = classname.substring(classname.lastIndexOf(".") + 1);
		// Drops the last 8 characters, which are "Activity"; this runs outside the try, so a
		// shorter class name throws.
		classname = classname.substring(0, classname.length() - 8).toLowerCase();
		try {
			// Reflection on the generated R.layout class; when the field is missing the screen
			// stays without content and a dialog is shown.
			int layoutvalue = R.layout.class.getDeclaredField("activity_" + classname).getInt(R.layout.class);
			setContentView(layoutvalue);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.Show("XMLActivity界面加载错误", Default.getActivity());
		}

		// Entries leave this list in finish() or onDestroy(). List order is the order screens were
		// opened, which BackActivity(index, ...) relies on.
		AllBaseActivity.add(this);

		// Reads the transition type that AddActivity stored in the launch intent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("AnimAction")) {
			AnimAction = bundle.getInt("AnimAction");
		}
		view = (ViewGroup) findViewById("main_view");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserCouponsActivity.COUPONS_TO_HOME_ACTION);
		// Only this overload registers the receiver; the overload that takes a layout id does not.
		registerReceiver(toHomeBroadcastReceiver,intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AllBaseActivity.remove(this);
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, as happens after the overload with a layout id, so the failure is swallowed.
		try {
			unregisterReceiver(toHomeBroadcastReceiver);
		}catch (Exception e){

		}
	}

	/**
	 * Same setup with an explicit layout id, but without registering the broadcast receiver.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutvalue) {
		super.onCreate(savedInstanceState);
		setContentView(layoutvalue);
		AllBaseActivity.add(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("AnimAction")) {
			AnimAction = bundle.getInt("AnimAction");
		}
		view = (ViewGroup) findViewById("main_view");
	}

	// 窗体首次加载完毕
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isload makes viewFirstLoad run once, at the first focus gain, when the views have been
		// laid out and measured.
		if (hasFocus && !isload) {
			isload = true;
			viewFirstLoad();
		}
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void viewFirstLoad() {

	}


	// <editor-fold desc="方法#打开Intent的数据">
	// 获取intent数据
	public Object GetIntentData(String name) {
		// Returns null both when the intent has no extras and when the key is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey(name)) {
			return null;
		}
		return bundle.get(name);
	}
	// </editor-fold>

	// <editor-fold desc="方法#查找控件ID">
	// 找到对应id
	static int GetViewID(String name) {
		// Looks up R.id by field name through reflection and returns 0 when the field does not
		// exist.
		int viewId = 0;
		try {
			viewId = R.id.class.getDeclaredField(name).getInt(R.id.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewId;
	}

	// 找到对应空间
	protected View findViewById(String name) {
		// Resolves the id by name first, so callers pass names such as "main_view" instead of R.id
		// constants.
		return super.findViewById(GetViewID(name));
	}

	//获取对应动画ID
	private int GetAnimID(String name) {
		// Reflection over R.anim; 0 when the name is unknown.
		int animId = 0;
		try {
			animId = R.anim.class.getDeclaredField(name).getInt(R.anim.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return animId;
	}
	// </editor-fold>

	// <editor-fold desc="方法#查找资源">
	protected Drawable GetDrawable(String name) {
		// Returns null when the drawable name has no field in R.drawable.
		Drawable drawable = null;
		try {
			int id = R.drawable.class.getDeclaredField(name).getInt(R.drawable.class);
			drawable = getResources().getDrawable(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	// </editor-fold>

	// <editor-fold desc="方法#退出页面">
	public void finish() {
		// Removes the screen from AllBaseActivity right away, before onDestroy, so callers that
		// check the list size right after finish already see it gone.
		super.finish();
		AllBaseActivity.remove(this);
	}

	/**
	 * Routes the hardware back key through BackActivity so the result and the exit transition
	 * match the back button.
	 */
	public void onBackPressed() {
		BackActivity();
	}

	/**
	 * Slide-opened screens get the back arrow; zoom-opened or unknown screens get the close icon.
	 */
	public void AddBack() {
		if (AnimAction == 0) {
			AddBack("btn_back");
		} else {
			AddBack("btn_close");
		}
	}

	// 自动判断返回点击按钮显示
	public void AddBack(String name) {
		// The "btn_back" view is always the one wired; name only chooses which drawable it shows.
		ImageView btn_back = (ImageView) findViewById("btn_back");
		if (btn_back == null) {
			btn_back = (ImageView) findViewById(R.id.btn_back);
		}
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A screen not opened through AddActivity ignores taps on this button.
					if (AnimAction != -1) {
						BackActivity();
					}
				}
			});
			if (name == null) {
				btn_back.setImageDrawable(GetDrawable("btn_back"));
			} else {
				btn_back.setImageDrawable(GetDrawable(name));
			}
		}
	}


	// 返回动态
	public void BackActivity() {
		BackActivity(null);
	}

	// 携带值返回
	public void BackActivity(Intent intent) {
		// Sets RESULT_OK so the parent's onActivityResult passes the returned extras on to its
		// onActivityResult(Bundle).
		if (!isbackview) {
			if (intent != null) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			// finish() has already removed this screen, so an empty list means nothing is left to
			// animate back to.
			if (AllBaseActivity.size() == 0) {
			} else if (AnimAction == 0) {
				overridePendingTransition(GetAnimID("activity_exit_in"), GetAnimID("activity_exit_out"));
				//退出向右移动消失的动画
			} else if (AnimAction == 1) {
				overridePendingTransition(GetAnimID("zoom_exit_in"), GetAnimID("zoom_exit_out"));
				//缩放动画
			}
			isbackview = true;
		}
	}

	//  返回指定界面
	public void BackActivity(int index, Intent intent) {
		// Only positions below this screen are accepted; for a list of 4 screens, valid indexes
		// are 0 to 2.
		if (AllBaseActivity.size() - 1 > index && index >= 0) {
			BackToActivity(index, intent);
		}
	}

	/**
	 * Finishes this screen with "backactivitytoindex" in the result. Each parent repeats this from
	 * onActivityResult until it sits at that position. Example: list [A0,A1,A2,A3] and index 1: A3
	 * finishes, A2 finishes, and A1 with size-1 == 1 stays and plays the exit transition.
	 */
	private void BackToActivity(int index, Intent intent) {
		if (AllBaseActivity.size() - 1 > index) {
			if (intent == null) intent = new Intent();
			intent.putExtra("backactivitytoindex", index);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			overridePendingTransition(GetAnimID("activity_exit_in"), GetAnimID("activity_exit_out"));
		}
	}
	// </editor-fold>

	// <editor-fold desc="方法#打开界面">

	public void AddActivity(Class<?> cls){
		// Opens with the slide transition and no extras.
		AddActivity(cls,0,null);
	}
	// 打开界面，传递界面类型
	public void AddActivity(Class<?> cls, int type, Intent mainIntent) {
		// The launch is skipped while isgotoview is true, which lasts until this screen's
		// onActivityResult runs.
		if (!isgotoview) {
			if (mainIntent == null) {
				mainIntent = new Intent(this, cls);
			} else {
				mainIntent.setClass(this, cls);
			}
			mainIntent.putExtra("AnimAction", type);
			// Request code 0 for every child; onActivityResult routes only by result code and
			// extras.
			this.startActivityForResult(mainIntent, 0);
			// Types other than 0 and 1 are passed on but get no custom transition.
			if (type == 0) {
				overridePendingTransition(GetAnimID("activity_load_in"), GetAnimID("activity_load_out"));
			} else if (type == 1) {
				overridePendingTransition(GetAnimID("zoom_load_in"), GetAnimID("zoom_load_out"));
				//缩放动画
			}
			isgotoview = true;
		}
	}
	// </editor-fold>

	// <editor-fold desc="方法#title">
	public void AddTitle(String title){
		// Caches the title view on first use; the layout must contain "top_title".
		if(lab_title == null){
			lab_title = (TextView) findViewById(GetViewID("top_title"));
		}
		lab_title.setText(title);
	}
	// </editor-fold>

	// <editor-fold desc="方法#打开界面返回">
	// 打开界面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any child allows AddActivity to open the next one.
		isgotoview = false;
		switch (resultCode) {
			case RESULT_OK: //返回数据
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// A back-to-index request coming from a child: forward it down the stack,
						// not to the subclass.
						if (bundle.containsKey("backactivitytoindex")) {
							int index = bundle.getInt("backactivitytoindex");
							Intent intent = new Intent();
							// Extras other than the index key are carried on to the next screen
							// down.
							if (bundle.size() > 1) {
								intent.putExtras(bundle);
								intent.removeExtra("backactivitytoindex");
							}
							BackToActivity(index, intent);
							// Only the screen that remains at the target position receives the
							// bundle; screens that finished just now do not.
							if (!isFinishing() && AllBaseActivity.size() - 1 == index) {
								onActivityResult(bundle);
							}
						} else {
							onActivityResult(bundle);
						}
					} else {
						onActivityResult(null);
					}
				} else {
					onActivityResult(null);
				}
				break;
			default:
				onActivityResult(null);
		}
	}

	/**
	 * Hook for subclasses; the bundle is null on cancel or when nothing was returned.
	 */
	protected void onActivityResult(Bundle bundle) {

	}
	// </editor-fold>

	// <editor-fold desc="方法#服务器列表">
	protected void ImageViewLoadEnd(ExtendImageView view, Bitmap img) {

	}

	/**
	 * Queue of image views that loadserverimage processes from the head.
	 */
	private ArrayList<ExtendImageView> NowLoadImage = new ArrayList<>();
	/**
	 * Set false when loadserverimage empties the queue.
	 */
	private boolean nowloadserverimage = false;

	/**
	 * Decoded bitmaps by full URL, shared by all screens; soft references let the garbage
	 * collector reclaim them under memory pressure.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<>();

	public void loadImageView(String url,ImageView view){
		loadImageView(url,view,0,0, ImageView.ScaleType.FIT_XY);
	}
	public void loadImageView(String url,ImageView view,int loadImg,int errorImg, ImageView.ScaleType scaleType){
		// Relative paths are prefixed with Default.MainURL, so "img/a.png" becomes MainURL +
		// "img/a.png".
		if (!url.startsWith("http")) {
			url = Default.MainURL + url;
		}
		Logger.d(url);
		view.setScaleType(scaleType);
		GlideUtils.getIstance(this).loadImage(url,view,scaleType);
	}


	/**loader service image*/
	public void AddImageView(String url,ImageView view){
		glideLoadImage(url,view);
	}
	public void glideLoadImage(String url,ImageView view){
		if (!url.startsWith("http")) {
			url = Default.MainURL + url;
		}
		Logger.d(url);
		GlideUtils.getIstance(this).loadImage(url,view, ImageView.ScaleType.FIT_XY);
	}
	/**
	 * Placeholder shown while loading, centered without scaling up.
	 */
	public void loadImageBegin(ImageView view) {
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Drawable loadingDrawable = getResources().getDrawable(R.drawable.loading3_320);
		view.setImageDrawable(loadingDrawable);
	}
	/**
	 * Failure image, with the same scaling as the placeholder.
	 */
	public void loadImageError(ImageView view) {
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Drawable loadingFailDrawable = getResources().getDrawable(R.drawable.loadingfail_320);
		view.setImageDrawable(loadingFailDrawable);
	}
	/**
	 * Server image, need to use thread*/
	public static ArrayList<String> notloadimage = new ArrayList<>();
	/**
	 * Drains NowLoadImage, blocking on network and disk, so it runs off the UI thread as the note
	 * above says.
	 */
	public void loadserverimage() {


		boolean fetched = false;

		while (NowLoadImage.size() != 0) {
			ExtendImageView extendImageView = NowLoadImage.get(0);
			String strurl = extendImageView.imageurl;
			fetched = false;

			if (notloadimage.indexOf(strurl) < 0) {


				if (!strurl.startsWith("http")) {
					strurl = Default.MainURL + strurl;
					extendImageView.imageurl = strurl;
				}
				int maxwidth = extendImageView.getViewWidth();
				int maxheight = extendImageView.getViewHeight();
				// Views that have not been measured yet leave the queue with no message and no
				// callback.
				if (maxwidth == 0 || maxheight == 0) {
					NowLoadImage.remove(0);
					continue;

				}

				// Fetches only when there is no cached bitmap or the garbage collector has cleared
				// the soft reference.
				if ((!imageCache.containsKey(strurl) || imageCache.get(strurl).get() == null)) {
					if (!Default.CheckCacheImage(strurl)) {
						byte[] imgarr = ServerInfo.GetFile(strurl);
						// Responses of 2 bytes or fewer are not written to the disk cache.
						if (imgarr.length > 2) {
							Default.SetCacheImage(strurl, imgarr);
						}
						fetched = true;
					}
					// Decodes at the view's measured size, not at the image's full size.
					final Bitmap img = Default.GetCacheImage(strurl, maxwidth, maxheight);
					if (img != null) {
						SoftReference<Bitmap> bitmapcache = new SoftReference<>(img);
						// 缓存图片
						imageCache.put(strurl, bitmapcache);
					}
				}
			}
			// Hands the view to loadimageend, which calls setImage on the handler's thread.
			Message message = new Message();
			message.obj = NowLoadImage.remove(0);
			loadimageend.sendMessage(message);
			// Pauses 50 ms only after a network fetch; images served from cache go through without
			// a pause.
			if(fetched){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// 线程结束
		nowloadserverimage = false;
	}

	/**
	 * Created with the no-argument Handler constructor during construction, so it is bound to the
	 * looper of the thread that creates the activity.
	 */
	private Handler loadimageend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ExtendImageView image = (ExtendImageView) msg.obj;
			ImageViewLoadEnd(image, image.setImage());
		}
	};

	// </editor-fold>

	// <editor-fold desc="方法#打开网页">
	public void OpenUrl(String url) {
		// Null, empty and "#" links open nothing.
		if (url != null && !url.equals("") && !url.equals("#")) {
			if (!url.startsWith("http")) {
				// "file" URLs are kept as they are; other relative links get Default.MainURL.
				if (!url.startsWith("file")) {
					url = Default.MainURL + url;
				}
			}
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url",url);
			AddActivity(WebActivity.class, AnimAction, intent);
		}
	}

	public void OpenLinkCheckIsInt(String str, String type) {
		// "[0-9]*" also matches the empty string, so empty input is excluded separately.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!"".equals(str) && pattern.matcher(str).matches()) {
			// An all-digit string opens product details by default or a category list for
			// "search"; other types with digits do nothing.
			if (type == null || "product".equals(type)) {
				Intent intent = new Intent(BaseActivity.this, ProductDetailsActivity.class);
				intent.putExtra("id", str);
				AddActivity(ProductDetailsActivity.class, AnimAction, intent);
			} else if ("search".equals(type)) {
				Intent intent = new Intent(BaseActivity.this, ListActivity.class);
				intent.putExtra("classid", str);
				AddActivity(ListActivity.class, AnimAction, intent);
			}
		} else {
			String searchNameStr = null;
			String searchClassidStr = null;
			// Otherwise the link is read as a URL with search parameters, e.g.
			// "?search[classid]=12" opens the list for class 12.
			Map<String, String> urlMap = DensityUtil.getParameters(str);
			if (urlMap != null) {
				searchNameStr = urlMap.get("search[name]");
				searchClassidStr = urlMap.get("search[classid]");
			}
			if (searchClassidStr != null && !"".equals(searchClassidStr) && pattern.matcher(searchClassidStr).matches()) {
				Intent intent = new Intent(BaseActivity.this, ListActivity.class);
				intent.putExtra("classid", searchClassidStr);
				AddActivity(ListActivity.class, AnimAction, intent);
			} else if (searchNameStr != null) {
				Intent intent = new Intent(BaseActivity.this, ListActivity.class);
				intent.putExtra("key", searchNameStr);
				AddActivity(ListActivity.class, AnimAction, intent);
			} else {
				// No usable search parameter: treated as a web link.
				OpenUrl(str);
			}
		}
	}
	// </editor-fold>

	// <editor-fold desc="方法#检测登陆">
	public interface CheckUserIsLoginBack{
		void OnBack(boolean islogin);
	}
	public void CheckUserIsLogin(final boolean openlogin, final CheckUserIsLoginBack back){
		// Any stored value other than null, empty or "false" counts as logged in, and the callback
		// runs at once without a request.
		String value = FileInfo.GetUserString("islogin",this);
		if(value != null && !"".equals(value) && !"false".equals(value)) {
			back.OnBack(true);
		}else{
			// Asks the server and, on success, stores "islogin" through the current activity so
			// the next check skips the request.
			Default.PostServerInfo("m_user_get_login_info", new ServerInfo.ServerJsonBack() {
				@Override
				public void OnJsonObject(String strjson) {
					if(Default.CheckServerStatusNoMessageBox(strjson) != null){
						BaseActivity activity = Default.getActivity();
						if(activity != null){
							FileInfo.SetUserString("islogin", "true", activity);
						}
						back.OnBack(true);
					}else{
						// Opens login with the zoom transition (type 1) before reporting false.
						if(openlogin) {
							AddActivity(LoginActivity.class, 1, null);
						}
						back.OnBack(false);
					}
				}
			});
		}
	}
	// </editor-fold>

	// <editor-fold desc="方法#检测数据是否变化">
	public boolean CheckServerInfo(String name,Object data) {
		// Returns true when the data is null or unchanged, false on first sight or on a change,
		// and stores the new text. Example: "x" then "x" gives false then true.
		if(data == null){
			return true;
		}else{
			String strjson = data.toString();
			if (OldServerData.containsKey(name) && OldServerData.get(name).equals(strjson)) {
				return true;
			}
			OldServerData.put(name,strjson);
			return false;
		}
	}
	// </editor-fold>


	// <editor-fold desc="方法#友盟统计">
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to UMUtil; onPause below does the same for pausing.
		UMUtil.mobclickAgentOnResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMUtil.mobclickAgentOnPause(this);
	}
	// </editor-fold>


	public void AddRight(){
		// The layout must contain "btn_right"; the click goes to btn_right_click so subclasses can
		// override the action.
		findViewById(GetViewID("btn_right")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_right_click(v);
			}
		});
	}

	/**
	 * Default action, which calls Default.CallZallabexPhone.
	 */
	public void btn_right_click(View view){
		Default.CallZallabexPhone(this);
	}


	/***
	 * 接收当前activity广播
	 */
	public BroadcastReceiver toHomeBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 赛选广播的类型判断
			if (!BaseActivity.this.getClass().equals(MainActivity.class)) {
				// Every registered screen whose class is not exactly MainActivity closes itself,
				// which leaves the home screen on top.
				BaseActivity.this.finish();
			}
		}
	};


}
