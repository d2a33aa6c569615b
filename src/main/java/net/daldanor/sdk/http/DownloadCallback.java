/*
 * Handles the response to one image download request. A non-empty body is written to the target
 * path; an empty body or a failure deletes that path instead. On these outcomes the URL is removed
 * from ImageDownloader.downloadingUrls, the shared static list that startDownload checks, so the
 * same URL can be requested again. onFinish clears the downloader's listener once the request
 * ends.
 */
package net.daldanor.sdk.http;

import android.content.Context;

import java.io.IOException;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;

import org.apache.http.Header;

final class DownloadCallback extends FileResponseHandler {

	private ImageDownloader downloader;

	/** ダウンロードしたファイルを保存するパス */
	private final String path;

	/** ダウンロードするリンク */
	private final String url;

	/**
	 * path and url are fixed for this one request; the downloader is shared, and its listener
	 * field is cleared in onFinish.
	 */
	DownloadCallback(ImageDownloader downloader, final Context context,
			final boolean isDownload, final String path, final String url) {

		super(context, false);

		this.downloader = downloader;

		this.path = path;
		this.url = url;
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		// Clears the shared listener after the superclass finish handling, so a finished download
		// no longer reports to it.
		this.downloader.listener = null;
	}

	@Override
	public final void onSuccess(final int statusCode, final Header[] headers,
			final byte[] binaryData) {
		// A null or zero-length body counts as a failed download: nothing is written and any file
		// at path is deleted.
		if ((binaryData != null) && (binaryData.length > 0)) {
			try {
				FileResponseHandler.writeBytesToFile(this.path, binaryData);
				Logger.debug(downloader.tag, "download success and cllback="
						+ this.downloader.listener);
				ImageDownloader.downloadingUrls.remove(this.url);
				Logger.debug(downloader.tag, "downloadingUrls size="
						+ ImageDownloader.downloadingUrls.size());
			} catch (final IOException e) {
				e.printStackTrace();
				ImageDownloader.downloadingUrls.remove(this.url);
				Logger.debug(downloader.tag, "downloadingUrls size="
						+ ImageDownloader.downloadingUrls.size());
				// A failed write can leave a partial file; deleting it keeps
				// FileResponseHandler.exists in downloadImage from treating it as already
				// downloaded.
				try {
					FileResponseHandler.deleteFile(this.path);
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			ImageDownloader.downloadingUrls.remove(this.url);
			Logger.debug(downloader.tag, "downloadingUrls size="
					+ ImageDownloader.downloadingUrls.size());
			try {
				FileResponseHandler.deleteFile(this.path);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onFailure(final int statusCode, final Header[] headers,
			final byte[] binaryData, final Throwable error) {

		// Superclass failure handling runs first, then the in-progress entry is cleared and the
		// file at path is deleted.
		super.onFailure(statusCode, headers, binaryData, error);
		ImageDownloader.downloadingUrls.remove(this.url);

		try {
			FileResponseHandler.deleteFile(this.path);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
