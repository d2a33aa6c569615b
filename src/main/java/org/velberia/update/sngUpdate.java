/*
 * Drives an in-app APK update: startDownload stores the URL, version and force flag, then runs an
 * AsyncTask whose onPostExecute shows either a confirm dialog or the download dialog directly. The
 * download runs on its own thread, writes a temporary APK under /sdcard/updateapp/ and posts
 * progress, completion or error codes to mHandler, which updates the dialog, checks the signature
 * and launches the installer, or offers a retry. setContext must come before init and init before
 * startDownload, since init reads m_context and creates the task. Every "取消" button ends the
 * process.
 */
package org.velberia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.cocos2dx.plugin.InterfaceLog;

public class sngUpdate extends InterfaceLog{
	/**
	 * Set to this instance by init.
	 */
	public static sngUpdate m_sngUpdate;
	//下载目录
	private static final String m_strSavePath = "/sdcard/updateapp/";
	//保存文件名称
	private static String m_strTmpSaveFileName;
	/**
	 * Both names are rebuilt from the version in showDownloadDialog; the temp file is renamed to
	 * this name only after a full, uncancelled download, so its existence means a finished earlier
	 * download.
	 */
	private static String m_strInstallSaveFileName;

	/**
	 * Must be an Activity, because it is used to show dialogs and to start the installer activity.
	 */
	private Context m_context;

	//服务器版本信息
	private String m_strDownloadUrl;
	private String m_strDownloadVersion;
	private int m_icon;
	//是否强制更新
	private boolean m_bIsForce = false;
	//记录下载进度
	private int m_dwProgressDegree = 0;
	
	//判断更新标志
	private checkUpdateTask m_checkUpdate;
	
	/**
	 * Message codes for mHandler; DOWN_UPDATE is posted once per chunk read.
	 */
	private static final int DOWN_UPDATE = 1;//更新进度
	private static final int DOWN_OVER = 2;//下载完成
	private static final int DOWN_ERROR = 3;//下载失败
	//下载对话框
	private Dialog m_downloadDialog;
	//下载进度条
	private ProgressBar m_progressBar;
	private TextView    m_TextView;
	//停止下载标志
	private boolean m_bInterceptFlag = false;
	private Thread m_downThread;

	//单例方式获取到该类的维一对象
	private static volatile sngUpdate m_singleton = null;   
	/**
	 * Double-checked locking on a volatile field, so concurrent first calls still create only one
	 * instance.
	 */
	public static sngUpdate getSingleton() {   
		if (m_singleton == null) {    
			synchronized (sngUpdate.class) {    
				if (m_singleton == null) {        
					m_singleton = new sngUpdate();    
				}    
			}   
		}   
		return m_singleton;  
	}

	private sngUpdate() {}; //将构造函数设置为private类型，防止通过New的方式产生新的对象

