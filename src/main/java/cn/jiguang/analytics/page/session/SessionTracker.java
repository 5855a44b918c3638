/*
 * Times how long each screen stays in the foreground and groups visits into sessions for
 * reporting. The lifecycle calls run on the caller's thread: onResume and onPause take activity
 * contexts, and onPageResume and onPagePause take named pages. They flip the running flag, stamp
 * start and end times, append a PageRecord, then queue a task on a single-thread executor.
 * processResume decides from the gap since the last pause whether a new session starts and, if so,
 * sends session info plus the cached page report. processPause persists the end time and rewrites
 * the cached report from pageRecords, while the lock guards pageRecords and cachedJson between the
 * two threads.
 */
package cn.jiguang.analytics.page.session;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.storage.PreferenceCache;
import cn.jiguang.core.common.DeviceInfo;
import cn.jiguang.core.common.SignatureUtils;
import cn.jiguang.cache.ReportCache;
import cn.jiguang.core.thread.ThreadUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
  /**
   * A single worker thread, so queued tasks run one at a time in the order the lifecycle methods
   * submitted them.
   */
  private ExecutorService executor;
  /**
   * Pause methods record a duration only when the name they receive equals this value.
   */
  private String currentPage;
  private static volatile SessionTracker instance;
  public static boolean resumed;
  public static boolean paused;
  String sessionToken;
  ArrayList<PageRecord> pageRecords;
  /**
   * Compared in milliseconds after multiplying by 1000, so the default 30 allows a 30000 ms gap
   * before a new session starts.
   */
  long timeoutSeconds;
  long startTime;
  long endTime;
  boolean shouldReport;
  /**
   * On the first resume check endTime is still 0, so the previous end time is read from
   * preferences instead.
   */
  boolean firstLaunch;
  /**
   * Makes processPause merge the page list saved in the cache into pageRecords only on its first
   * run.
   */
  boolean loadPending;
  /**
   * Set and cleared on the caller's thread before a task is queued, so a repeated resume or pause
   * is rejected immediately.
   */
  private boolean running;
  private boolean enabled;
  /**
   * Set only by onPause, not onPagePause; processPause falls back to it when no session start is
   * stored.
   */
  long lastStartTime;
  private WeakReference<JSONObject> cachedJsonRef;
  JSONObject cachedJson;
  /**
   * Guards pageRecords and cachedJson, which both the caller's thread and the executor thread read
   * and replace.
   */
  final Object lock;
  static final String[] strings;

  static {
    // String table, decoded with a repeating five-value XOR key
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    // Holds one entry per encoded string; later code reads indexes 0 to 29.
    String[] decoded = new String[30];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int pos = 0;
      do {
        int key;
        switch (pos % 5) {
          case 0:
            key = 92;
            break;
          case 1:
            key = 30;
            break;
          case 2:
            key = 18;
            break;
          case 3:
            key = 94;
            break;
          default:
            key = 43;
            break;
        }
        chars[pos] = (char) (key ^ chars[pos]);
        pos++;
      } while (pos < length);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    instance = null;
    resumed = false;
    paused = false;
  }

  /**
   * Private, so every caller shares the one executor, lock and set of timestamps handed out by
   * getInstance.
   */
  private SessionTracker() {
    this.executor = Executors.newSingleThreadExecutor();
    this.currentPage = null;
    this.sessionToken = null;
    this.pageRecords = new ArrayList<>();
    this.timeoutSeconds = 30L;
    this.startTime = 0L;
    this.endTime = 0L;
    this.shouldReport = false;
    this.firstLaunch = true;
    this.loadPending = true;
    this.running = false;
    this.enabled = true;
    this.lastStartTime = 0L;
    this.cachedJsonRef = null;
    this.cachedJson = null;
    this.lock = new Object();
  }

  /**
   * A second resume without a pause in between is logged and ignored, so the running page's start
   * time is kept.
   */
  public final void onResume(Context context) {
    if (canTrack(context, strings[8])) {
      resumed = true;
      if (this.running) {
        Logger.d(strings[0], strings[7]);
        return;
      }
      this.running = true;
      this.startTime = System.currentTimeMillis();//从客户端获取时间戳
      // onPause compares against this class name, so a pause from a different activity records
      // nothing.
      this.currentPage = context.getClass().getName();
      try {
        this.executor.execute(new ResumeTask(this, context));
      } catch (Exception e) {
      }
    }
  }

  /**
   * Unlike onResume, there is no canTrack check here, so the enabled flag and context type are not
   * tested.
   */
  public final void onPageResume(Context context, String pageName) {
    if (this.running) {
      Logger.d(strings[0], strings[29]);
      return;
    }
    this.running = true;
    this.currentPage = pageName;
    this.startTime = System.currentTimeMillis();
    try {
      this.executor.execute(new ResumeNamedTask(this, context));
    } catch (Exception e) {
    }
  }

  public final void onPause(Context context) {
    if (canTrack(context, strings[28])) {
      paused = true;
      if (!this.running) {
        Logger.d(strings[0], strings[27]);
        return;
      }
      // Cleared even when the page does not match, so the next resume is still accepted.
      this.running = false;
      if (this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
        this.endTime = System.currentTimeMillis();
        // Whole seconds by integer division: a start of 1000 ms and an end of 6500 ms give 5.
        long duration = (this.endTime - this.startTime) / 1000L;
        PageRecord record = new PageRecord(this.currentPage, duration);
        // Appended under the lock because the executor thread may swap or read the list at the
        // same time.
        synchronized (this.lock) {
          this.pageRecords.add(record);
        }
        this.lastStartTime = this.startTime;
        try {
          this.executor.execute(new PauseTask(this, context));
        } catch (Exception e) {
        }
      } else {
        Logger.e(strings[0], strings[26]);
      }

    }
  }

  public final void onPagePause(Context context, String pageName) {
    if (!this.running) {
      Logger.d(strings[0], strings[20]);
      return;
    }
    this.running = false;
    // A mismatched name only logs; no record is added and no task is queued.
    if ((this.currentPage != null) && (this.currentPage.equals(pageName))) {
      this.endTime = System.currentTimeMillis();
      long duration = (this.endTime - this.startTime) / 1000L;
      PageRecord record = new PageRecord(this.currentPage, duration);
      synchronized (this.lock) {
        this.pageRecords.add(record);
      }
      try {
        this.executor.execute(new PauseNamedTask(this, context));
      } catch (Exception e) {
      }
      return;
    }
    Logger.i(strings[0], strings[21]);
  }

  /**
   * Records the time so far without clearing running or currentPage, so a later pause of the same
   * page adds a second record measured from the same startTime.
   */
  public final void flush(Context context) {
    try {
      if ((this.currentPage != null) && (this.running)) {
        this.endTime = System.currentTimeMillis();
        long duration = (this.endTime - this.startTime) / 1000L;
        PageRecord record = new PageRecord(this.currentPage, duration);
        synchronized (this.lock) {
          this.pageRecords.add(record);
        }
        this.executor.execute(new FlushTask(this, context));
      }
    } catch (Exception e) {
      // A failed submission drops the task, but the record already added stays in pageRecords.
      return;
    }
  }

  /**
   * Rejects a disabled tracker, a null context and an Application context; action only appears in
   * the log text.
   */
  private boolean canTrack(Context context, String action) {
    if (!this.enabled) {
      Logger.e(strings[0], strings[10]);
      return false;
    }
    if (context == null) {
      Logger.e(strings[0], strings[9]);
      return false;
    }
    if ((context instanceof Application)) {
      Logger.i(strings[0], strings[11] + action);
      return false;
    }
    return true;
  }

  /**
   * Reads the cache once and keeps it; setting cachedJson to null forces a fresh read. Callers
   * here hold the lock.
   */
  final JSONObject loadCachedJson(Context context) {
    if (this.cachedJson == null)
      this.cachedJson = ReportCache.readCache(context, strings[12]);
    return this.cachedJson;
  }

  /**
   * The token is a digest of the metadata value, the unique id and the time joined in that order,
   * with empty parts skipped. It and the session start are stored before the readiness check, so
   * they persist even when null is returned.
   */
  private JSONObject buildSessionInfo(Context context, long time) {
    PreferenceCache.getInstance().put(context, strings[4], this.startTime);
    StringBuilder builder = new StringBuilder();
    String part = DeviceUtils.getMetaDataValue(context);
    if (!StringUtils.isEmpty(part))
      builder.append(part);
    part = DeviceUtils.getUniqueId(context);
    if (!StringUtils.isEmpty(part))
      builder.append(part);
    builder.append(time);
    this.sessionToken = DeviceUtils.digestChars(builder.toString());
    PreferenceCache.getInstance().put(context, strings[6], this.sessionToken);
    JSONObject info = new JSONObject();
    try {
      if (!DeviceInfo.isReady()) {
        Logger.w(strings[0], strings[2]);
        return null;
      }
      putDeviceInfo(info);
      info.put(strings[5], SignatureUtils.getSignature());
      info.put(strings[6], this.sessionToken);
      info.put(strings[1], strings[3]);
    } catch (JSONException e) {
      return null;
    }
    return info;
  }

  /**
   * Puts the first two pieces of the thread info string under two fixed keys.
   */
  private static void putDeviceInfo(JSONObject json) throws JSONException {
    String threadInfo = ThreadUtils.getThreadInfo();
    String first = threadInfo.split("")[0];
    String second = threadInfo.split("")[1];
    json.put(strings[18], first);
    json.put(strings[19], second);
  }

  /**
   * Double-checked locking; the volatile field makes the fully built instance visible to other
   * threads.
   */
  public static SessionTracker getInstance() {
    if (instance == null) {
      synchronized (SessionTracker.class) {
        if (instance == null)
          instance = new SessionTracker();
      }
    }
    return instance;
  }

  // Decides whether a new session starts and, if so, reports it together with the cached page data
  static void processResume(SessionTracker tracker, Context context) {
    boolean report = true;
    // When device info is not ready, shouldReport keeps its old value and nothing is sent.
    if (!DeviceInfo.isReady()) {
      Logger.w(strings[0], strings[15]);
    } else {
      if (tracker.firstLaunch) {
        tracker.firstLaunch = false;
        Logger.d(strings[0], strings[16]);
        // The value -1 means no end time is stored, which always counts as a new session.
        long lastEndTime = PreferenceCache.getInstance().getLong(context, strings[14], -1L);
        long elapsed = tracker.startTime - lastEndTime;
        // Example: a stored end of 100000 and a start of 120000 give 20000, which is within 30000,
        // so the session continues.
        if (lastEndTime != -1L && elapsed <= tracker.timeoutSeconds * 1000L) {
          report = false;
        }
      } else if (tracker.startTime - tracker.endTime <= tracker.timeoutSeconds * 1000L) {
        report = false;
      }
      tracker.shouldReport = report;
      if (tracker.shouldReport) {
        Logger.d(strings[0], strings[13]);
        JSONArray reports = new JSONArray();
        JSONObject sessionInfo = tracker.buildSessionInfo(context, tracker.startTime);
        if (sessionInfo != null) {
          reports.put(sessionInfo);
        }
        JSONObject cached;
        // The list is swapped under the lock so appends from the caller's thread never hit a list
        // being replaced. Records gathered so far are dropped together with the cleared cache.
        synchronized (tracker.lock) {
          cached = tracker.loadCachedJson(context);
          if (cached != null && cached.length() > 0) {
            try {
              cached.put(strings[1], strings[17]);
              cached.put(strings[5], SignatureUtils.getSignature());
            } catch (Exception e) {
            }
            ReportCache.writeCache(context, strings[12], null);
            tracker.cachedJson = null;
            tracker.pageRecords = new ArrayList<>();
          }
        }
        // The local reference still holds the report after cachedJson was cleared, so it joins the
        // batch.
        if (cached != null && cached.length() > 0) {
          reports.put(cached);
        }
        ReportCache.sendBatch(context, reports);
      } else {
        // A continuing session reuses the stored token, so later pause data carry the same token.
        tracker.sessionToken = PreferenceCache.getInstance().getString(context, strings[6], null);
      }
    }
  }

  // Stores the end time and merges the recorded page durations into the cached report
  static void processPause(SessionTracker tracker, Context context) {
    if (context != null) {
      synchronized (tracker.lock) {
        // Key 14 is the one processResume reads on a first launch.
        PreferenceCache.getInstance().put(context, strings[14], tracker.endTime);
        PreferenceCache.getInstance().put(context, strings[23], tracker.endTime);
        if (tracker.loadPending) {
          tracker.loadPending = false;
          // Only when no new session was reported. Saved pages come first, then the in-memory
          // records, and the result replaces the list.
          if (!tracker.shouldReport && tracker.loadCachedJson(context) != null) {
            JSONArray savedPages = tracker.loadCachedJson(context).optJSONArray(strings[24]);
            if (savedPages != null) {
              ArrayList<PageRecord> records = new ArrayList<>();
              for (int index = 0; index < savedPages.length(); index++) {
                try {
                  JSONObject item = savedPages.optJSONObject(index);
                  if (item != null) {
                    Iterator<String> keys = item.keys();
                    // Each saved item maps one page to its duration, and only its first key is
                    // read. Items that throw are logged and skipped.
                    if (keys.hasNext()) {
                      String page = keys.next();
                      long duration = item.getLong(page);
                      records.add(new PageRecord(page, duration));
                    }
                  }
                } catch (Exception e) {
                  Logger.error(strings[0], e.getMessage());
                }
              }
              records.addAll(tracker.pageRecords);
              tracker.pageRecords = new ArrayList<>();
              tracker.pageRecords.addAll(records);
            }
          }
        }
        JSONObject data = tracker.loadCachedJson(context);
        if (data == null) {
          data = new JSONObject();
        }
        JSONArray pages = new JSONArray();
        // The whole list is written on each pause, replacing the stored array, so records build up
        // until a new session clears them.
        for (int index = 0; index < tracker.pageRecords.size(); index++) {
          PageRecord record = tracker.pageRecords.get(index);
          JSONObject item = new JSONObject();
          try {
            item.put(record.page, record.duration);
            pages.put(item);
          } catch (JSONException e) {
          }
        }
        // An empty list leaves any page array already in data untouched.
        if (pages.length() > 0) {
          try {
            data.put(strings[24], pages);
          } catch (JSONException e) {
          }
        }
        if (data.length() > 0) {
          try {
            long sessionStart = PreferenceCache.getInstance().getLong(context, strings[4], 0L);
            // Example: with no stored start, endTime 95000 and lastStartTime 80000 give 15. A
            // non-positive gap keeps 10, and lastStartTime becomes the stored start for later
            // pauses.
            long duration = 10L;
            if (sessionStart == 0L) {
              long elapsed = tracker.endTime - tracker.lastStartTime;
              if (elapsed > 0L) {
                duration = elapsed / 1000L;
              }
              PreferenceCache.getInstance().put(context, strings[4], tracker.lastStartTime);
            } else {
              duration = (tracker.endTime - sessionStart) / 1000L;
            }
            data.put(strings[22], duration);
            data.put(strings[5], SignatureUtils.getSignature());
            data.put(strings[6], tracker.sessionToken);
            putDeviceInfo(data);
          } catch (Exception e) {
          }
          tracker.cachedJson = data;
          if (tracker.cachedJson != null) {
            try {
              // Passes the report's size in bytes, encoded with the charset named by strings[25],
              // before it is written.
              ReportCache.trimCache(context, tracker.cachedJson.toString().getBytes(strings[25]).length);
            } catch (UnsupportedEncodingException e) {
            } catch (Exception e) {
              Logger.error(strings[0], e.getMessage());
            }
          }
          // Written even if adding the fields above threw, since those exceptions are caught and
          // ignored.
          ReportCache.writeCache(context, strings[12], data);
        }
      }
    }
  }
}
