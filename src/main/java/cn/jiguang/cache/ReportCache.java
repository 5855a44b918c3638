package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.SdkConfig;
import cn.jiguang.core.data.DeviceInfo;
import cn.jiguang.core.data.SignatureUtils;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
    static final String[] strings;
    static final String TAG;
    private static String cachedHost;
    private static String defaultPath;
    private static String hostSuffix;
    private static final String defaultUrl;
    private static ExecutorService executor;
    public static JSONObject cacheJson;
    private static Object fileLock;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""
        };
        String[] decoded = new String[65];
        for(int n = 0; n < decoded.length; n++)
            decoded[n] = decode(encoded[n]);
        strings = decoded;
        TAG = ReportCache.class.getSimpleName();
        cachedHost = "";
        defaultPath = decode("");
        hostSuffix = decode("");
        defaultUrl = new StringBuilder(strings[26]).append(defaultPath).toString();
        executor = Executors.newSingleThreadExecutor();
        cacheJson = null;
        fileLock = new Object();
    }

    // Each character is XORed with a five-value key that repeats along the string
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int n = 0; n < chars.length; n++)
        {
            int key;
            switch(n % 5)
            {
            case 0:
                key = 33;
                break;

            case 1:
                key = 103;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 56;
                break;

            default:
                key = 86;
                break;
            }
            chars[n] = (char)(key ^ chars[n]);
        }
        return (new String(chars)).intern();
    }

    public static String getAuthToken()
    {
        long l = DeviceInfo.getUid();
        if(l == 0L)
        {
            Logger.debug(TAG, strings[17]);
            return null;
        }
        String s1 = DeviceUtils.hashString(l + DeviceUtils.hashString(DeviceInfo.getKey()));
        if(StringUtils.isEmpty(s1))
            return null;
        else
            return (new StringBuilder()).append(l).append("").append(s1).toString();
    }

    public static String getReportUrl(int i)
    {
        try
        {
            InetAddress.getByName(strings[26]);
        }
        catch(Exception exception)
        {
            Logger.debug(TAG, strings[41], exception);
            return getReportHost();
        }
        return (new StringBuilder()).append(strings[27]).append(strings[26]).append(hostSuffix).toString();
    }

    public static String setReportUrl(String s)
    {
        if(StringUtils.isEmpty(s))
        {
            Logger.warn(TAG, strings[42]);
            return "";
        }
        if(!s.startsWith(strings[43]))
            s = (new StringBuilder()).append(strings[43]).append(s).toString();
        cachedHost = s.endsWith(hostSuffix) ? s : s + hostSuffix;
        Logger.verbose(TAG, (new StringBuilder()).append(strings[44]).append(cachedHost).toString());
        return cachedHost;
    }

    public static String getAuthToken(String s, int i)
    {
        if(StringUtils.isEmpty(s))
        {
            Logger.debug(TAG, strings[1]);
            return null;
        }
        String s1 = gzipDigest(s);
        long l = DeviceInfo.getUid();
        if(l == 0L)
        {
            Logger.debug(TAG, strings[0]);
            return null;
        }
        String s2 = DeviceUtils.hashString(l + DeviceUtils.hashString(DeviceInfo.getKey()) + s1);
        if(StringUtils.isEmpty(s2))
            return null;
        else
            return (new StringBuilder()).append(l).append("").append(s2).toString();
    }

    // Walks the events from the newest, in batches of at most 40 KB and 200 KB in all
    private static ArrayList<JSONArray> splitBatches(JSONArray jsonarray, int i)
    {
        ArrayList<JSONArray> arraylist = new ArrayList<JSONArray>();
        JSONArray jsonarray1 = new JSONArray();
        if(jsonarray != null && jsonarray.length() > 0)
        {
            int batchSize = 0;
            int totalSize = 0;
            for(int j = jsonarray.length() - 1; j >= 0; j--)
            {
                JSONObject jsonobject = jsonarray.optJSONObject(j);
                if(jsonobject == null)
                    continue;
                int l;
                try
                {
                    l = jsonobject.toString().getBytes(strings[13]).length;
                    totalSize += l;
                    if(totalSize > 0x32000)
                    {
                        jsonarray1.put(jsonobject);
                        arraylist.add(jsonarray1);
                        return arraylist;
                    }
                }
                catch(Exception exception)
                {
                    Logger.error(TAG, exception.getMessage());
                    continue;
                }
                if(batchSize + l > 0xa000)
                {
                    arraylist.add(jsonarray1);
                    jsonarray1 = new JSONArray();
                    jsonarray1.put(jsonobject);
                    batchSize = l;
                } else
                {
                    batchSize += l;
                    jsonarray1.put(jsonobject);
                }
            }
            if(jsonarray1.length() > 0)
                arraylist.add(jsonarray1);
        }
        return arraylist;
    }

    public static JSONObject readCache(Context context, String name)
    {
        JSONObject result = null;
        if(name != null && name.length() > 0)
        {
            String fileName = getFileName(name);
            if(context != null)
            {
                FileInputStream in = null;
                byte[] data;
                try
                {
                    in = context.openFileInput(name);
                    data = new byte[in.available() + 1];
                    in.read(data);
                }
                catch(FileNotFoundException e)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[5]).append(fileName).append(strings[18]).append(e.getMessage()).toString());
                    return result;
                }
                catch(IOException e)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[25]).append(fileName).append(strings[19]).append(e.getMessage()).toString());
                    return result;
                }
                finally
                {
                    closeQuietly(in);
                }
                try
                {
                    String text = new String(data, strings[13]);
                    if(StringUtils.isEmpty(text))
                    {
                        Logger.debug(TAG, fileName + strings[22]);
                        return result;
                    }
                    return new JSONObject(text);
                }
                catch(UnsupportedEncodingException e)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[7]).append(fileName).append(strings[19]).append(e.getMessage()).toString());
                }
                catch(JSONException e)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[24]).append(fileName).append(strings[20]).append(e.getMessage()).toString());
                }
                return result;
            } else
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[23]).append(fileName).toString());
                return result;
            }
        } else
        {
            Logger.debug(TAG, strings[21]);
            return result;
        }
    }

    public static void clearAll(Context context)
    {
        Logger.debug(TAG, strings[62]);
        writeCache(context, strings[61], null);
        deleteCache(context);
        writeCache(context, strings[9], null);
    }

    public static void trimCache(Context context, int entrySize)
    {
        if(cacheJson == null)
            return;
        JSONObject jsonobject = cacheJson;
        if(entrySize >= 0x32000)
        {
            deleteCache(context);
            return;
        }
        int cacheSize = 0;
        try
        {
            cacheSize = jsonobject.toString().getBytes(strings[39]).length;
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        int excess = (cacheSize + entrySize) - 0x32000;
        if(excess <= 0)
            return;
        JSONArray jsonarray = jsonobject.optJSONArray(strings[35]);
        if(jsonarray == null || jsonarray.length() <= 0)
            return;
        try
        {
            JSONArray jsonarray1 = new JSONArray();
            int skipped = 0;
            for(int n = 0; n < jsonarray.length(); n++)
            {
                JSONObject jsonobject1 = jsonarray.getJSONObject(n);
                if(jsonobject1 != null)
                {
                    if(skipped >= excess)
                        jsonarray1.put(jsonobject1);
                    skipped += jsonobject1.toString().getBytes(strings[39]).length;
                }
            }
            if(jsonarray1.length() > 0)
                jsonobject.put(strings[35], jsonarray1);
            else
                jsonobject = null;
            cacheJson = jsonobject;
            writeCache(context, strings[9], jsonobject);
        }
        catch(JSONException | UnsupportedEncodingException exception) { }
    }

    public static void sendBatch(Context context, JSONArray jsonarray)
    {
        sendAsync(context, jsonarray, "");
    }

    public static void sendBatchWithCallback(Context context, JSONArray jsonarray, ResultCallback resultcallback)
    {
        Logger.verbose(TAG, strings[46]);
        JSONObject jsonobject = new JSONObject();
        if(context == null || jsonarray == null || jsonarray.length() <= 0)
        {
            Logger.warn(TAG, (new StringBuilder()).append(strings[45]).append(context).append(strings[47]).append(jsonarray).toString());
            if(resultcallback != null)
                resultcallback.onResult(-1);
            return;
        }
        try
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[30]).append(jsonarray.toString().getBytes(strings[39]).length).toString());
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        try
        {
            jsonobject.put(strings[35], jsonarray);
        }
        catch(JSONException jsonexception)
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[40]).append(jsonexception).toString());
            if(resultcallback != null)
                resultcallback.onResult(-1);
            return;
        }
        try
        {
            if(!fillReportFields(jsonobject, context))
            {
                if(resultcallback != null)
                    resultcallback.onResult(-1);
                return;
            }
        }
        catch(Exception exception)
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[38]).append(exception).toString());
            if(resultcallback != null)
                resultcallback.onResult(-1);
            return;
        }
        try
        {
            Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(jsonobject.toString(1)).toString());
        }
        catch(JSONException jsonexception1)
        {
            Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(jsonobject.toString()).toString());
        }
        int status = HttpSender.send(context, jsonobject, true);
        if(resultcallback != null)
        {
            int code;
            if(status == 200)
                code = 0;
            else
                code = -1;
            resultcallback.onResult(code);
        }
    }

    public static void sendAsync(Context context, JSONArray jsonarray, String s)
    {
        if(context == null)
        {
            Logger.debug(TAG, strings[3]);
            return;
        }
        if(jsonarray == null || jsonarray.length() <= 0)
        {
            Logger.debug(TAG, strings[2]);
            return;
        } else
        {
            executor.execute(new SendTask(context, jsonarray, s));
            return;
        }
    }

    public static void sendObject(Context context, JSONObject jsonobject)
    {
        sendAsync(context, (new JSONArray()).put(jsonobject), "");
    }

    public static void sendObjectAsync(Context context, JSONObject jsonobject, String s)
    {
        sendAsync(context, (new JSONArray()).put(jsonobject), s);
    }

    private static void saveRemaining(Context context, JSONObject jsonobject, ArrayList<JSONArray> arraylist)
    {
        JSONArray jsonarray = new JSONArray();
        if(arraylist.size() <= 0)
        {
            deleteCache(context);
        } else
        {
            for(int i = 0; i < arraylist.size(); i++)
            {
                JSONArray jsonarray1 = arraylist.get(i);
                for(int j = 0; j < jsonarray1.length(); j++)
                {
                    if(jsonarray1.optJSONObject(j) != null)
                        jsonarray.put(jsonarray1.optJSONObject(j));
                }
            }
        }
        try
        {
            jsonobject.put(strings[35], jsonarray);
        }
        catch(JSONException jsonexception) { }
        cacheJson = jsonobject;
        writeCache(context, strings[9], jsonobject);
    }

    static void removeSentBatch(Context context, JSONObject jsonobject, JSONArray jsonarray, ArrayList<JSONArray> arraylist)
    {
        if(arraylist.size() == 1)
        {
            deleteCache(context);
            return;
        }
        if(jsonarray != null && arraylist.size() > 1)
        {
            arraylist.remove(jsonarray);
            JSONArray jsonarray1 = new JSONArray();
            for(int i = 0; i < arraylist.size(); i++)
            {
                JSONArray jsonarray2 = arraylist.get(i);
                for(int j = 0; j < jsonarray2.length(); j++)
                {
                    if(jsonarray2.optJSONObject(j) != null)
                        jsonarray1.put(jsonarray2.optJSONObject(j));
                }
            }
            try
            {
                jsonobject.put(strings[35], jsonarray1);
            }
            catch(JSONException jsonexception) { }
            cacheJson = jsonobject;
            writeCache(context, strings[9], jsonobject);
        }
    }

    public static void closeQuietly(Closeable closeable)
    {
        if(closeable != null)
            try
            {
                closeable.close();
            }
            catch(IOException e) { }
    }

    public static boolean writeCache(Context context, String name, JSONObject json)
    {
        if(StringUtils.isEmpty(name))
        {
            Logger.debug(TAG, strings[11]);
            return false;
        }
        String fileName = getFileName(name);
        if(context == null)
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[6]).append(fileName).toString());
            return false;
        }
        synchronized(fileLock)
        {
            String text = "";
            if(json != null)
            {
                text = json.toString();
                if(name.equals(strings[9]))
                    try
                    {
                        Logger.verbose(TAG, (new StringBuilder()).append(strings[14]).append(json.toString(1)).toString());
                    }
                    catch(Exception e)
                    {
                        Logger.debug(TAG, strings[4], e);
                    }
            }
            FileOutputStream out = null;
            try
            {
                out = context.openFileOutput(name, Context.MODE_PRIVATE);
                out.write(text.getBytes(strings[13]));
            }
            catch(FileNotFoundException e)
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[5]).append(fileName).append(strings[16]).append(e.getMessage()).toString());
                return false;
            }
            catch(UnsupportedEncodingException e)
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[7]).append(fileName).append(strings[15]).append(e.getMessage()).toString());
                return false;
            }
            catch(IOException e)
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[8]).append(fileName).append(strings[15]).append(e.getMessage()).toString());
                return false;
            }
            catch(NullPointerException e)
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[12]).append(fileName).append(strings[10]).append(e.getMessage()).toString());
                return false;
            }
            finally
            {
                closeQuietly(out);
            }
            return true;
        }
    }

    private static boolean fillReportFields(JSONObject jsonobject, Context context)
        throws JSONException
    {
        jsonobject.put(strings[52], "");
        long l = DeviceInfo.getUid();
        if(l == 0L)
        {
            Logger.error(TAG, strings[60]);
            return false;
        }
        jsonobject.put(strings[56], l);
        String s = DeviceUtils.getMetaDataValue(context);
        if(StringUtils.isEmpty(s))
        {
            Logger.error(TAG, strings[55]);
            return false;
        }
        jsonobject.put(strings[51], s);
        ExtraFieldsHelper.getInstance().appendTo(jsonobject);
        jsonobject.put(strings[50], strings[57]);
        String s1 = SignatureUtils.getSignature("");
        if(!StringUtils.isEmpty(s1))
            jsonobject.put(strings[54], s1);
        else
            Logger.notice(TAG, strings[59]);
        if(!StringUtils.isEmpty(SdkConfig.channel))
            jsonobject.put(strings[58], SdkConfig.channel);
        else
            Logger.notice(TAG, strings[53]);
        return true;
    }

    private static String getReportHost()
    {
        if(StringUtils.isEmpty(cachedHost))
            setReportUrl(DeviceInfo.getHost());
        return cachedHost;
    }

    private static void deleteCache(Context context)
    {
        cacheJson = null;
        if(!writeCache(context, strings[9], null))
            try
            {
                if(context.deleteFile(getFileName(strings[9])))
                    Logger.error(TAG, (new StringBuilder()).append(strings[48]).append(getFileName(strings[9])).toString());
            }
            catch(IllegalArgumentException e)
            {
                Logger.error(TAG, (new StringBuilder()).append(strings[49]).append(e.getMessage()).toString());
            }
            catch(Exception exception)
            {
                Logger.error(TAG, (new StringBuilder()).append(strings[49]).append(exception.getMessage()).toString());
            }
    }

    static void uploadCached(Context context, JSONArray jsonarray, String s)
    {
        int i = 0;
        String s1 = strings[9];
        if(cacheJson == null)
            cacheJson = readCache(context, s1);
        JSONObject jsonobject = cacheJson;
        if(jsonobject == null)
            jsonobject = new JSONObject();
        JSONArray jsonarray1 = jsonobject.optJSONArray(strings[35]);
        if(jsonarray1 == null)
            jsonarray1 = new JSONArray();
        try
        {
            if(jsonarray != null && jsonarray.length() > 0)
            {
                for(int j = 0; j < jsonarray.length(); j++)
                    jsonarray1.put(jsonarray.get(j));
            }
            if(!DeviceUtils.isNetworkConnected(context))
            {
                jsonobject.put(strings[35], jsonarray1);
                writeCache(context, strings[9], jsonobject);
                return;
            }
        }
        catch(JSONException jsonexception) { }
        if(jsonarray1.length() > 0)
        {
            ArrayList<JSONArray> arraylist = splitBatches(jsonarray1, 40960);
            ArrayList<JSONArray> arraylist1 = new ArrayList<JSONArray>();
            arraylist1.addAll(arraylist);
            try
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[30]).append(jsonarray1.toString().getBytes(strings[39]).length).toString());
            }
            catch(UnsupportedEncodingException unsupportedencodingexception) { }
            Logger.debug(TAG, (new StringBuilder()).append(strings[36]).append(arraylist.size()).append(strings[33]).toString());
            boolean stop = false;
            for(; i < arraylist.size(); i++)
            {
                JSONArray jsonarray2 = arraylist.get(i);
                if(stop)
                    return;
                if(jsonarray2.length() <= 0)
                {
                    arraylist1.remove(jsonarray2);
                    continue;
                }
                try
                {
                    jsonobject.put(strings[35], jsonarray2);
                }
                catch(JSONException jsonexception1)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[40]).append(jsonexception1).toString());
                    removeSentBatch(context, jsonobject, jsonarray2, arraylist1);
                    continue;
                }
                try
                {
                    if(!fillReportFields(jsonobject, context))
                    {
                        saveRemaining(context, jsonobject, arraylist1);
                        return;
                    }
                }
                catch(Exception exception)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[38]).append(exception).toString());
                    saveRemaining(context, jsonobject, arraylist1);
                    return;
                }
                if(jsonobject != null)
                {
                    try
                    {
                        Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(jsonobject.toString(1)).toString());
                    }
                    catch(JSONException jsonexception2)
                    {
                        Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(jsonobject.toString()).toString());
                    }
                }
                int status = HttpSender.send(context, jsonobject, true);
                if(!TextUtils.isEmpty(s) && s.equals(SdkType.JANALYTICS.name()))
                    Logger.info(TAG, (new StringBuilder()).append(s).append(strings[31]).append(status == 200 ? strings[37] : strings[32]).toString());
                switch(status)
                {
                case -5:
                case -4:
                case -3:
                case -2:
                    removeSentBatch(context, jsonobject, jsonarray2, arraylist1);
                    break;

                case -1:
                case 404:
                case 429:
                case 500:
                    saveRemaining(context, jsonobject, arraylist1);
                    break;

                case 200:
                    removeSentBatch(context, jsonobject, jsonarray2, arraylist1);
                    break;

                case 401:
                    deleteCache(context);
                    stop = true;
                    break;

                default:
                    break;
                }
            }
        }
    }

    static void updateCache(Context context, JSONObject jsonobject)
    {
        cacheJson = jsonobject;
        writeCache(context, strings[9], jsonobject);
    }

    public static boolean isCachedHost(String s)
    {
        cachedHost = getReportHost();
        return !StringUtils.isEmpty(s) && !StringUtils.isEmpty(cachedHost) && s.equals(cachedHost);
    }

    public static String getUrlWithPath(String s)
    {
        try
        {
            InetAddress.getByName(strings[26]);
        }
        catch(Exception exception)
        {
            return getReportHost();
        }
        return (new StringBuilder()).append(strings[27]).append(strings[26]).append(s).toString();
    }

    public static String base64Encode(String text)
    {
        String encoded = null;
        try
        {
            encoded = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        }
        catch(Exception exception)
        {
            Logger.error(strings[64], strings[63]);
        }
        return encoded;
    }

    private static String gzipDigest(String text)
    {
        String digest = null;
        try
        {
            byte[] data = text.getBytes(strings[13]);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(buffer);
            gzip.write(data);
            gzip.close();
            byte[] compressed = buffer.toByteArray();
            buffer.close();
            digest = DeviceUtils.digestBytes(compressed);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return digest;
    }

    private static String getFileName(String name)
    {
        if(StringUtils.isEmpty(name))
        {
            Logger.debug(TAG, strings[11]);
            return null;
        }
        return name.equals(strings[9]) ? strings[28] : strings[29];
    }

}
