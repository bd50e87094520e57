/*
 * Queues, runs and persists downloads. Each task is keyed by package name, kept in the in-memory
 * tasks list, mirrored in a SQLite row and downloaded by its own DownloadThread to
 * dir/<packageName>.apk. init must run before the other calls because it opens the database and
 * the storage directory. The task-changing public calls and the thread callbacks onPercent and
 * onEnd synchronize on the manager, so the running map and task states change under one lock.
 * Listeners learn of state and count changes through the main-thread Handler. Whenever a slot
 * frees up, startWaiting promotes waiting tasks in list order.
 */
package com.obtatec.aora.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理: 任务存于SQLite, 文件存于外部存储, 同时最多MAX_RUNNING个任务下载, 其余等待.
 * onStateChange、onTaskCountChanged在主线程执行, onProgress在下载线程(监听者经Handler转到主线程); onStateChange的state是新的状态.
 */
public class DownloadManager {
	private static final String TABLE = "download";
	private static final int MAX_RUNNING = 2;
	/**
	 * Created lazily on the first shareInstance call and then shared by the whole process.
	 */
	private static DownloadManager instance;

	private Context context;
	private SQLiteDatabase db;
	private File dir;
	/**
	 * Kept in insertion order, which after init follows the database _id order; startWaiting
	 * relies on this order to pick the next waiting task.
	 */
	private final List<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
	/**
	 * Maps each package name to its live thread. Its size is the number of occupied slots, and
	 * identity checks against it let stale threads be ignored.
	 */
	private final HashMap<String, DownloadThread> running = new HashMap<String, DownloadThread>();
	private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * Bound to the main looper, so posted state and count notifications run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static DownloadManager shareInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 读出上次的任务; 进程结束时在等待或下载中的任务恢复为已停止.
	 */
	public synchronized void init(Context c, String dbName, String dirName) {
		context = c.getApplicationContext();
		db = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " package_name TEXT UNIQUE, url TEXT, icon_url TEXT, size INTEGER, soft_id TEXT,"
						+ " v_id INTEGER, path TEXT, percent INTEGER, state INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		// Files go under external storage; a false result from mkdirs (for example when the
		// directory already exists) is ignored.
		dir = new File(Environment.getExternalStorageDirectory(), dirName);
		dir.mkdirs();
		tasks.clear();
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id");
		// Columns are read by index in CREATE TABLE order: 1 name through 7 v_id, then 8 path, 9
		// percent and 10 state.
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getInt(7));
			info.path = cursor.getString(8);
			info.percent = cursor.getInt(9);
			info.state = cursor.getInt(10);
			// No download thread survives a process restart, so a task saved as waiting or running
			// is set to stopped and written back; it has to be started again.
			if (info.state == 0 || info.state == 1) {
				info.state = 2;
				save(info);
			}
			tasks.add(info);
		}
		cursor.close();
		DLog.d(Constants.TAG, "init " + dbName + " tasks=" + tasks.size());
	}

	public void registerDownloadListener(DownloadListener l) {
		// addIfAbsent keeps a listener from being registered, and so notified, twice. The
		// copy-on-write list lets notification loops run while listeners are added or removed.
		listeners.addIfAbsent(l);
	}

	public void unregisterDownloadListener(DownloadListener l) {
		listeners.remove(l);
	}

	/**
	 * Linear scan by package name. It returns the live object, so callers see later state changes
	 * on it.
	 */
	public synchronized DownloadInfo queryDownload(String packageName) {
		for (DownloadInfo info : tasks) {
			if (info.getPackageName().equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	public synchronized List<DownloadInfo> getAllTaskInfo() {
		// Returns a copy of the list so callers can iterate it without the lock; the DownloadInfo
		// objects inside are still the shared live ones.
		return new ArrayList<DownloadInfo>(tasks);
	}

	/**
	 * 新任务入队; 已停止、出错或文件丢失的已完成任务继续下载. 有空位立即开始, 否则等待.
	 */
	public synchronized void addDownload(DownloadInfo info) {
		// If a task for this package already exists, the passed info is used only for its package
		// name, and the stored task is resumed instead.
		DownloadInfo task = queryDownload(info.getPackageName());
		if (task == null) {
			task = info;
			// A new task always downloads to dir/<packageName>.apk. Any file already there is
			// deleted, so the thread starts from zero bytes instead of resuming a leftover file.
			task.path = new File(dir, task.getPackageName() + ".apk").getPath();
			task.percent = 0;
			task.state = 0;
			new File(task.path).delete();
			ContentValues cv = new ContentValues();
			cv.put("name", task.getName());
			cv.put("package_name", task.getPackageName());
			cv.put("url", task.getUrl());
			cv.put("icon_url", task.getIconUrl());
			cv.put("size", task.getSize());
			cv.put("soft_id", task.getSoftId());
			cv.put("v_id", task.getvId());
			cv.put("path", task.path);
			cv.put("percent", 0);
			cv.put("state", 0);
			// package_name is UNIQUE, so this is the package's only row, and every later save
			// finds it by that name.
			db.insert(TABLE, null, cv);
			tasks.add(task);
			postTaskCount(task);
		} else if (task.state == 0 || task.state == 1 || (task.state == 3 && new File(task.path).exists())) {
			// Reached for a task that is already waiting or running, or finished with its file
			// still present; these are left alone. Stopped, failed and finished-but-missing tasks
			// fall through and are restarted.
			return;
		}
		// With MAX_RUNNING at 2: if two threads are live, the task is marked waiting and
		// persisted; otherwise it starts now.
		if (running.size() < MAX_RUNNING) {
			start(task);
		} else {
			task.state = 0;
			save(task);
			postState(task);
		}
	}

	public void reDownloadLostedFinishedTask(DownloadInfo info) {
		addDownload(info);
	}

	public synchronized void stopDownload(DownloadInfo info) {
		DownloadInfo task = queryDownload(info.getPackageName());
		// Only waiting or running tasks can be stopped. Halting frees a slot or drops the task
		// from the queue, and startWaiting then fills any free slot.
		if (task != null && (task.state == 0 || task.state == 1)) {
			halt(task);
			startWaiting();
		}
	}

	public synchronized void deleteDownload(DownloadInfo info) {
		DownloadInfo task = queryDownload(info.getPackageName());
		if (task == null) {
			return;
		}
		// Once the thread is out of running, its later callbacks fail the identity check, and the
		// stopped flag makes it skip onEnd.
		DownloadThread t = running.remove(task.getPackageName());
		if (t != null) {
			t.stopped = true;
		}
		tasks.remove(task);
		db.delete(TABLE, "package_name=?", new String[] { task.getPackageName() });
		// The partial or complete file is removed together with the row, and listeners then
		// receive the new task count.
		new File(task.path).delete();
		postTaskCount(task);
		startWaiting();
	}

	/** 停止所有等待和下载中的任务 */
	public synchronized void destory() {
		// startWaiting is not called here because every waiting task is halted too.
		for (DownloadInfo task : tasks) {
			if (task.state == 0 || task.state == 1) {
				halt(task);
			}
		}
	}

	public boolean isbNetworkValid() {
		return NetUtil.isNetworkAvailable(context);
	}

	private void halt(DownloadInfo task) {
		// Removing the thread before marking the task stopped ensures no later progress or end
		// callback from it can change the task.
		DownloadThread t = running.remove(task.getPackageName());
		if (t != null) {
			t.stopped = true;
		}
		task.state = 2;
		save(task);
		postState(task);
	}

	private void start(DownloadInfo task) {
		// The thread resumes from the file's current length. When the file is gone, the stored
		// percent no longer matches it, so it is reset to 0.
		if (!new File(task.path).exists()) {
			task.percent = 0;
		}
		task.state = 1;
		save(task);
		DownloadThread t = new DownloadThread(task);
		// The thread is registered before it starts, so its first onPercent or onEnd already
		// passes the running.get(...) == t check.
		running.put(task.getPackageName(), t);
		t.start();
		postState(task);
	}

	private void startWaiting() {
		for (DownloadInfo task : tasks) {
			// The limit is checked before each task, so promotion stops as soon as both slots are
			// full.
			if (running.size() >= MAX_RUNNING) {
				return;
			}
			if (task.state == 0) {
				start(task);
			}
		}
	}

	/**
	 * Runs on the download thread. Progress from a thread no longer registered for the task is
	 * dropped, as is an unchanged percent, so each new percent is saved and sent once per thread.
	 */
	private synchronized void onPercent(DownloadThread t, int percent) {
		DownloadInfo task = t.info;
		if (running.get(task.getPackageName()) == t && task.percent != percent) {
			task.percent = percent;
			save(task);
			for (DownloadListener l : listeners) {
				// Listeners are called on the download thread while the manager lock is held, so
				// they must not block and must post any UI work themselves.
				l.onProgress(percent, task);
			}
		}
	}

	/** 下载线程结束: state为3(完成)或4(出错); 已被停止或删除的任务不再改变 */
	private synchronized void onEnd(DownloadThread t, int state) {
		DownloadInfo task = t.info;
		// A thread that was stopped, deleted or replaced by a newer thread for the same package no
		// longer matches, so it cannot overwrite the task's state.
		if (running.get(task.getPackageName()) != t) {
			return;
		}
		running.remove(task.getPackageName());
		if (state == 3) {
			// A finished download reports 100 even if the last progress tick rounded lower.
			task.percent = 100;
		}
		task.state = state;
		save(task);
		postState(task);
		startWaiting();
	}

	/**
	 * Only percent and state are rewritten; name, url, path and the other columns are written
	 * once, at insert.
	 */
	private void save(DownloadInfo task) {
		ContentValues cv = new ContentValues();
		cv.put("percent", task.percent);
		cv.put("state", task.state);
		db.update(TABLE, cv, "package_name=?", new String[] { task.getPackageName() });
	}

	private void postState(final DownloadInfo info) {
		// The state is copied now because the task may change again before the Runnable runs.
		// Listeners receive this transition's state together with the live info object.
		final int state = info.state;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : listeners) {
					l.onStateChange(state, info);
				}
			}
		});
	}

	private void postTaskCount(final DownloadInfo info) {
		// The count is captured under the lock, so it matches this particular add or delete.
		final int count = tasks.size();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : listeners) {
					l.onTaskCountChanged(count, info);
				}
			}
		});
	}

	/**
	 * 从文件已有的字节处续传(Range); 文件已满size(越过末尾的Range会得到416)或服务器返回200时从头下载.
	 */
	private class DownloadThread extends Thread {
		final DownloadInfo info;
		/**
		 * Set by another thread under the manager lock but read in the copy loop without it;
		 * volatile makes the change visible to this thread.
		 */
		volatile boolean stopped = false;

		DownloadThread(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream in = null;
			// Defaults to 4 (error). Only a complete stream changes it to 3, so any exception or
			// short read ends as an error.
			int end = 4;
			try {
				File file = new File(info.path);
				// The bytes already on disk are the resume offset. For example, 400 bytes of a
				// 1000-byte size produce the request bytes=400-.
				long start = file.length();
				conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// An empty file, or one already at or past the expected size, is fetched from the
				// start without a Range header.
				if (start > 0 && start < info.getSize()) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// A 200 means the whole file is coming, so writing restarts at offset 0 and the
				// file is truncated below. Any code other than 200 or 206 is a failure.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLength();
				// Without Content-Length, the task's size is the total. With it, the total is the
				// offset plus the sent length, for example 400 + 600 = 1000.
				long total = length < 0 ? info.getSize() : start + length;
				raf = new RandomAccessFile(file, "rw");
				if (code == HttpURLConnection.HTTP_OK) {
					raf.setLength(0);
				}
				raf.seek(start);
				in = conn.getInputStream();
				byte[] buf = new byte[8192];
				long done = start;
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					raf.write(buf, 0, n);
					done += n;
					// total > 0 avoids division by zero. Comparing with info.percent limits the
					// locked onPercent call to once per change; for example, 250 of 1000 bytes
					// gives 25.
					if (total > 0 && (int) (done * 100 / total) != info.percent) {
						onPercent(this, (int) (done * 100 / total));
					}
				}
				// With an unknown length, reaching the end of the stream counts as complete. With
				// a known length, done must equal total exactly, so a short stream or a stop ends
				// as 4.
				if (length < 0 || done == total) {
					end = 3;
				}
			} catch (IOException e) {
				DLog.e(Constants.TAG, "download " + info.getPackageName() + " failed", e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					DLog.e(Constants.TAG, "close", e);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A stopped thread reports nothing, because the manager already set the task's state
			// when it stopped or deleted it.
			if (!stopped) {
				onEnd(this, end);
			}
		}
	}
}