	//结果通知
	private Handler mHandler = new Handler() {
		// new Handler() binds to the looper of the thread that constructs the singleton, so
		// getSingleton must first run on the main thread for these UI updates to be legal.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows m_dwProgressDegree as it is when the message is handled, so several queued
			// messages may all show the latest value.
			case DOWN_UPDATE:
				//更新进度
				m_progressBar.setProgress(m_dwProgressDegree);
				m_TextView.setText("已完成："+m_dwProgressDegree+"%");
				break;
			case DOWN_OVER:
				showNotify();
				installApk();
				break;
			case DOWN_ERROR:
				showDownloadError();
				break;
			default:
				break;
			}
		};
	};

	//异步检测更新
	class checkUpdateTask extends AsyncTask<String,String,String>
	{
		/**
		 * Does no background work; it only lets onPostExecute call showUpdate on the main thread.
		 * An AsyncTask executes at most once, so a second startDownload needs a fresh init.
		 */
		@Override
		protected String doInBackground(String... params) {
			return "";
		};
		@Override
		protected void onPostExecute(String result)
		{
			showUpdate();
			super.onPostExecute(result);
		};

	}
		
	public void setContext(Activity mainActivity){
		m_context = mainActivity;
	}

	public void init(int icon){
		m_sngUpdate = this;
		//设置log功能
		setDebugMode(true);
		setLogTag("sngUpdate");

		m_checkUpdate = new checkUpdateTask();

		m_icon = icon;
	
			// With no network this dialog's only button exits, but init still goes on to set the
			// StrictMode policies.
			if(!isNetworkConnected(m_context)){
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage("未连接到网络，检查更新失败，请连接网络后重试，点击“取消”退出游戏。")
				.setCancelable(false)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						System.exit(0);
					}
				});
				builder.show();
			}
		//Android 4.0以上版本对网络连接有严格限定，直接连接网络会抛出android.os.NetWorkOnMainThreadException的异常
		//需要加如下限制：
		downStrictMode();
	}

	private void downStrictMode(){
		// Keeps at most the first three characters of the release string: "4.4.2" gives 4.4, which
		// is above 2.3, while "2.3.6" gives 2.3, so no policy is set.
		String version = Build.VERSION.RELEASE.substring( 0, Math.min( 3, Build.VERSION.RELEASE.length() ) ).trim(); 
		float fv = Float.valueOf(version);
		//需要加如下限制：
		//如果当前手机版本大于2.3，则执行提权操作
		if(fv > 2.3){
			//提升权限,允许网络访问
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()   // or .detectAll() for all detectable problems
			.penaltyLog()
			.build());
			// penaltyDeath makes any leaked SQLite object kill the process.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		}
	}

	private void showNotify(){
	}

	private void showDownloadDialog(){
		// For version "1.2" this gives /sdcard/updateapp/sngUpdate1.2_tmp.apk and
		// /sdcard/updateapp/sngUpdate1.2.apk.
		m_strTmpSaveFileName = m_strSavePath + "sngUpdate" + m_strDownloadVersion +"_tmp.apk";
		m_strInstallSaveFileName = m_strSavePath + "sngUpdate" + m_strDownloadVersion +".apk";

		//如果下载过就不用再下了
		File save = new File(m_strInstallSaveFileName);
		// A finished earlier download skips straight to install, which still checks the signature.
		if(save.exists())
		{
			mHandler.sendEmptyMessage(DOWN_OVER);
		}else
		{
			//先去掉所有临时文件
			File path = new File(m_strSavePath);
			// listFiles returns null when the directory does not exist yet, hence the check.
			File[] files = path.listFiles();
			if(files != null)
			{
				for (int count = 0; count < files.length; count++) 
					if(files[count].getName().startsWith("sngUpdate") && files[count].getName().endsWith("_tmp.apk")) 
						files[count].delete();
			}

			//构造软件下载对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle("版本" + m_strDownloadVersion + "更新下载中，请稍候。点击“取消”停止下载退出游戏。");
			//给下载对话框增加进度条
			LinearLayout linearLayout = new LinearLayout(m_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(params); 
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// The horizontal style's default maximum of 100 matches the percentage computed by the
			// download thread.
			m_progressBar = new ProgressBar(m_context, null,
					android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams progressbarParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			progressbarParams.setMargins(20, 20, 20, 0);
			linearLayout.addView(m_progressBar, progressbarParams);
			m_TextView = new TextView(m_context); 
			LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		

			m_TextView.setGravity(Gravity.CENTER);
			textviewParams.setMargins(0, 10, 0, 10);
			m_TextView.setText("已完成 0%");
			linearLayout.addView(m_TextView, textviewParams);
			linearLayout.setGravity(Gravity.TOP);
			
			builder.setView(linearLayout);

			//取消更新
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//设置取消状态
					m_bInterceptFlag = true;
					//退出程序
					System.exit(0);
				}
			});

			// Neither touching outside nor the back key closes the dialog, so the cancel button,
			// which sets the stop flag and exits, is the only way out.
			m_downloadDialog = builder.create();
			//点击屏幕其他地方不取消
			m_downloadDialog.setCanceledOnTouchOutside(false);
			//禁用返回键
			m_downloadDialog.setCancelable(false);
			m_downloadDialog.show();

			downloadApk();
		}
	}

	/**
	 * Any orientation other than landscape or portrait is treated as portrait, so only true
	 * landscape returns true.
	 */
	public static boolean isLandscape(Context ctx) {
		Configuration config = ctx.getResources().getConfiguration();
		int orientation = config.orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE
				&& orientation != Configuration.ORIENTATION_PORTRAIT)
			orientation = Configuration.ORIENTATION_PORTRAIT;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	//下载线程
	private Runnable downloadThread = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				URL url = new URL(m_strDownloadUrl);

				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.connect();

				//获取app文件总大小
				int dwFileSize = httpURLConnection.getContentLength();
				//取回应的内容
				is=httpURLConnection.getInputStream();

				File file = new File(m_strSavePath);
				if (!file.exists()) {
					file.mkdir();
				}

				//保存路径
				File apkFile = new File(m_strTmpSaveFileName);
				fos = new FileOutputStream(apkFile);

				int count = 0;
				//缓存
				byte buf[] = new byte[1024];

				//写入到文件中
				do   
				{   
					//读取当前
					int numread = is.read(buf);
					//读取进度
					count += numread;

					//计算进度条位置
					m_dwProgressDegree = (int)(((float)count / dwFileSize) * 100);
					//更新进度
					if(m_dwProgressDegree>=99)
						m_dwProgressDegree = 100;
					
					// Example: after 256000 of 512000 bytes the progress is 50; any value of 99 or
					// more is shown as 100.
					mHandler.sendEmptyMessage(DOWN_UPDATE);

					// read returns -1 at end of stream, so the loop breaks before writing.
					if (numread <= 0) {   
						break;   
					}

					//写入文件
					fos.write(buf,0,numread);   
				} //点击取消就停止下载.
				while (!m_bInterceptFlag);  

				fos.flush();
				fos.close();
				is.close();

				// A cancelled download leaves only the temp file, which the next
				// showDownloadDialog deletes.
				if(!m_bInterceptFlag)
				{
					//修改文件名字
					File tmpFile = new File(m_strTmpSaveFileName);	
					File installFile = new File(m_strInstallSaveFileName);
					tmpFile.renameTo(installFile);
					//下载完成通知安装 
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			}
			catch (MalformedURLException e) {   
				e.printStackTrace();   
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
			catch(IOException e){  
				e.printStackTrace();   
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} 
			catch(Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
			finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
			}
		}
	};

	private void downloadApk(){
		// A new thread is created on each call, so a retry never reuses a finished thread.
		m_downThread = new Thread(downloadThread);
		m_downThread.start();
	}

	private void installApk(){

		// Returns without any message when the installable file is missing.
		File apkfile = new File(m_strInstallSaveFileName);
		LogW(m_strInstallSaveFileName);
		if (!apkfile.exists()) {
			return;
		}
		//只安装与本应用签名相同的安装包，否则删除并提示
		if (!isSignedLikeApp(apkfile)) {
			apkfile.delete();
			showDownloadError();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		m_context.startActivity(i);
	}

	/**
	 * Arrays.equals needs the same number of signatures in the same order; a null archive info,
	 * missing signatures or any exception counts as a mismatch.
	 */
	private boolean isSignedLikeApp(File apkfile) {
		try {
			PackageManager packageManager = m_context.getPackageManager();
			PackageInfo apkInfo = packageManager.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			Signature[] appSignatures = packageManager.getPackageInfo(m_context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return apkInfo != null && apkInfo.signatures != null && Arrays.equals(apkInfo.signatures, appSignatures);
		} catch (Exception e) {
			return false;
		}
	}

	//下载失败：提示，可重试
	private void showDownloadError() {
		if (m_downloadDialog != null) {
			m_downloadDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setMessage("版本" + m_strDownloadVersion + "更新下载失败。点击“重试”重新下载，点击“取消”退出游戏。")
		.setCancelable(false)
		.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Retrying rebuilds the file names, clears temp files and starts a new download
				// thread.
				showDownloadDialog();
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				System.exit(0);
			}
		});
		builder.show();
	}

	//获取当前版本名称
	private String getVersionName() {
		// Falls back to an empty string when the package info cannot be read.
		String versionName;
		try 
		{ 
			// ---get the package info---
			final PackageManager packageManager=m_context.getPackageManager();
			PackageInfo packInfo=packageManager.getPackageInfo(m_context.getPackageName(),0);  
			versionName=packInfo.versionName;  
			LogW("current version is :" + versionName);
		}catch (Exception e){
			LogW("current version is wrong!");
			versionName = "";
		}
		return versionName;
	}

	public static String HttpGet(String url){
		return null;
	}
	
	//开始检测
	public void startDownload(final String strDownloadUrl, final String strDownloadVersion, final boolean bForce){
		// The check only happens when both the URL and the version are non-null; otherwise the
		// call just stores the values.
		m_strDownloadUrl = strDownloadUrl;
		m_strDownloadVersion = strDownloadVersion;
		m_bIsForce = bForce;
		if(m_strDownloadUrl != null && m_strDownloadVersion != null)
			m_checkUpdate.execute("");
	}

	//显示更新图标和处理页面
	public void showUpdate(){
		//如果是强制更新
		if(m_bIsForce){
			showDownloadDialog();
		}else{
			//是否下载
			//构造对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage("发现新版本，由于游戏内容比较丰富，建议在wifi环境下进行下载。点击“确定”下载更新，点击“取消”退出游戏。")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					showDownloadDialog();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					System.exit(0);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * A null context or no active network both count as not connected.
	 */
	public boolean isNetworkConnected(Context context) {
	    if (context != null) {  
	        ConnectivityManager connectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
	        if (networkInfo != null) {  
	            return networkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}  
}
