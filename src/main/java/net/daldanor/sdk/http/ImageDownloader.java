/*
 * Downloads images to local files. download stores the URL and target path in instance fields,
 * runs a DownloadTask on a new thread, blocks until it finishes, then returns the status code the
 * task wrote back. Because url, filePath and statusCode are fields shared with the task, one
 * instance must not run two downloads at once. The static downloadingUrls list, created in
 * getInstance, records URLs in progress so startDownload skips duplicates, and DownloadCallback
 * removes entries when a response completes.
 */
package net.daldanor.sdk.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.daldanor.sdk.FloatIconStateCallback;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;

public final class ImageDownloader {

	/** 画像をダウンロードするセンターインスタンス */
	private static ImageDownloader instance;

	/** ログ出力用のタグ */
	final String tag;

	/** 現在ダウンロード中のurlリスト */
	static ArrayList downloadingUrls;

	/** 画像ダウンロードのコールバック */
	FloatIconStateCallback listener;

	/** URL */
	String url;

	/** HTTPステータスコード */
	int statusCode;

	/** ファイルのパス */
	String filePath;

	/**
	 * 再ダウンロード
	 *
	 * @param context
	 * @param url
	 * @param filePath
	 */
	private void startDownload(final Context context, final String url,
			final String filePath) {
		Logger.debug(this.tag, "downloadingUrls size=" + downloadingUrls.size());
		// contains compares with equals, so a URL already in the list is not started again until
		// DownloadCallback removes it.
		if (!downloadingUrls.contains(url)) {
			// ダウンロード中でなければダウンロードを開始する
			Logger.debug(this.tag, "start download,url=" + url);
			downloadingUrls.add(url);
			Logger.debug(this.tag, "downloadingUrls size=" + downloadingUrls.size());
			final FileResponseHandler handler = new DownloadCallback(this,
					context, false, filePath, url);
			if ((handler.getContext() == null)
					|| Tools.isNetworkAvailable(handler.getContext())) {
				Logger.debug(this.tag, "Request url=" + url);
				final RequestParams params = new RequestParams();
				Logger.debug(this.tag, "Request Params=" + params.toString());
			}
		}
	}

	/**
	 * 画像をダウンロードする
	 *
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            ネットから画像ダウンロードするまでのurl
	 * @param filePath
	 *            画像の保存パス
	 * @param listener
	 *            画像ダウンロードのコールバック
	 */
	private void downloadImage(Context context, final String url,
			final String filePath, final FloatIconStateCallback listener) {
		// The listener is set before the existence check and cleared again when the file already
		// exists, so it is kept only while a download is pending.
		this.listener = listener;
		// ファイルが存在するかをチェックする
		if (FileResponseHandler.exists(filePath)) {
			// 既に保存済みの場合はダウンロードしない
			final File file = new File(filePath);
			Logger.debug(this.tag, "exist,path=" + filePath + ", file length="
					+ file.length());
			this.listener = null;
		} else {
			this.startDownload(context, url, filePath);
		}
	}

	/**
	 * ファイルを削除する
	 *
	 * @param filePath
	 */
	private void deleteFile(final String filePath) {
		try {
			FileResponseHandler.deleteFile(filePath);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void sendRequest(String url, RequestParams params,
			FileResponseHandler handler) {
		if ((handler.getContext() == null)
				|| Tools.isNetworkAvailable(handler.getContext())) {
			// log request
			Logger.debug(this.tag, "Request url=" + url);
			final RequestParams requestParams = new RequestParams();
			Logger.debug(this.tag, "Request Params=" + requestParams.toString());
		}
	}

	/**
	 * インスタンスを取得する
	 *
	 * @return インスタンス
	 */
	private static ImageDownloader getInstance() {
		// Creates the singleton and the shared downloadingUrls list on first call; later calls
		// return the same instance and list.
		if (ImageDownloader.instance == null) {
			ImageDownloader.instance = new ImageDownloader();
		}
		if (ImageDownloader.downloadingUrls == null) {
			ImageDownloader.downloadingUrls = new ArrayList();
		}
		return ImageDownloader.instance;
	}

	private DownloadTask createTask() {
		return new DownloadTask(this);
	}

	/**
	 * 画像を別スレッドでダウンロードし、終了を待ってHTTPステータスコードを返す
	 *
	 * @return HTTPステータスコード
	 */
	public int download(String url, String filePath) throws IOException {
		// These fields are the only channel to DownloadTask, which reads url and filePath and
		// writes statusCode.
		this.url = url;
		this.filePath = filePath;
		// Reset so a failure before the response code is read returns 0 rather than the previous
		// call's status.
		this.statusCode = 0;

		DownloadTask runnable = new DownloadTask(this);
		Thread thread = new Thread(runnable);
		thread.start();
		try {
			// Blocks the calling thread until run returns, including the whole network transfer
			// and format check.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag for the caller; the returned status then reflects only
			// what the task had written so far.
			Thread.currentThread().interrupt();
		}
		return this.statusCode;
	}

	public ImageDownloader() {
		// The tag is the simple class name, used for log output here and by DownloadTask and
		// DownloadCallback.
		this.tag = this.getClass().getSimpleName();
	}
}
