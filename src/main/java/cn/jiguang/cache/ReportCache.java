/*
 * Keeps a file-backed queue of JSON report events, uploads it in size-capped batches, and builds
 * the auth tokens and report URLs used around that upload. Callers pass events to sendAsync,
 * directly or through the sendBatch and sendObject wrappers, which queues a SendTask on a
 * single-thread executor. uploadCached merges events into the cached object held in cacheJson.
 * When offline it writes that object to disk; otherwise it splits the events with splitBatches and
 * posts each batch through HttpSender. After each send, removeSentBatch, saveRemaining or
 * deleteCache rewrites or clears the cache file according to the status. cacheJson is the shared
 * in-memory copy that readCache fills lazily and the write paths replace, and writeCache
 * serializes file writes on fileLock.
 */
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
    /**
     * Table of every text this class uses for keys, file names, URLs and log messages, looked up
     * by fixed index, so the order built in the static block must stay as it is.
     */
    static final String[] strings;
    static final String TAG;
    /**
     * Report host set by setReportUrl; it starts empty so getReportHost fills it lazily from
     * DeviceInfo.getHost().
     */
    private static String cachedHost;
    private static String defaultPath;
    private static String hostSuffix;
    private static final String defaultUrl;
    /**
     * Single worker thread, so queued SendTasks run one at a time in submission order and never
     * upload concurrently.
     */
    private static ExecutorService executor;
    /**
     * In-memory copy of the main cache file; null means not yet loaded or just cleared, and
     * uploadCached then reloads it from disk.
     */
    public static JSONObject cacheJson;
    /**
     * Held by writeCache across open, write and close, so two writers never interleave bytes in
     * one file.
     */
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
        // Must match the size of the encoded array, since each index is decoded one-to-one into
        // strings.
        String[] decoded = new String[65];
        for(int n = 0; n < decoded.length; n++)
            decoded[n] = decode(encoded[n]);
        strings = decoded;
        TAG = ReportCache.class.getSimpleName();
        cachedHost = "";
        defaultPath = decode("");
        hostSuffix = decode("");
        // Reads strings[26], so it has to come after strings is assigned above.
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
            // The key repeats every five characters; index 7, for instance, gives 7 % 5 = 2 and so
            // key 1.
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
            // XOR is its own inverse, so running decode twice on a string returns the input.
            chars[n] = (char)(key ^ chars[n]);
        }
        // Interning makes equal decoded strings share one instance, although callers still compare
        // with equals.
        return (new String(chars)).intern();
    }

    /**
     * Returns the uid followed directly by a hash of the uid joined to the hash of the device key.
     * Returns null when no uid is known (0) or the hash comes back empty.
     */
    public static String getAuthToken()
    {
        long uid = DeviceInfo.getUid();
        if(uid == 0L)
        {
            Logger.debug(TAG, strings[17]);
            return null;
        }
        // uid + String is text concatenation, so uid 123 and an inner hash "ab" hash the string
        // "123ab".
        String hash = DeviceUtils.hashString(uid + DeviceUtils.hashString(DeviceInfo.getKey()));
        if(StringUtils.isEmpty(hash))
            return null;
        else
            return (new StringBuilder()).append(uid).append("").append(hash).toString();
    }

    public static String getReportUrl(int i)
    {
        try
        {
            // The DNS lookup acts as a probe: any failure to resolve strings[26] falls back to the
            // cached report host.
            InetAddress.getByName(strings[26]);
        }
        catch(Exception exception)
        {
            Logger.debug(TAG, strings[41], exception);
            return getReportHost();
        }
        // On success the URL is strings[27], then strings[26], then hostSuffix.
        return (new StringBuilder()).append(strings[27]).append(strings[26]).append(hostSuffix).toString();
    }

    /**
     * Normalizes a host to begin with strings[43] and end with hostSuffix, stores it as cachedHost
     * and returns it. An empty input returns "" and leaves cachedHost unchanged.
     */
    public static String setReportUrl(String host)
    {
        if(StringUtils.isEmpty(host))
        {
            Logger.warn(TAG, strings[42]);
            return "";
        }
        if(!host.startsWith(strings[43]))
            host = (new StringBuilder()).append(strings[43]).append(host).toString();
        // The endsWith check keeps the suffix from being added twice when the caller passes an
        // already complete URL.
        cachedHost = host.endsWith(hostSuffix) ? host : host + hostSuffix;
        Logger.verbose(TAG, (new StringBuilder()).append(strings[44]).append(cachedHost).toString());
        return cachedHost;
    }

    /**
     * Like the no-argument token, but the gzip digest of the body is mixed into the hash, so the
     * token is tied to one payload. An empty body is rejected before the uid is checked.
     */
    public static String getAuthToken(String body, int i)
    {
        if(StringUtils.isEmpty(body))
        {
            Logger.debug(TAG, strings[1]);
            return null;
        }
        String bodyDigest = gzipDigest(body);
        long uid = DeviceInfo.getUid();
        if(uid == 0L)
        {
            Logger.debug(TAG, strings[0]);
            return null;
        }
        String hash = DeviceUtils.hashString(uid + DeviceUtils.hashString(DeviceInfo.getKey()) + bodyDigest);
        if(StringUtils.isEmpty(hash))
            return null;
        else
            return (new StringBuilder()).append(uid).append("").append(hash).toString();
    }

    // Walks the events from the newest, in batches of at most 40 KB and 200 KB in all
    private static ArrayList<JSONArray> splitBatches(JSONArray events, int i)
    {
        ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
        JSONArray batch = new JSONArray();
        if(events != null && events.length() > 0)
        {
            int batchSize = 0;
            int totalSize = 0;
            // Walks from the last index because uploadCached appends new events at the end, so the
            // newest events fill the first batches.
            for(int j = events.length() - 1; j >= 0; j--)
            {
                JSONObject event = events.optJSONObject(j);
                if(event == null)
                    continue;
                int size;
                try
                {
                    size = event.toString().getBytes(strings[13]).length;
                    totalSize += size;
                    // 0x32000 is 204800 bytes. With eight 30000-byte events the seventh brings the
                    // total to 210000, so it joins the batch holding the sixth and that list is
                    // returned at once; the oldest, eighth event is left out.
                    if(totalSize > 0x32000)
                    {
                        batch.put(event);
                        batches.add(batch);
                        return batches;
                    }
                }
                catch(Exception exception)
                {
                    // An event that can't be encoded is logged and skipped without counting toward
                    // either size.
                    Logger.error(TAG, exception.getMessage());
                    continue;
                }
                // 0xa000 is 40960 bytes. Three 30000-byte events give three one-event batches,
                // since each pair sums to 60000. A first event over 40960 adds the still-empty
                // starting batch, which uploadCached later skips.
                if(batchSize + size > 0xa000)
                {
                    batches.add(batch);
                    batch = new JSONArray();
                    batch.put(event);
                    batchSize = size;
                } else
                {
                    batchSize += size;
                    batch.put(event);
                }
            }
            // Flushes the last partial batch, which the loop only closes when a later event
            // overflows it.
            if(batch.length() > 0)
                batches.add(batch);
        }
        return batches;
    }

    /**
     * Reads the whole app-private file into one buffer and parses it as a JSON object. Returns
     * null for an empty name, null context, missing file, read error, empty text, bad encoding or
     * invalid JSON.
     */
    public static JSONObject readCache(Context context, String name)
    {
        JSONObject result = null;
        if(name != null && name.length() > 0)
        {
            // The display name from getFileName is used only in log messages here.
            String fileName = getFileName(name);
            if(context != null)
            {
                FileInputStream in = null;
                byte[] data;
                try
                {
                    in = context.openFileInput(name);
                    // The buffer is sized from available() and filled by a single read call.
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
                    // Runs on every exit, including the returns in the catch blocks, so the stream
                    // is always closed.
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

    /**
     * Blanks the strings[61] file, then clears the in-memory cache and the main cache file.
     * Finally it writes the main cache file empty once more, since writeCache with null writes
     * empty text.
     */
    public static void clearAll(Context context)
    {
        Logger.debug(TAG, strings[62]);
        writeCache(context, strings[61], null);
        deleteCache(context);
        writeCache(context, strings[9], null);
    }

    /**
     * Makes room for an entry of entrySize bytes by dropping the oldest entries from index 0 until
     * cache plus entry fit in 204800 bytes. It does nothing when no cache is loaded.
     */
    public static void trimCache(Context context, int entrySize)
    {
        if(cacheJson == null)
            return;
        JSONObject cache = cacheJson;
        // An entry that alone reaches the limit can never fit, so the whole cache is dropped.
        if(entrySize >= 0x32000)
        {
            deleteCache(context);
            return;
        }
        int cacheSize = 0;
        try
        {
            // If encoding fails, cacheSize stays 0 and only entrySize counts toward the limit.
            cacheSize = cache.toString().getBytes(strings[39]).length;
        }
        catch(UnsupportedEncodingException e) { }
        // Example: a 204000-byte cache and a 2000-byte entry give an excess of 1200. With 500-byte
        // entries, the first three are dropped, freeing 1500 bytes, and the fourth onward are
        // kept.
        int excess = (cacheSize + entrySize) - 0x32000;
        if(excess <= 0)
            return;
        JSONArray entries = cache.optJSONArray(strings[35]);
        if(entries == null || entries.length() <= 0)
            return;
        try
        {
            JSONArray kept = new JSONArray();
            int skipped = 0;
            for(int n = 0; n < entries.length(); n++)
            {
                JSONObject entry = entries.getJSONObject(n);
                if(entry != null)
                {
                    // The check comes before adding the entry's size, so the entry that carries
                    // skipped past excess is also dropped.
                    if(skipped >= excess)
                        kept.put(entry);
                    skipped += entry.toString().getBytes(strings[39]).length;
                }
            }
            // When nothing is kept, cacheJson becomes null and writeCache with null leaves an
            // empty file.
            if(kept.length() > 0)
                cache.put(strings[35], kept);
            else
                cache = null;
            cacheJson = cache;
            writeCache(context, strings[9], cache);
        }
        catch(JSONException | UnsupportedEncodingException exception) { }
    }

    public static void sendBatch(Context context, JSONArray events)
    {
        sendAsync(context, events, "");
    }

    /**
     * Sends on the caller's thread without touching the cache file. The callback gets 0 only for
     * HTTP 200 and -1 for any other status or early exit.
     */
    public static void sendBatchWithCallback(Context context, JSONArray events, ResultCallback callback)
    {
        Logger.verbose(TAG, strings[46]);
        JSONObject report = new JSONObject();
        if(context == null || events == null || events.length() <= 0)
        {
            Logger.warn(TAG, (new StringBuilder()).append(strings[45]).append(context).append(strings[47]).append(events).toString());
            if(callback != null)
                callback.onResult(-1);
            return;
        }
        try
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[30]).append(events.toString().getBytes(strings[39]).length).toString());
        }
        catch(UnsupportedEncodingException e) { }
        try
        {
            report.put(strings[35], events);
        }
        catch(JSONException e)
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[40]).append(e).toString());
            if(callback != null)
                callback.onResult(-1);
            return;
        }
        try
        {
            if(!fillReportFields(report, context))
            {
                if(callback != null)
                    callback.onResult(-1);
                return;
            }
        }
        catch(Exception exception)
        {
            Logger.debug(TAG, (new StringBuilder()).append(strings[38]).append(exception).toString());
            if(callback != null)
                callback.onResult(-1);
            return;
        }
        try
        {
            // toString(1) pretty-prints with one-space indent; the catch falls back to the compact
            // form.
            Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(report.toString(1)).toString());
        }
        catch(JSONException e)
        {
            Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(report.toString()).toString());
        }
        int status = HttpSender.send(context, report, true);
        if(callback != null)
        {
            int code;
            if(status == 200)
                code = 0;
            else
                code = -1;
            callback.onResult(code);
        }
    }

    /**
     * Rejects a null context or empty events with a debug log. Otherwise it defers the work to the
     * single executor thread, so the call returns at once.
     */
    public static void sendAsync(Context context, JSONArray events, String sdkTypeName)
    {
        if(context == null)
        {
            Logger.debug(TAG, strings[3]);
            return;
        }
        if(events == null || events.length() <= 0)
        {
            Logger.debug(TAG, strings[2]);
            return;
        } else
        {
            executor.execute(new SendTask(context, events, sdkTypeName));
            return;
        }
    }

    public static void sendObject(Context context, JSONObject event)
    {
        sendAsync(context, (new JSONArray()).put(event), "");
    }

    public static void sendObjectAsync(Context context, JSONObject event, String sdkTypeName)
    {
        sendAsync(context, (new JSONArray()).put(event), sdkTypeName);
    }

    /**
     * Flattens every still-pending batch back into one entries list and persists it. The cache
     * object at this point also carries the fields fillReportFields added. Because splitBatches
     * filled batches newest first, the saved list is in reverse of its earlier order.
     */
    private static void saveRemaining(Context context, JSONObject cache, ArrayList<JSONArray> pending)
    {
        JSONArray remaining = new JSONArray();
        // With nothing pending, deleteCache clears memory and file first. The code below still
        // stores an empty list and writes the object back.
        if(pending.size() <= 0)
        {
            deleteCache(context);
        } else
        {
            for(int i = 0; i < pending.size(); i++)
            {
                JSONArray batch = pending.get(i);
                for(int j = 0; j < batch.length(); j++)
                {
                    if(batch.optJSONObject(j) != null)
                        remaining.put(batch.optJSONObject(j));
                }
            }
        }
        try
        {
            cache.put(strings[35], remaining);
        }
        catch(JSONException e) { }
        cacheJson = cache;
        writeCache(context, strings[9], cache);
    }

    /**
     * Drops the sent batch from pending and rewrites the cache with what is left.
     */
    static void removeSentBatch(Context context, JSONObject cache, JSONArray sent, ArrayList<JSONArray> pending)
    {
        // This runs before any removal, so when one batch remains the whole cache is cleared,
        // whatever sent is.
        if(pending.size() == 1)
        {
            deleteCache(context);
            return;
        }
        if(sent != null && pending.size() > 1)
        {
            // Removes the first element of pending equal to sent, so the next flatten leaves that
            // batch out.
            pending.remove(sent);
            JSONArray remaining = new JSONArray();
            for(int i = 0; i < pending.size(); i++)
            {
                JSONArray batch = pending.get(i);
                for(int j = 0; j < batch.length(); j++)
                {
                    if(batch.optJSONObject(j) != null)
                        remaining.put(batch.optJSONObject(j));
                }
            }
            try
            {
                cache.put(strings[35], remaining);
            }
            catch(JSONException e) { }
            cacheJson = cache;
            writeCache(context, strings[9], cache);
        }
    }

    /**
     * Does nothing for null and ignores a failing close, so it can be used freely in finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if(closeable != null)
            try
            {
                closeable.close();
            }
            catch(IOException e) { }
    }

    /**
     * Replaces the app-private file name with the JSON text, or with empty text when json is null.
     * Returns true only when the write completed.
     */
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
                // The verbose dump is limited to the main cache file.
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
                // MODE_PRIVATE truncates any existing file, so each write replaces the whole
                // content.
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

    /**
     * Adds envelope fields to the same object that carries the entries. Returns false, which
     * callers treat as an abort, when the uid is 0 or the metadata value is empty. Signature and
     * channel are optional and only log a notice when absent.
     */
    private static boolean fillReportFields(JSONObject report, Context context)
        throws JSONException
    {
        // put replaces existing keys, so uploadCached reusing one object across batches overwrites
        // these fields rather than duplicating them.
        report.put(strings[52], "");
        long uid = DeviceInfo.getUid();
        if(uid == 0L)
        {
            Logger.error(TAG, strings[60]);
            return false;
        }
        report.put(strings[56], uid);
        String metaValue = DeviceUtils.getMetaDataValue(context);
        if(StringUtils.isEmpty(metaValue))
        {
            Logger.error(TAG, strings[55]);
            return false;
        }
        report.put(strings[51], metaValue);
        ExtraFieldsHelper.getInstance().appendTo(report);
        report.put(strings[50], strings[57]);
        String signature = SignatureUtils.getSignature("");
        if(!StringUtils.isEmpty(signature))
            report.put(strings[54], signature);
        else
            Logger.notice(TAG, strings[59]);
        if(!StringUtils.isEmpty(SdkConfig.channel))
            report.put(strings[58], SdkConfig.channel);
        else
            Logger.notice(TAG, strings[53]);
        return true;
    }

    /**
     * Fills cachedHost lazily; if DeviceInfo gives an empty host, cachedHost stays "" and the next
     * call tries again.
     */
    private static String getReportHost()
    {
        if(StringUtils.isEmpty(cachedHost))
            setReportUrl(DeviceInfo.getHost());
        return cachedHost;
    }

    /**
     * Clears the memory copy, then blanks the main file. Only if that write fails does it fall
     * back to context.deleteFile.
     */
    private static void deleteCache(Context context)
    {
        cacheJson = null;
        if(!writeCache(context, strings[9], null))
            try
            {
                // The file passed to deleteFile is the name getFileName returns for strings[9],
                // which is strings[28].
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

    /**
     * Merges new events into the cached entries, then either persists them when offline or uploads
     * them batch by batch. The file is updated after each response.
     */
    static void uploadCached(Context context, JSONArray events, String sdkTypeName)
    {
        int i = 0;
        // Loads from disk only the first time or after a clear; later calls reuse the memory copy.
        if(cacheJson == null)
            cacheJson = readCache(context, strings[9]);
        JSONObject cache = cacheJson;
        if(cache == null)
            cache = new JSONObject();
        JSONArray entries = cache.optJSONArray(strings[35]);
        if(entries == null)
            entries = new JSONArray();
        try
        {
            // New events are appended at the end, so the stored list runs oldest to newest.
            if(events != null && events.length() > 0)
            {
                for(int j = 0; j < events.length(); j++)
                    entries.put(events.get(j));
            }
            if(!DeviceUtils.isNetworkConnected(context))
            {
                cache.put(strings[35], entries);
                writeCache(context, strings[9], cache);
                return;
            }
        }
        catch(JSONException e) { }
        if(entries.length() > 0)
        {
            ArrayList<JSONArray> batches = splitBatches(entries, 40960);
            // pending is a separate list of unsent batches that the helpers shrink or flatten,
            // while batches keeps the loop's indexing stable.
            ArrayList<JSONArray> pending = new ArrayList<JSONArray>();
            pending.addAll(batches);
            try
            {
                Logger.debug(TAG, (new StringBuilder()).append(strings[30]).append(entries.toString().getBytes(strings[39]).length).toString());
            }
            catch(UnsupportedEncodingException e) { }
            Logger.debug(TAG, (new StringBuilder()).append(strings[36]).append(batches.size()).append(strings[33]).toString());
            boolean stop = false;
            for(; i < batches.size(); i++)
            {
                JSONArray batch = batches.get(i);
                // stop is set only by a 401, and it takes effect at the start of the next
                // iteration, leaving the rest unsent.
                if(stop)
                    return;
                if(batch.length() <= 0)
                {
                    pending.remove(batch);
                    continue;
                }
                try
                {
                    // The cache object itself becomes the request body: its entries are replaced
                    // by the current batch before the envelope fields are added.
                    cache.put(strings[35], batch);
                }
                catch(JSONException e)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[40]).append(e).toString());
                    removeSentBatch(context, cache, batch, pending);
                    continue;
                }
                try
                {
                    if(!fillReportFields(cache, context))
                    {
                        saveRemaining(context, cache, pending);
                        return;
                    }
                }
                catch(Exception exception)
                {
                    Logger.debug(TAG, (new StringBuilder()).append(strings[38]).append(exception).toString());
                    saveRemaining(context, cache, pending);
                    return;
                }
                if(cache != null)
                {
                    try
                    {
                        Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(cache.toString(1)).toString());
                    }
                    catch(JSONException e)
                    {
                        Logger.trace(TAG, (new StringBuilder()).append(strings[34]).append(cache.toString()).toString());
                    }
                }
                int status = HttpSender.send(context, cache, true);
                if(!TextUtils.isEmpty(sdkTypeName) && sdkTypeName.equals(SdkType.JANALYTICS.name()))
                    Logger.info(TAG, (new StringBuilder()).append(sdkTypeName).append(strings[31]).append(status == 200 ? strings[37] : strings[32]).toString());
                switch(status)
                {
                // Negative codes -2 to -5 drop the batch just like success, so it is not retried.
                case -5:
                case -4:
                case -3:
                case -2:
                    removeSentBatch(context, cache, batch, pending);
                    break;

                // These statuses save every pending batch, this one included, for a later attempt.
                // The loop does not stop, so later batches are still sent.
                case -1:
                case 404:
                case 429:
                case 500:
                    saveRemaining(context, cache, pending);
                    break;

                case 200:
                    removeSentBatch(context, cache, batch, pending);
                    break;

                // 401 wipes the cache and ends the upload.
                case 401:
                    deleteCache(context);
                    stop = true;
                    break;

                // Any other status leaves pending and the file unchanged.
                default:
                    break;
                }
            }
        }
    }

    /**
     * Replaces the memory copy and rewrites the main file to match.
     */
    static void updateCache(Context context, JSONObject cache)
    {
        cacheJson = cache;
        writeCache(context, strings[9], cache);
    }

    /**
     * Ensures cachedHost is loaded, then compares exactly; an empty value on either side gives
     * false.
     */
    public static boolean isCachedHost(String host)
    {
        cachedHost = getReportHost();
        return !StringUtils.isEmpty(host) && !StringUtils.isEmpty(cachedHost) && host.equals(cachedHost);
    }

    /**
     * Same DNS probe as getReportUrl. On failure it returns the cached host without the path
     * appended.
     */
    public static String getUrlWithPath(String path)
    {
        try
        {
            InetAddress.getByName(strings[26]);
        }
        catch(Exception exception)
        {
            return getReportHost();
        }
        return (new StringBuilder()).append(strings[27]).append(strings[26]).append(path).toString();
    }

    public static String base64Encode(String text)
    {
        String encoded = null;
        try
        {
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP omits line breaks. getBytes
            // uses the platform default charset. Null text throws inside the try and yields null.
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
            // Closing the gzip stream before toByteArray writes the gzip trailer; without it the
            // digest would cover incomplete data.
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
        // Null when encoding or compression fails.
        return digest;
    }

    /**
     * Maps a file name to its display name for logs: strings[28] for the main cache file,
     * strings[29] for any other, and null for an empty name.
     */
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
