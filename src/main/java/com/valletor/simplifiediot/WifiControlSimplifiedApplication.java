/*
 * Holds app-wide state: a Wi-Fi multicast lock, the image loader, the IOTComm link whose callbacks
 * it receives, a queue thread that sends device commands, and file caches for serialized objects
 * and icon bitmaps. Every device event is turned into a Message for the one Handler set by
 * setHandler. Text replies "ok" and "no" become connect or state results, depending on the
 * connectDev flag. Other payloads are forwarded raw as RECEIVE_DATA. onResume must run before
 * sendData has any effect, and exit clears the connections and stops the send thread.
 */
package com.valletor.simplifiediot;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ht.laj.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.valletor.iotcommunication.IOTComm;
import com.valletor.iotcommunication.IOTCommDelegate;
import com.valletor.simplifiediot.bean.DMessage;
import com.valletor.simplifiediot.bean.Device;
import com.valletor.simplifiediot.bean.Icon;
import com.valletor.simplifiediot.net.NetTool;
import com.valletor.simplifiediot.net.VolleyManager;
import com.valletor.simplifiediot.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiControlSimplifiedApplication extends Application implements IOTCommDelegate {

	/**
	 * Message code for raw device frames; the bundle carries "mac" and "data".
	 */
	public final static int RECEIVE_DATA = 128;
	
	private WifiManager.MulticastLock lock;
	
	private Handler handler;
	private IOTComm iotComm;
	private VolleyManager volleyManager;
	
	private SendMsgThread sendMsgThread;
	private Context context;
	private boolean isDownload;
	
	/**
	 * True while a user-started connect is pending, so the next "ok" or "no" reply is reported as
	 * a connect result rather than a state check; both replies reset it.
	 */
	private boolean connectDev = false;
	
	//设备图标 资源ID
	public static int[] devSourceIcon = new int[]{
		R.drawable.sourceiconbg,
		R.drawable.p_iconbg1,
		R.drawable.p_iconbg2,
		R.drawable.p_iconbg3,
		R.drawable.p_iconbg4,
		R.drawable.p_iconbg5,
		R.drawable.p_iconbg6,
		R.drawable.p_iconbg7,
		R.drawable.p_iconbg8,
		R.drawable.p_iconbg9,
		R.drawable.p_iconbg10,
		R.drawable.p_iconbg11,
		R.drawable.p_iconbg12,
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		AndroidSharedPreferences.init(this);
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		lock = manager.createMulticastLock("wifi_ctrl_sim");
		lock.acquire();
		volleyManager = new VolleyManager(this);
		initImageLoader(getApplicationContext());
		// The flag is cleared before the icons are written, so the write runs once per install.
		boolean isFirstRun = AndroidSharedPreferences.getBoolean("first_run", true);
		if(isFirstRun) {//第一次安装 向/data写入图标位图缓存
			AndroidSharedPreferences.putBoolean("first_run", false);
			writeIconsToFiles();
		}
		
		isDownload = false;
	}
	
	public boolean isDownload() {
		return isDownload;
	}
	
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	/**
	 * 向/data/data/包名/files写入默认图标
	 */
	private void writeIconsToFiles() {
		// Written as 0.jpg to 6.jpg, the same type+".jpg" names that saveIcons uses, so downloaded
		// icons overwrite these defaults.
		int[] devIcons = new int[]{
				R.drawable.dev0, 
				R.drawable.dev1,
				R.drawable.dev2,
				R.drawable.dev3, 
				R.drawable.dev4,
				R.drawable.dev5,
				R.drawable.dev6
		};
		
		for (int i = 0; i < devIcons.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), devIcons[i]);
			WifiControlSimplifiedApplication.saveIconCache(i+".jpg", bitmap, this);
		}
	}
	
	public static void initImageLoader(Context context) {
		// LIFO loads the newest requests first, and MD5 names are used for the disc cache files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() 
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public VolleyManager getVolleyManager() {
		return volleyManager;
	}
	
	/**
	 * Creates and starts a new send thread on each call; sendData drops messages until this has
	 * run.
	 */
	public void onResume() {
		iotComm = IOTComm.getIOTCommInstance(this);
		iotComm.setDelegate(this);
		sendMsgThread = new SendMsgThread(iotComm);
		sendMsgThread.start();
	}
	
	public IOTComm getIotComm() {
		// Creates the link lazily but starts no send thread.
		if (iotComm == null) {
			iotComm = IOTComm.getIOTCommInstance(this);
			iotComm.setDelegate(this);
		}
		return iotComm;
	}
	
	/**
	 * Shared by state checks and icon downloads, with at most 5 running at once.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	
	@Override
	public void iotCommunicateInfo(String errinfo, String mac) {
		System.out.println("errinfo------->"+errinfo +" mac:"+mac);
	}
	
	@Override
	public void receivedSearchResultData(byte[] data) {
		// A search result is 36 bytes; any bytes past 36 are ignored.
		if (data == null || data.length < 36) {
			return;
		}
		/*CSUM校验*/
		byte csum = 0;
		// Byte 35 must equal zero minus the sum of bytes 0 to 34, modulo 256; if that sum ends in
		// 0x34, the checksum is 0xCC.
		for (int i = 0; i < 36-1; i++) {
			csum -= data[i];
		}
		if (csum == data[35]) {
			//把36字节截取 再解析
			byte[] rev = new byte[36];
			System.arraycopy(data, 0, rev, 0, rev.length);
			Device device = new Device();
			device.decode(rev);
			// Valid results that arrive while no handler is set are dropped.
			if (handler != null) {
				Message msg = handler.obtainMessage(DeviceFragment.DEVICE_ADD, device);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 验证设备是否离线
	 * @param device
	 */
	public void checkDeviceState(final Device device) {
		// Clearing the flag makes any reply count as a state check. Only a failed connect posts
		// DEVICE_STATE with arg1 0 here, within 500 ms; a live device answers later through
		// tcpDidReceivedData.
		connectDev = false;
		executor.execute(new Thread() {
			@Override
			public void run() {
				System.out.println("check dev state----->"+device.getMac()+" port:"+device.getPort());
				boolean isConnect = iotComm.connectDeviceWithMAC(context, true, device.getMac(), device.getPasd(), device.getIp(), device.getPort(), 500);
				if (!isConnect) {
					Message msg = handler.obtainMessage(DeviceFragment.DEVICE_STATE, 0, 0, device.getMac());
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 连接设备
	 * @param device
	 * @param pasd
	 * @param timeOut
	 */
	public void connectDevice(final Device device, final String pasd, final int timeOut) {
		new Thread() {
			@Override
			public void run() {
				// Set before connecting so the device's answer is routed as a connect result. A
				// failure posts DEVICE_CONNECT with arg1 0 and the Device, while an "ok" reply
				// later posts arg1 1 with only the mac string.
				connectDev = true;
				boolean isConnect = iotComm.connectDeviceWithMAC(context, true, device.getMac(), pasd, device.getIp(), device.getPort(), timeOut);
				if (!isConnect) {
					Message msg = handler.obtainMessage(DeviceFragment.DEVICE_CONNECT, 0, 0, device);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	@Override
	public void tcpDidConnectSuccessWithMAC(String mac) {
		
	}
	
	@Override
	public void tcpDidReceivedData(byte[] data, String mac) {
		
		System.out.println("Application rec data------->"+StringUtil.bytesToHexString(data));
		try {
			// "no" during a connect posts DEVICE_PASD_ERROR and drops the link; otherwise it posts
			// DEVICE_STATE with arg1 2.
			if ("no".equals(new String(data, "utf-8").toLowerCase())) {
				System.out.println("no----------->"+mac);
				Message msg = null;
				if (connectDev) {
					msg = handler.obtainMessage(DeviceFragment.DEVICE_PASD_ERROR);
					connectDev = false;
					iotComm.removeConnectWithMAC(mac);
				} else {
					msg = handler.obtainMessage(DeviceFragment.DEVICE_STATE, 2, 0, mac);
				}
				handler.sendMessage(msg);
			} else if ("ok".equals(new String(data, "utf-8").toLowerCase(Locale.getDefault()))) {
				System.out.println("ok----------->"+mac);
				if (connectDev) {
					connectDev = false;
					Message msg = handler.obtainMessage(DeviceFragment.DEVICE_CONNECT, 1, 0, mac);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(DeviceFragment.DEVICE_STATE, 1, 0, mac);
					handler.sendMessage(msg);
				}
			} else {
				// Any payload other than "ok" or "no", in any letter case, is forwarded raw with
				// its mac.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("mac", mac);
				bundle.putByteArray("data", data);
				msg.setData(bundle);
				msg.what = RECEIVE_DATA;
				handler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void searchFinish() {
		// Local connections opened during the search are cleared after the finish is reported.
		handler.sendEmptyMessage(DeviceFragment.DEVICE_FINISH);
		System.out.println("---------------收索完毕---------------");
		iotComm.clearAllLocalConnect();
	}
	
	/**
	 * 传入activity的handler对象
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		// Only one handler is kept, and each call replaces the last, so events go to the most
		// recent screen.
		this.handler = handler;
	}
	
	/**
	 * 断开连接
	 * @param mac
	 */
	public void removeConnectWithMac(String mac) {
		if (iotComm != null) {
			iotComm.removeConnectWithMAC(mac);
		}
	}
	
	/**
	 * 使用线程访问iotComm发送数据
	 * @param mac
	 * @param data
	 */
	public void sendData(String mac, byte[] data) {
		// Commands are queued for the send thread; they are dropped before onResume and after
		// exit.
		if (sendMsgThread != null) {
			DMessage msg = new DMessage(mac, data);
			sendMsgThread.putMsg(msg);
		}
	}
	
	/**
	 * 关闭消息接受线程
	 */
	private void closeReceive() {
		if (sendMsgThread != null) {
			sendMsgThread.setReceive(false);
		}
	}
	
	/**
	 * 
	 *保存对象 
	 * @param ser
	 * @param file
	 * @return
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Written to the app's private files directory, replacing any earlier file with the
			// same name.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 读取对象
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		// A missing file returns null without opening a stream.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	private boolean isExistDataCache(String cacheFile) {
		boolean exist = false;
		File data = getFileStreamPath(cacheFile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	/**
	 * 退出应用时调用
	 */
	public void exit() {
		// Afterwards sendData drops messages until onResume runs again; getIotComm alone creates a
		// link but no send thread.
		iotComm.clearAllConnect();
		closeReceive();
		iotComm = null;
		sendMsgThread = null;
	}
	
	/******************** 发送数据 线程类 ********************/
	
	private class SendMsgThread extends Thread {
		/**
		 * Guarded by this thread's monitor; putMsg and run both hold it.
		 */
		private Queue<DMessage> sendMsgQueue;
		private boolean receive;
		private IOTComm iotComm;
		
		public SendMsgThread(IOTComm iotComm) {
			sendMsgQueue = new LinkedList<DMessage>();
			receive = true;
			this.iotComm = iotComm;
		}
		
		/**
		 * 线程间通讯
		 * @param msg
		 */
		public synchronized void putMsg(DMessage msg) {
			// run holds the monitor except inside wait(), and it waits only once the queue is
			// drained. A notify is therefore needed only when the queue is empty, and calling it
			// before offer is fine because the woken thread resumes only after this method
			// returns.
			if (sendMsgQueue.size() == 0) {
				notify();
			}
			sendMsgQueue.offer(msg);
		}
		
		@Override
		public void run() {
			// Sends happen while the monitor is held, so callers of putMsg block until the current
			// batch is sent.
			synchronized (this) {
				while (receive){
					while (sendMsgQueue.size() > 0) {
						DMessage msg = sendMsgQueue.poll();
						if (iotComm != null) {
							iotComm.sendData(msg.getMac(), msg.getData());
							System.out.println("send cmd--->"+StringUtil.bytesToHexString(msg.getData()));
						}
					}
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public synchronized void setReceive(boolean receive) {
			this.receive = receive;
			// Wakes the waiting loop so it checks receive and, when false, ends run.
			notify();
		}
	}
	
	/**
	 * 设备图标
	 * @param type
	 * @return
	 */
	public static int devTypeIcon(int type) {
		// Types outside 1 to 5 return -1.
		int icon = -1;
		switch (type) {
		case 1:
			icon = R.drawable.dev1;
			break;
		case 2:
			icon = R.drawable.dev2;
			break;
		case 3:
			icon = R.drawable.dev3;
			break;
		case 4:
			icon = R.drawable.dev4;
			break;
		case 5:
			icon = R.drawable.dev5;
			break;
		}
		return icon;
	}
	
	/**
	 * 保存位图
	 * @param fileName
	 * @param bitmap
	 * @return
	 */
	public boolean saveBitmap(String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		boolean isSuccess = false;
		try {
			fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			// JPEG at quality 50; the ImageLoader caches are cleared so the new file is read
			// instead of a cached image.
			isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			ImageLoader.getInstance().clearMemoryCache();// the list reads the new file on its next bind
			ImageLoader.getInstance().clearDiscCache();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
				// The bitmap is recycled here, so the caller must not draw it after saving.
				bitmap.recycle();
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	

	/**
	 * 从/data/data/包名/files/目录下获取 图片
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String fileName) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = openFileInput(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// The decoder rounds the sample size down to a power of two, so 5 acts as 4 and a
			// 400x400 image decodes at 100x100.
			options.inSampleSize = 5;
			bitmap = BitmapFactory.decodeStream(fis,//输入流
						null,//Rect类型的outPadding,用来构造9-patch特殊的图片
						options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	
	/**
	 * 从/data/data/包名/files/目录下获取 图片
	 * @param fileName
	 * @return
	 */
	public static  Bitmap getBitmap(String fileName, Context context) {
		// Same decode as the instance method, using the given context's files directory.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 5;
			bitmap = BitmapFactory.decodeStream(fis,//输入流
						null,//Rect类型的outPadding,用来构造9-patch特殊的图片
						options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public void saveIcons(final List<Icon> list,final Context context,final Handler handler) {
		for (final Icon icon : list) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Each icon downloads on a pool thread, so LOAD_IMG messages arrive in any
					// order; arg1 is the type and arg2 is 1 only when the bytes decoded to a
					// bitmap.
					byte[] byteArray = NetTool.getImageByteArray(icon.getImgPath());
					Message msg;
					if (byteArray != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						if (bitmap != null) {
							WifiControlSimplifiedApplication.saveIconCache(icon.getType()+".jpg", bitmap, context);
						}
						msg = handler.obtainMessage(MoreFragment.LOAD_IMG, icon.getType(), bitmap != null ? 1 : 0);
					} else {
						msg = handler.obtainMessage(MoreFragment.LOAD_IMG, icon.getType(), 0);
					}
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 设备图标保存到文件中
	 * @param cacheName
	 * @param bitmap
	 * @param context
	 */
	public static void saveIconCache(String cacheName, Bitmap bitmap, Context context){
		try {
			// Overwrites the file with the same name at quality 100, then clears both loader
			// caches so the new image shows.
			FileOutputStream fos = context.openFileOutput(cacheName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//100表示质量
			fos.flush();
			fos.close();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置设备类型图片
	 * @param cacheName
	 * @return
	 */
	public static String devTypeIconPath(String cacheName, String filePath) {
		String filePathF = "file://" + filePath + "/";
		return filePathF + cacheName;
	}
	
}
