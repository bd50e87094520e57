/*
 * Collects usage records as key/value maps, buffers them in memory and uploads them in batches
 * together with device and app fields. init stores the context, creates both queues and starts the
 * upload cycle, so it must run before addRecord, addNetRecord or startUpload, which all use those
 * static fields. New records go into inputBuffer, and an upload runs when that buffer reaches five
 * records or when the 30-second handler timer fires. Each upload moves the input records into
 * uploadBuffer and sends them on a background thread; a successful send clears uploadBuffer, while
 * a failed one keeps it for the next attempt.
 */
package com.obtatec.aora.ebook.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zenvotra.base.datacollect.DataCollectInfo;
import com.zenvotra.base.datacollect.DataCollectNet;
import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.datacollect.MyQueue;
import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.NetUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataCollectManager
{
	
	// 记录请求DNS的Action
	public static final String ACTION_DNS = "1";
	public static final String ACTION_INFOMATION = "09";
	public static final String ACTION_NEWEST = "10";
	public static final String ACTION_RECOMMEND = "11";
	public static final String ACTION_INFOMATION_DOWNLOAD = "12";
	public static final String ACTION_DOWNLOAD = "13";
	public static final String ACTION_BANNER = "14";
	public static final String ACTION_RANK = "17";
	public static final String ACTION_PREFECTURE = "18";
	public static final String ACTION_HOTAPP = "19";
	public static final String ACTION_HOTGAME = "20";
	public static final String ACTION_SPECIAL = "21";
	public static final String ACTION_APPLICATION_HOT = "23";
	public static final String ACTION_GAME_HOT = "25";
	public static final String ACTION_GAME_NEW = "24";
	
	public static final String ACTION_SORTGAME = "29";
	
	// 获取分类应用
	public static final String ACTION_SORTAPP = "26";
	public static final String ACTION_SORT_BOOK = "22";
	public static final String ACTION_NECESSARY = "27";
	public static final String ACTION_ACTIVITY = "28";
	public static final String ACTION_VERSION_UPDATE = "60";
	
	public static final String ACTION_REVIEW = "61";
	public static final String ACTION_SENT_REVIEW = "62";
	public static final String ACTION_DOWNLOAD_MANAGER = "55";
	public static final String ACTION_SOFTWARE_UPDATE = "53";
	
	public static final String ACTION_INTEGER = "49";
	public static final String ACTION_INTEGER_GOLD = "50";
	
	public static final String ACTION_INITIATIVE_SEARCH = "31";
	public static final String ACTION_GUIDE_SEARCH = "32";
	
	//电子书二级页面点击事件记录
	public static final String ACTION_GUESS_YOU_LIKE = "81";
	public static final String ACTION_OTHER_CP = "71";
	public static final String ACTION_CATEGORY_BOOK="92";
	public static final String ACTION_EBOOK="90";
	
	private static final String KEY_TAG = "TAG";
	private static final String KEY_PNG_IP = "png_dns";
	private static final String KEY_SESSION = "sessionid";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_IMSI = "imsi";
	private static final String KEY_MOBILE = "mobiletype";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_VERSION_CODE = "softversion"; // 内部版本号
	private static final String KEY_VERSION_NAME = "softversion_name"; // 应用版本号
	private static final String KEY_ADOWN_IP = "adown_dns";
	private static final String KEY_ADRES_IP = "adres_dns";
	private static final String KEY_MS = "createdate";
	private static final String KEY_ACTION = "action";
	private static final String KEY_NETTYPE = "nettype";
	
	// 网络访问
	public static final String ACTION_NET_INTERFACE = "9999";
	// 外部启动的日志
	public static final String DATACOLLECT_ACTION = "DATACOLLECT_ACTION";
	
	private static String TAG = "DataCollectManager";
	private static Context context;
	private static MyQueue<DataCollectInfo> inputBuffer;
	private static MyQueue<DataCollectInfo> uploadBuffer;
	
	private static String pngIP = "";
	private static String adownIP = "";
	private static String adresIP = "";
	/**
	 * A batch is sent as soon as inputBuffer holds this many records, and otherwise every
	 * limitTime milliseconds (30 * 1000 = 30 s).
	 */
	private static final int limitCount = 5;
	private static final long limitTime = 30 * 1000;
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// 外部启动统计进入市场标志，
	// true:外部程序进入，false：程序自身之间进入
	public static boolean isFromMarket = false ;
	
	private DataCollectManager()
	{
	}
	
	/**
	 * Timer callback: each startUpload call reposts it, so uploads recur every limitTime for as
	 * long as the handler's looper runs.
	 */
	private static Runnable uploadTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			startUpload();
		}
	};
	/**
	 * Handler() binds to the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler();
	
	public static void init(Context context)
	{
		DataCollectManager.context = context;
		inputBuffer = new MyQueue<DataCollectInfo>();
		uploadBuffer = new MyQueue<DataCollectInfo>();
		startUpload();
	}
	
	/**
	 * keyValue is read as alternating key, value pairs, and an odd-length array is dropped
	 * entirely: addRecord("13", "id", "7", "x") keeps only the timestamp, network and action
	 * fields.
	 */
	public static void addRecord(String action, String... keyValue)
	{
		DataCollectInfo info = new DataCollectInfo(null);
		
		// 添加时间戳
		long ms = System.currentTimeMillis();
		Date nowDate = new Date(ms);
		info.put(KEY_MS, sdf.format(nowDate));
		// 添加网络模式
		info.put(KEY_NETTYPE, NetUtil.getNetMode(context));			
		
		// 设置操作行为
		if (action != null && !action.equals(""))
		{
			info.put(KEY_ACTION, action);
		}
		
		// 放置键值对
		if (keyValue != null && keyValue.length > 0 && keyValue.length % 2 == 0)
		{
			int len = keyValue.length / 2;
			for (int i = 0; i < len; i++)
			{
				info.put(keyValue[2 * i], keyValue[2 * i + 1]);
			}
		}
		inputBuffer.offer(info);
		
		if (inputBuffer.size() >= limitCount)
		{
			startUpload();
		}
	}
	
	/**
	 * Records one network call under ACTION_NET_INTERFACE, with its start and end times formatted
	 * like createdate; tag is added only when it is non-empty.
	 */
	public static void addNetRecord(String tag, long startTime, long endTime)
	{
		DataCollectInfo info = new DataCollectInfo(null);
		
		// 添加时间戳
		long ms = System.currentTimeMillis();
		Date nowDate = new Date(ms);
		info.put(KEY_ACTION, ACTION_NET_INTERFACE);
		info.put(KEY_MS, sdf.format(nowDate));
		// 添加网络模式
		info.put(KEY_NETTYPE, NetUtil.getNetMode(context));

		if (tag != null && !tag.equals(""))
		{
			info.put(KEY_TAG, tag);
		}
		
		info.put("start_time", sdf.format(new Date(startTime)));
		info.put("end_time", sdf.format(new Date(endTime)));
		
		inputBuffer.offer(info);
		
		if (inputBuffer.size() >= limitCount)
		{
			startUpload();
		}
	}
	
	/**
	 * Builds the header fields sent with each batch by renaming keys from
	 * DataCollectUtil.getMarketBaseData (m, chl, svs and so on). It then adds programid, the Fr
	 * flag from isFromMarket and the package versionCode, which stays 0 if the package lookup
	 * fails.
	 */
	private static HashMap<String, String> getBaseData()
	{
		HashMap<String, String> data = DataCollectUtil.getMarketBaseData();
		
		// 上处理转换字段名称
		HashMap<String, String> res = new HashMap<String, String>();
		
		res.put(KEY_SESSION,
				cutSession(DataCollectUtil.getSession_id(), data.get("m")));
		res.put(KEY_IMEI, data.get("imei"));
		res.put(KEY_IMSI, data.get("imsi"));
		res.put(KEY_MOBILE, data.get("m"));
		res.put(KEY_CHANNEL, data.get("chl"));
		res.put(KEY_VERSION_CODE, data.get("svs")); // 内部版本号
		res.put(KEY_VERSION_NAME, DataCollectUtil.getVersionName()); // 应用版本号
		
		// 应用的唯一标识，如Market，Book
		res.put("programid", "1");
		if (isFromMarket)
		{
			res.put("Fr", "1");
		}
		else
		{
			res.put("Fr", "0");
		}
		int vc = 0;
		try
		{
			vc = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DLog.e(TAG, " #getBaseData#Exception ", e);
		}
		res.put("version_code", vc + "");
		return res;
	}
	
	/**
	 * Replaces the first match of str in the session id with "model", splits the result on
	 * underscores and returns the seventh piece, or "" when the id is empty or has fewer than
	 * seven pieces. replaceFirst treats str as a regular expression. Example: "a_b_c_d_e_f_g_h"
	 * gives "g".
	 */
	private static String cutSession(String sessio_id, String str)
	{
		String temp = "";
		
		if (sessio_id != null && !sessio_id.equals(""))
		{
			String id = sessio_id.replaceFirst(str, "model");
			String[] strs = id.split("_");
			if (strs != null && strs.length >= 7)
			{
				temp = strs[6];
			}
		}
		
		return temp;
	}
	
	/**
	 * Resets the timer before the empty check, so even a call with nothing buffered keeps the
	 * 30-second cycle alive; the move and send then run on a new thread rather than on the calling
	 * thread.
	 */
	public static void startUpload()
	{
		handler.removeCallbacks(uploadTask);
		handler.postDelayed(uploadTask, limitTime);
		if (inputBuffer.isEmpty() && uploadBuffer.isEmpty())
		{
			return;
		}
		Thread t = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// 将需要上传的项目从输入队列移动到上传队列中，并返回移动的数量
				moveItem(inputBuffer, uploadBuffer, inputBuffer.size());
				
				// Holding uploadBuffer's lock keeps a second upload thread from sending or
				// clearing the same batch at the same time.
				synchronized (uploadBuffer.oprateLocker)
				{
					boolean res = DataCollectNet.uploadDataCollect(
							uploadBuffer, getBaseData());
					if (res)
					{
						uploadBuffer.clear();
					}
					else if (!inputBuffer.isEmpty())
					{
						// 如果不成功，将输入队列的数据添加到上传队列的首部
						// A record offered meanwhile waits for the lock, so none is cleared uncopied.
						synchronized (inputBuffer.oprateLocker)
						{
							// Walking backwards while calling addFirst keeps the original order:
							// inputs A, B are added as B and then A, giving A, B ahead of the
							// older upload records.
							for (int i = inputBuffer.size() - 1; i >= 0; i--)
							{
								uploadBuffer.addFirst(inputBuffer.get(i));
							}
							inputBuffer.clear();
						}
					}
				}
			}
		});
		t.start();
	}
	
	/**
	 * 将源队列前count项数据移动到目的队列中
	 */
	private static <T> int moveItem(MyQueue<T> fromQueue, MyQueue<T> toQueue,
			int count)
	{
		// Returns how many items were moved, taken from the size of the pulled list.
		ArrayList<T> data = fromQueue.pullItems(count);
		int movedCount = data.size();
		toQueue.pushItems(data);
		return movedCount;
	}
	
	/**
	 * Resolves the three host names (InetAddress lookups can block on DNS) and logs the results as
	 * one record with action "2"; a name that fails to resolve is logged as an empty string.
	 */
	public static void initIp(String png, String adown, String adres)
	{
		pngIP = domainToIP(png);
		adownIP = domainToIP(adown);
		adresIP = domainToIP(adres);
		addRecord("2", KEY_PNG_IP, pngIP, KEY_ADOWN_IP, adownIP,
				KEY_ADRES_IP, adresIP);
	}
	
	private static String domainToIP(String domain)
	{
		String ip = "";
		try
		{
			InetAddress x = InetAddress.getByName(domain);
			ip = x.getHostAddress();
		}
		catch (Exception e)
		{
			DLog.e(TAG, "domainToIP()#Exception=", e);
		}
		return ip;
	}
	
	/**
	 * 合并来源Action和当前Action
	 */
	public static String getAction(Activity activity, String tagetAction)
	{
		// Joins the action from the launching intent to tagetAction with a hyphen, so "09" and
		// "13" give "09-13". With no intent value, tagetAction is returned unchanged, and an empty
		// tagetAction leaves the intent value as it is.
		String action = activity.getIntent().getStringExtra(
				DATACOLLECT_ACTION);
		if (action == null || action.equals(""))
		{
			action = tagetAction;
		}
		else
		{
			if (tagetAction != null && !tagetAction.equals(""))
			{
				action = action + "-" + tagetAction;
			}
		}
		return action;
	}
	
}
