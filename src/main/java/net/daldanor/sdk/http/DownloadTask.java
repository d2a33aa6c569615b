/*
 * Performs the blocking image download for ImageDownloader.download. It reads url and filePath
 * from the shared downloader and writes the HTTP status back to its statusCode field. The body is
 * streamed to filePath, then the saved file is checked for a known image format and deleted if
 * none is found. Any exception deletes the file and is swallowed, so the caller learns the outcome
 * only through statusCode, which stays 0 if the failure comes before the response code is read.
 */
package net.daldanor.sdk.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.ImageFormatDetector;
import net.daldanor.sdk.file.Logger;

final class DownloadTask implements Runnable {
	private ImageDownloader downloader;

	DownloadTask(ImageDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {

		Logger.debug(downloader.tag, "Start the image download thread "
				+ " url=" + this.downloader.url);
		try {
			URL target = new URL(this.downloader.url);
			HttpURLConnection connection = (HttpURLConnection) target
					.openConnection();
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.connect();
			long filesize = connection.getContentLength();
			// getContentLength returns -1 for an unknown length, so only a declared length above
			// 1048576 bytes is rejected; the catch block deletes the file and statusCode stays 0.
			if (filesize > 1024 * 1024) {
				throw new Exception("File size error");
			}
			// Only 200 saves a file; any other code, e.g. 404, is logged and left in statusCode
			// for download to return.
			this.downloader.statusCode = connection.getResponseCode();
			if (this.downloader.statusCode != HttpURLConnection.HTTP_OK) {
				Logger.debug(downloader.tag, this.downloader.statusCode
						+ ": It failed to download " + " url="
						+ this.downloader.url);
			} else {
				InputStream input = connection.getInputStream();
				FileResponseHandler.writeStreamToFile(this.downloader.filePath,
						input);
				Logger.debug(downloader.tag, "write2SDFromInputStream: "
						+ this.downloader.filePath);
				File imgFile = new File(this.downloader.filePath);
				FileInputStream imgStream = new FileInputStream(imgFile);
				String imgType = ImageFormatDetector.detectImageType(imgStream).type;
				imgStream.close();
				// An unrecognised format is reported as 204 rather than 200, so the caller sees a
				// non-OK status even though the HTTP request itself succeeded.
				if (imgType.equals("UNKNOWN")) {
					this.downloader.statusCode = HttpURLConnection.HTTP_NO_CONTENT;
					FileResponseHandler.deleteFile(this.downloader.filePath);
					input.close();
					throw new Exception("Downloaded image is corrupted");
				}
				input.close();
			}
		} catch (Exception e) {
			try {
				FileResponseHandler.deleteFile(this.downloader.filePath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// Wakes any thread waiting on this task's monitor; ImageDownloader.download itself waits
		// with join, which returns once run ends.
		synchronized (this) {
			Logger.debug(downloader.tag, "Image download thread"
					+ " has been completed");
			notifyAll();
		}
	}
}
