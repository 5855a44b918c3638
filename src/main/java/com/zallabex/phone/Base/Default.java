/*
 * Static helpers for an Android app that track the newest open activity, read screen size and
 * density, convert units, use the clipboard and a file cache of images, and store push messages in
 * a local JSON file. The larger part talks to the server. Each call gets a session id and a sorted
 * MD5 signature. Every parameter is DES-encrypted with a fresh random key, and that key is
 * RSA-encrypted into "des_key" and also kept in a shared map. Replies are checked against that
 * map: the first 8 characters pick the key that decrypts the rest, and the key is removed once
 * used. The JSON "result" is returned only when "response" is 1.
 */
package com.zallabex.phone.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.orhanobut.logger.Logger;
import com.zallabex.phone.MainActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Default {
    public static String RechargeURL = "http://www.store.example/index.php?moudle=wap&control=member_money&method=recharge";
   public static String MainURL = "http://www.store.example/";
    public static String UpdateAppURL = MainURL+"index.php?moudle=site&control=version&method=index&type=android";
    public static String UpdateVersionKey = "update_version";
    public static String UpdateCountKey = "update_count";
    public static String APPWebClient = "storecodeweb";
    public static String APPWebNewURL = "storecodenewurl";
    public static String APPWebHTML = "storecodehtml";

    /**
     * These fields are computed once, when the class is first loaded, from whichever activity is
     * newest at that moment. If no activity exists yet, the helpers fall back: width 320, height
     * 480, scale 1 and an empty name. ScreenWidth and ScreenHeight then become 0, because px2dip
     * returns 0 for a null context.
     */
    public static String AppName = getApplicationName(getActivity());
    public static int ScreenWidth = px2dip(getScreenWidth(getActivity()),getActivity());
    public static int ScreenHeight = px2dip(getScreenHeight(getActivity()),getActivity());
    public static String ProjectName = getProjectName(getActivity());
    public static float ScreenScale = scale(getActivity());
    public static int ScreenSizeWidth = getScreenWidth(getActivity());
    public static int ScreenSizeHeight = getScreenHeight(getActivity());

    public static String ServerKey = "";
    public static String RsaPublicKey = "";
    public static byte[] DesIV = new byte[]{};
    public static String TestAccountURL = "http://192.168.1.110/test.json";
    public static String WXAppID = "";
    public static String WXSecret = "";
    public static String WXPartnerID = "";
    public static String WeiBoAppKey = "";
    public static String QQAppID = "";

    /**
     * Returns the last entry of BaseActivity.AllBaseActivity, which is the most recently added
     * activity. Returns null when the list is empty or reading it throws.
     */
    public static BaseActivity getActivity()
    {
        BaseActivity activity = null;
        try {
            if (BaseActivity.AllBaseActivity.size() > 0) {
                activity = BaseActivity.AllBaseActivity.get(BaseActivity.AllBaseActivity.size () - 1);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  activity;
    }

    /**
     * Reads the label through the PackageManager. A null context gives an empty string.
     */
    private static String getApplicationName(Context context){
        if (context == null)
        {
            return "";
        }

        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);

    }

    public static String getProjectName(Context context) {
        if (context == null)
        {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * A null activity gives a fixed fallback of 480 pixels. Otherwise it returns the raw pixel
     * height of the default display.
     */
    public static int getScreenHeight(Activity context)
    {
        if (context == null)
        {
            return 480;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;

    }

    /**
     * A null activity gives a fixed fallback of 320 pixels.
     */
    public static int getScreenWidth(Activity context)
    {
        if (context == null)
        {
            return 320;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }

    /**
     * Reports an emulator when the device id is fifteen zeros or the build model is "sdk" or
     * "google_sdk". Any exception, such as a missing phone permission, makes it return false.
     */
    public static boolean isEmulator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null && imei.equals("000000000000000")) {
                return (true);
            }
            return ((android.os.Build.MODEL.equals("sdk")) || (android.os.Build.MODEL.equals("google_sdk")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (false);
    }

     public static float scale(Context context)
    {
        if (context == null)
        {
            return 1;
        }

       return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Multiplies by the display density and adds 0.5 so the int cast rounds. Example: 10.3 dp at
     * density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21 px.
     */
    public static int dip2px(float dpValue, Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Divides by density and rounds the same way. Example: 1080 px at density 3.0 gives 360 dp. A
     * null context returns 0.
     */
    public static int px2dip(float pxValue, Context context) {
        if (context == null)
        {
            return 0;
        }

        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }

    /**
     * Uses scaledDensity, so the user's font-size setting changes the result.
     */
    public static int px2sp(float pxValue, Context context) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue, Context context) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Returns the clipboard text trimmed, or an empty string when the clipboard holds no text.
     */
    public static String GetClipboardString(Context context)
    {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        return  text == null ? "" : text.toString().trim();
    }

    public static void SetClipboardString(String str,Context context)
    {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);
    }

    /**
     * Null or empty input returns an empty string, and so does any encoding exception. The text's
     * bytes in the platform charset are re-read as UTF-8 before percent-encoding.
     */
    public static String URLEncoded(String text)
    {
        if ((text == null)
                || (text.equals("")))
        {
            return "";
        }
        try
        {
            String str = new String(text.getBytes(), "UTF-8");
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mirrors URLEncoded: null, empty or failing input gives an empty string.
     */
    public static String URLDecoded(String text)
    {
        if ((text == null)
                || (text.equals("")))
        {
            return "";
        }
        try
        {
            String str = new String(text.getBytes(), "UTF-8");
            return URLDecoder.decode(str, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static String UnicodeToString(String str) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;  //位置游标
        int i = 0;
        while ((i = str.indexOf("\\u", pos)) != -1) {
            sb.append(str.substring(pos, i));
            if (i + 5 < str.length()) {
                pos = i + 6;
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
            } else {
                pos = i;
                break;
            }
        }
        sb.append(str.substring(pos));
        return sb.toString();
    }

    /**
     * Maximum heap in whole megabytes, rounded down.
     */
    public static int GetMaxMemory()
    {
        return  (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024);
    }

    /**
     * Works in whole megabytes. When the used heap plus 16 reaches the maximum, it asks for a
     * garbage collection. It returns whether the used heap plus 8 stays below the maximum.
     * Example: used 250 and max 256 triggers the collection, and since 258 < 256 is false it
     * returns false.
     */
    public static boolean isCanReadImage()
    {
        long nowsize = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long maxsize=Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long freesize =  Runtime.getRuntime().freeMemory() / 1024 / 1024;
        if ((nowsize + 16) >= maxsize)
        {
            System.gc();
        }
        return  (nowsize + 8) < maxsize;
    }

    /**
     * Decodes only the bounds, so no pixels are loaded. Pixels are multiplied by bytes per pixel
     * for the config: 1 for ALPHA_8, 2 for ARGB_4444 and RGB_565, 4 for ARGB_8888. Other configs
     * stay at 1. Example: 1000x1000 ARGB_8888 is 4,000,000 bytes, which gives 3 MB after integer
     * division.
     */
    public static int BitmapSize(String path ,Bitmap.Config config)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        long size = options.outHeight * options.outWidth;
       if (config== Bitmap.Config.ALPHA_8)
       {
           size *=1L;
       } else if (config == Bitmap.Config.ARGB_4444) {
           size *= 2L;
       }
       else if (config == Bitmap.Config.ARGB_8888) {
           size *= 4L;
       }
       else if (config == Bitmap.Config.RGB_565) {
           size *= 2L;
       }
        return (int) (size / 1024 / 1024);
    }

    /**
     * Older platforms lack getByteCount, so the size is computed as row bytes times height. The
     * result is whole megabytes, rounded down.
     */
    public static int BitmapSize(Bitmap data)
    {
        int size ;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = data.getRowBytes() * data.getHeight();
        } else {
            size = data.getByteCount();
        }
        return size / 1024 / 1024;
    }

    /**
     * The cache file name is the part of the url after its last slash. Two urls that end in the
     * same segment therefore share one file. A null image, a missing activity or a url with no
     * slash writes nothing.
     */
    public static  void SetCacheImage(String url,byte[] img)
    {
        if (img == null)
        {
            return;
        }

        BaseActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        int index = url.lastIndexOf("/");
        if (index < 0)
        {
            return;
        }

        String name = url.substring(index+1);
        // Creates the cache directory first so the write below has a parent folder.
        String dir = FileInfo.GetPathOnDocument("cache",activity);
        if (!FileInfo.FileIsExists(dir))
        {
            FileInfo.CreateDirectory(dir);
        }

        String path = FileInfo.GetPathOnDocument("cache/"+name,activity);
        FileInfo.SetFile(img,path);
    }

    /**
     * Uses the same name rule as SetCacheImage to report whether a cached file exists.
     */
    public static  boolean CheckCacheImage(String url)
    {
        boolean state = false;
        BaseActivity activity = getActivity();
        if (activity == null)
        {
            return  state;
        }

        int index = url.lastIndexOf("/");
        if (index < 0)
        {
            return  state;
        }

        String name = url.substring(index+1);
        String path = FileInfo.GetPathOnDocument("cache/"+name,activity);
        if (FileInfo.FileIsExists(path))
        {
            state = true;
        }
        return  state;
    }

    /**
     * Returns null when there is no activity, no slash in the url or no cached file. Otherwise
     * FileInfo decodes the file with the given minimum dimensions.
     */
    public static  Bitmap GetCacheImage(String url,int minwidth,int minheight)
    {
        Bitmap bitmap = null;
        BaseActivity activity = getActivity();
        if (activity == null)
        {
            return  bitmap;
        }

        int index = url.lastIndexOf("/");
        if (index < 0)
        {
            return  bitmap;
        }

        String name = url.substring(index+1);

        String path = FileInfo.GetPathOnDocument("cache/"+name,activity);
        if (FileInfo.FileIsExists(path))
        {
            bitmap = FileInfo.GetFileImage(path,minwidth,minheight);
        }
        return bitmap;
    }

    public  static  void CallZallabexPhone(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = "";
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + number));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * In-memory copy of the session id, shared by all server calls and also persisted under
     * "sessionid".
     */
    private static String SessionID = null;
    /**
     * With must true it always asks the server for a new id. With must false it uses the memory
     * copy, then the stored copy, and only then the server. A failed request leaves SessionID
     * unchanged, and the method returns an empty string when no id is known.
     */
    public static String GetSessionID(boolean must)
    {
        BaseActivity activity = getActivity();
        if (activity == null)
        {
            return  "";
        }

        if (must) {
            String url = MainURL+"index.php?moudle=interface&control=app&method=get_session_id";
            HashMap<String,String> para  = new HashMap<String, String>();
            // This request is signed with the MD5 of ServerKey alone, since there are no other
            // parameters to sort.
            para.put("sign", Security.GetMD5(ServerKey));
            para = GetEncryptPara(para);

            String strjson = ServerInfo.PostString(url,para);
            Object data=CheckServerStatusNoMessageBox(strjson);
            if (data!=null)
            {
                SessionID = data.toString();
                FileInfo.SetUserString("sessionid",SessionID,activity);
            }
        }
        else if (SessionID==null)
        {
            String sessionid = FileInfo.GetUserString("sessionid",activity);
            if (sessionid==null) {
                String url = MainURL+"index.php?moudle=interface&control=app&method=get_session_id";
                HashMap<String,String> para  = new HashMap<String, String>();
                para.put("sign",Security.GetMD5(ServerKey));
                String strjson = ServerInfo.PostString(url,GetEncryptPara(para));
                Object data=CheckServerStatusNoMessageBox(strjson);
                if (data!=null)
                {
                    SessionID= data.toString();
                    FileInfo.SetUserString("sessionid",SessionID,activity);
                }
            }
            else{
                SessionID=sessionid;
            }
        }
       return (SessionID==null?"":SessionID);
    }

    public static  void PostServerInfo(final String method, ServerInfo.ServerJsonBack back)
    {
        HashMap<String,String> para = new HashMap<String, String>();
        PostServerInfo(method,para,back);
    }

    public static  void PostServerInfo(final String method, String strname, String strvalue, ServerInfo.ServerJsonBack back)
    {
        final HashMap<String,String> para  = new HashMap<String, String>();
        para.put(strname,strvalue);
        PostServerInfo(method,para,back);
    }

    /**
     * Called on the main thread, it runs the request on a new thread. The reply comes back through
     * a Handler created on the main looper, so the callback runs on the UI thread, and a null
     * reply becomes an empty string. Called off the main thread, it blocks and calls back on the
     * caller's thread.
     */
    public static  void PostServerInfo(final String method, final HashMap<String,String> para, final ServerInfo.ServerJsonBack back)
    {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.obj == null)
                    {
                        back.OnJsonObject("");
                    }
                    else{
                        back.OnJsonObject(msg.obj.toString());
                    }
                }
            };

            new Thread() {
                @Override
                public void run() {
                    final String strjson = PostServerInfo(method,para);
                    // A reply matching the session-error patterns forces a fresh session id and
                    // repeats the request once. The second reply is passed on whatever it
                    // contains.
                    if ((strjson.indexOf("-3") >= 0 && strjson.indexOf("") >= 0) || (strjson.indexOf("-2") >= 0 && strjson.indexOf("未初始化会话") >= 0))
                    {
                        GetSessionID(true);
                        final String strjson2 = PostServerInfo(method,para);
                        Message message = new Message();
                        message.obj = strjson2;
                        handler.sendMessage(message);
                    }
                    else{
                        Message message = new Message();
                        message.obj = strjson;
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            String strjson = PostServerInfo(method,para);
            if ((strjson.indexOf("-3") >= 0 && strjson.indexOf("") >= 0) || (strjson.indexOf("-2") >= 0 && strjson.indexOf("未初始化会话") >= 0))
            {
                GetSessionID(true);
                strjson = PostServerInfo(method,para);
                back.OnJsonObject(strjson);
            }
            else{
                back.OnJsonObject(strjson);
            }
        }
    }


    /**
     * Changes the caller's map: it removes any old "sign", adds "session_id" and then the new
     * "sign". Keys are sorted ascending and joined as key=value pairs with "&". The trailing "&"
     * is dropped, ServerKey is appended, and the whole string is hashed with MD5. Example: {b=2,
     * a=1} plus session S hashes "a=1&b=2&session_id=S" followed by ServerKey.
     */
    public static  String PostServerInfo(final String method, final HashMap<String,String> para)
    {
        if (para.containsKey("sign"))
        {
            para.remove("sign");
        }
        String url = MainURL+"index.php?moudle=interface&control=app&method="+method;

        String str = "";
        para.put("session_id",GetSessionID(false));
        //这里将map.entrySet()转换成list
        List<Map.Entry<String,String>> infoIds = new ArrayList<Map.Entry<String, String>>(para.entrySet());
        //然后通过比较器来实现排序
        Collections.sort(infoIds,new Comparator<Map.Entry<String,String>>() {
            //升序排序
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<String,String> now : infoIds)
        {
            str+= now.getKey()+"="+now.getValue()+"&";
        }
        // Safe to trim one character here because "session_id" was just added, so the string is
        // never empty.
        str = str.substring(0,str.length() - 1);
        para.put("sign",Security.GetMD5(str+ServerKey));
        return ServerInfo.PostString(url,GetEncryptPara(para));
    }


    /**
     * Each call draws a new 8-character key and DES-encrypts every value with it. The key is
     * passed through AddDesKey, which registers it so CheckServerStatus can decrypt the matching
     * reply. The returned form is then RSA-encrypted into "des_key". Keys sent to the server are
     * not encrypted.
     */
    private static  HashMap<String,String> GetEncryptPara(HashMap<String,String> para)
    {
        HashMap<String,String> newpara = new HashMap<String, String>();
        List<Map.Entry<String,String>> infoIds = new ArrayList<Map.Entry<String, String>>(para.entrySet());
        //加密DES
        String  deskey = GetRandomString();
        for (Map.Entry<String,String> now : infoIds)
        {
            newpara.put(now.getKey(), Security.DesEncrypt(now.getValue(),deskey,DesIV));
        }

        //加密DESKEY
        newpara.put("des_key", Security.RsaEncrypt(AddDesKey(deskey),RsaPublicKey));
        return  newpara;
    }

    /**
     * Builds a server redirect link. Both the target url and the session id are DES-encrypted with
     * a fresh key, and that key is RSA-encrypted into "des_key". Each part is URL-encoded. The key
     * is not registered in all_key.
     */
    public static String GetDesURL(String url)
    {
        //加密DESKEY
        String deskey = GetRandomString();
        String nurl = Security.DesEncrypt(url,deskey,DesIV);
        String sessionid =  Security.DesEncrypt(GetSessionID(false),deskey,DesIV);
        String nowurl =MainURL;
        nowurl = nowurl + "index.php?moudle=interface&control=web&method=skip_url&url=";
        nowurl = nowurl + URLEncoded(nurl);
        nowurl = nowurl + "&session_id="+URLEncoded(sessionid);
        nowurl = nowurl + "&des_key="+URLEncoded(Security.RsaEncrypt(deskey,RsaPublicKey));
        return nowurl;
    }

    /**
     * Synchronized because requests run on background threads while other code may read or add
     * keys.
     */
    private static Map<String,String> all_key= Collections.synchronizedMap(new HashMap<String,String>());
    /**
     * Draws random names until one is not already in the map. The entry stored uses the key itself
     * as both map key and value. The method returns the key written twice, so an 8-character key
     * becomes 16 characters.
     */
    private static String AddDesKey(String key)
    {
        String name ;
        do
        {
             name = GetRandomString();
        }while (all_key.containsKey(name));
        all_key.put(key,key);
        return key+key;
    }

    /**
     * One-shot lookup: a found key is removed, so each registered key decrypts at most one reply.
     */
    private static String GetDesKey(String name)
    {
        String key=null;
        if (all_key.containsKey(name)) {
            key = all_key.get(name);
            all_key.remove(name);
        }
        return key;
    }

    /**
     * Time of the last error dialog, or -1 before the first one.
     */
    private static  long firsttime = -1;
    /**
     * Shows nothing when no activity exists. After the first dialog, another is shown once at
     * least one millisecond has passed since the previous one.
     */
    public static  void ServerErrorShow(String mess)
    {
        BaseActivity activity = getActivity();
        if (activity!=null) {
            if (firsttime==-1)
            {
                firsttime=System.currentTimeMillis();
                MessageBox.Show(mess, activity);
            }
            else if (System.currentTimeMillis()-firsttime>=1)
            {
                firsttime=System.currentTimeMillis();
                MessageBox.Show(mess,activity);
            }
        }
    }

    /**
     * Returns the first JSON value parsed from the text, either an object or an array, or null
     * when parsing fails.
     */
    public static Object GetJson(String strjson)
    {
        Object json;
        Object retobj = null;
        try {
            JSONTokener jsonParser = new JSONTokener(strjson);
            json = jsonParser.nextValue();

            if (json==null || !(json instanceof Object))
            {
                return  retobj;
            }
            retobj = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  retobj;
    }

    /**
     * Each of "nointernet", a null reply or an empty reply shows the connection-error dialog. The
     * "timeout", "error" and "urlerror" markers return null silently.
     */
    public static Object CheckServerStatus(String strjson)
    {
        Object retobj = null;

        if (strjson==null || strjson.equals("") || "nointernet".equals(strjson))
        {
            ServerErrorShow("未能连接到网络服务器");
            return retobj;
        }

        if ("timeout".equals(strjson) || "error".equals(strjson) || "urlerror".equals(strjson))
        {
            return retobj;
        }

        // The first 8 characters are looked up as a registered key. A match decrypts the rest of
        // the reply. No match treats the whole reply as plain JSON.
        String name = strjson.substring(0,8);
        String desjson = strjson.substring(8);
        String deskey = GetDesKey(name);

        if (deskey!=null)
        {
            desjson = Security.DesDecrypt(desjson,deskey,DesIV);
            if (desjson==null)
            {
                ServerErrorShow("");
                return  retobj;
            }
        }
        else{
            desjson = strjson;
        }

        Logger.json(desjson);

        JSONObject json;
        try {
            JSONTokener jsonParser = new JSONTokener(desjson);
            Object temp = jsonParser.nextValue();
            if (temp==null)
            {
                ServerErrorShow("");
                return  retobj;
            }

            // A top-level value that is not an object fails this cast, and the catch below shows
            // the error dialog.
            json = (JSONObject)temp;
        } catch (Exception e) {
            e.printStackTrace();
            ServerErrorShow("");
            return  retobj;
        }

        try {
            // Only "response" equal to 1 yields "result". Any other value shows the server's
            // "message".
            if (json.getInt("response") == 1) {
                retobj = json.get("result");
            }
            else{
                ServerErrorShow(json.getString("message"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return  retobj;
    }

    /**
     * Same decoding as CheckServerStatus but never shows a dialog. Every failure simply returns
     * null, which lets GetSessionID call it from a background thread.
     */
    public static Object CheckServerStatusNoMessageBox(String strjson)
    {
        Object retobj = null;

        if (strjson==null || strjson.equals("") || "nointernet".equals(strjson))
        {
            return retobj;
        }

        if ("timeout".equals(strjson) || "error".equals(strjson) || "urlerror".equals(strjson))
        {
            return retobj;
        }

        String name = strjson.substring(0,8);
        String desjson = strjson.substring(8);
        String deskey = GetDesKey(name);

        if (deskey!=null)
        {
            desjson = Security.DesDecrypt(desjson,deskey,DesIV);
            if (desjson==null)
            {
                return  retobj;
            }
        }
        else{
            desjson = strjson;
        }

        Logger.json(desjson);

        JSONObject json;
        try {
            JSONTokener jsonParser = new JSONTokener(desjson);
            json = (JSONObject)jsonParser.nextValue();
        } catch (Exception e) {
            e.printStackTrace();
            return  retobj;
        }

        try {
            if (json != null && json.getInt("response") == 1) {
                retobj = json.get("result");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return  retobj;
    }

    /**
     * Collects up to count stack frames, starting at index 1 of the current thread's trace. Each
     * frame is formatted as class, method and line, and frames are separated by CRLF.
     */
    public static String GetParentMethod(int count )
    {
        StackTraceElement[] temp = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i < count + 1 && i < temp.length; i++) {
            if (i !=1)
            {
                stringBuilder.append("\r\n");
            }
            stringBuilder.append(temp[i].getClassName()+"   "+temp[i].getMethodName()+"   "+temp[i].getLineNumber());
        }
        return  stringBuilder.toString();
    }

    /**
     * Appends one message to the JSON array in pushmess.data. A messid that is already stored
     * returns early, before the new-message flag is set. Once the array holds 20 or more entries,
     * index 0, the oldest, is dropped first, so the file grows to at most 20 entries.
     */
    public  static void SetPushMessage(String messid,String content,String url,String contentid)
    {
        BaseActivity activity = getActivity();
        if (activity ==null)
        {
            return;
        }

        String path = FileInfo.GetPathOnDocument("pushmess.data",activity);
        JSONArray messarr = new JSONArray();
        if (FileInfo.FileIsExists(path))
        {
            String messstr = FileInfo.GetFileString(path);
            Object data = GetJson(messstr);
            if (data!=null) {
                messarr = (JSONArray) data;
            }
        }


        try {
            for (int i = 0; i< messarr.length(); i++)
            {
                if (messid.equals(messarr.getJSONObject(i).getString("messid")))
                {
                    return;
                }
            }

            JSONObject mess= new JSONObject();
            mess.put("messid", messid);
            mess.put("content", content);
            mess.put("url", url);
            mess.put("contentid", contentid);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Stores only the date in yyyy-MM-dd form. New entries start as unread.
            mess.put("time",format.format(new Date()));
            mess.put("isread",false);

            if (messarr.length()>=20)
            {
                messarr = remove(messarr,0);
            }

            messarr.put(mess);
            String messstr=messarr.toString();
            if (messstr!=null) {
                FileInfo.SetFileString(messstr, path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first activity in the list is taken as the main screen. When it is a MainActivity,
        // the new-message flag is saved and the screen is told to refresh.
        BaseActivity mainactivity = BaseActivity.AllBaseActivity.get(0);
        if (mainactivity instanceof MainActivity)
        {
            MainActivity main = (MainActivity)mainactivity;
            FileInfo.SetUserString("havanewpushmessage", "true", main);
            main.ChangeMessageState();
        }
    }

    /**
     * Copies every element except index into a new array, reading each one as a JSONObject. An
     * index equal to the length copies all elements, and a negative or larger index returns an
     * empty array.
     */
    private static JSONArray remove(JSONArray jsonArray, int index)
    {
        JSONArray result = new JSONArray();
        if (index < 0 || index > jsonArray.length())
            return result;

        for (int i = 0; i < index; i++)
            try {
                result.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        for (int i = index + 1; i < jsonArray.length(); i++)
            try {
                result.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Clears the new-message flag on the main screen before reading. It returns the stored array,
     * or an empty one when there is no activity, no file or unparseable content.
     */
    public static JSONArray GetPushMessage()
    {
        BaseActivity mainactivity = BaseActivity.AllBaseActivity.get(0);
        if (mainactivity instanceof MainActivity)
        {
            MainActivity main = (MainActivity)mainactivity;
            FileInfo.SetUserString("havanewpushmessage", "false", main);
            main.ChangeMessageState();
        }

        BaseActivity activity = getActivity();
        if (activity == null)
        {
            return  new JSONArray();
        }

        String path = FileInfo.GetPathOnDocument("pushmess.data",activity);
        if (FileInfo.FileIsExists(path))
        {
            String messstr = FileInfo.GetFileString(path);
            Object data = GetJson(messstr);
            if (data!=null) {
                return  (JSONArray)data;
            }
        }
        return  new JSONArray();
    }

    /**
     * Builds 8 characters from SecureRandom. abs(nextInt() % 62) falls in 0..61. Values 0-9 add 48
     * to give '0'-'9', 10-35 add 55 to give 'A'-'Z', and 36-61 add 61 to give 'a'-'z'. Example: 36
     * + 61 = 97, which is 'a'.
     */
    public static String GetRandomString()
    {
        StringBuilder str = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            int num = Math.abs(random.nextInt() % 62);
            int value ;
            if (num < 10){
                //数字        // ASCLL码值生产随机的数字
                value = 48 + num;
            } else if (num < 36){
                //大写字母
                value = 55 + num;
            }else {
                //小写字母
                value = 61 + num;
            }
            str.append((char) value);
        }

        return  str.toString();
    }

}
