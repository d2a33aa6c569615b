/*
 * Static helpers copy files and directory trees, create and write files, append text, search,
 * delete and read the first line, and most of them route through exists, makeDirs and createFile.
 * Instances act as transfer callbacks that log status through Logger and can show a
 * ProgressDialog. The only shared instance state is progressDialog: onStart may create it, and
 * dismissProgress cancels it and clears it again, which onFinish relies on. Call onStart before
 * onFinish so each dialog that is shown is later dismissed.
 */
package net.daldanor.sdk.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.http.Header;

public class FileResponseHandler {
	
	/**
	 * Prefix for every Logger call in the callbacks; only the two-argument constructor sets it, so
	 * the no-argument constructor leaves it null.
	 */
	public String tag;
	
	/**
	 * The dialog now on screen, or null; dismissProgress resets it to null so a later onStart can
	 * build a fresh one.
	 */
	public ProgressDialog progressDialog;
	
	public Context context;
	/**
	 * Only onStart reads this flag; when it is false, onStart creates no dialog.
	 */
	public boolean showProgress;
	
	/**
	 * Leaves tag, context and progressDialog null and showProgress false.
	 */
	public FileResponseHandler() {};
	
	public FileResponseHandler(Context context, boolean showProgress) {
		// Uses the runtime class name, so a subclass logs under its own name.
		this.tag = "[ORCA] " + getClass().getName();
		this.progressDialog = null;
		this.context = context;
		this.showProgress = showProgress;
	}
	
	/**
	 * ファイルをコピーするメソッド
	 * @param src コピーするファイルのパス
	 * @param dstPath コピー先のディレクトリ
	 * @param dstName コピー後のファイル名
	 * @return コピーしたファイルのサイズ（コピーしなかった場合は -1）
	 * @throws IOException
	 */
	private static long copyFile(String src, String dstPath, String dstName) throws IOException {
		
		// -1 is returned when the source is missing or the target name is empty; an empty source
		// that is copied returns 0 instead.
		long rtn = -1;
		
		if (FileResponseHandler.exists(src) && !TextUtils.isEmpty(dstName)) {
		
			boolean dstPathExists = FileResponseHandler.exists(dstPath);
			if (!dstPathExists) {
				// The destination directory is created first, because FileOutputStream cannot open
				// a file whose parent does not exist.
				makeDirs(dstPath);
			}
			
			BufferedInputStream bis = new BufferedInputStream( new FileInputStream(src));
	        // Opening the stream without append mode truncates any existing file of the same name.
	        BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( new File(dstPath, dstName) ) );
	        // prepare the counter as zero
	        int size = 0;
	        // copy the file byte by byte
	        while( true ) {
	            // read a byte
	            int r = bis.read();
	            // read gives 0 to 255 for data and -1 only at end, so a 0xFF byte is copied, not
	            // taken as end of file.
	            if( r == -1 )
	                // if byte is EOF, finish reading
	                break;
	            // write a byte
	            bos.write( r );
	            // up the counter
	            size++;
	        }
	        // dispose all the resources after using them.
	        bos.flush();
	        bis.close();
	        bos.flush();
	        bos.close();
			
			// This is the count of bytes written, so a 3-byte source returns 3.
			return size;
			
		}
		
		return rtn;
	}
	
	/**
	 * Same checks as copyFile, but the bytes move through FileChannel.transferTo.
	 */
	private static long copyFileChannel(String src, String dstPath, String dstName) throws IOException {
		
		long rtn = -1;
		
		if (FileResponseHandler.exists(src) && !TextUtils.isEmpty(dstName)) {
		
			boolean dstPathExists = FileResponseHandler.exists(dstPath);
			if (!dstPathExists) {
				makeDirs(dstPath);
			}
			
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = new FileOutputStream(new File(dstPath, dstName)).getChannel();
			
			
			// The source length is taken before the transfer, so this length is the result, not
			// what transferTo reports.
			rtn = inChannel.size();
			
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inChannel.close();
			outChannel.close();
			
		}
		
		return rtn;
	}
	
	/**
	 * 指定したディレクトリ以下のファイルをコピーするメソッド
	 * @param srcDirPath コピーするディレクトリのパス
	 * @param dstDirPath コピー先のディレクトリのパス
	 * @throws IOException
	 */
	private static void copyDirectory(String srcDirPath, String dstDirPath) throws IOException {
		
		// The destination root is created before listing, so an empty source directory still gives
		// an empty copy.
		boolean dstPathExists = FileResponseHandler.exists(dstDirPath);
		if (!dstPathExists) {
			makeDirs(dstDirPath);
		}

		File curDir = new File(srcDirPath);
	    File[] list = curDir.listFiles();
	    
	    for (int i = 0; i < list.length; i++) {
	    	
	    	if (list[i].isFile()) {
	    		
	    		String src = list[i].getAbsolutePath();
	    		String dstName = list[i].getName();
	    		
				if (FileResponseHandler.exists(src) && !TextUtils.isEmpty(dstName)) {
					
					boolean dstPathExists2 = FileResponseHandler.exists(dstDirPath);
					
					if (!dstPathExists2) {
						makeDirs(dstDirPath);
					}

					FileChannel inChannel = new FileInputStream(src).getChannel();
					FileChannel outChannel = new FileOutputStream(new File(dstDirPath, dstName)).getChannel();

					inChannel.transferTo(0, inChannel.size(), outChannel);
					inChannel.close();
					outChannel.close();
					
				}
	    	}
	    	
	    	if (list[i].isDirectory()) {
	    		// 再帰的に
	    		
	    		String newSrcDirStr = srcDirPath + "/" + list[i].getName();
	    		// Paths are joined with "/": for source "a", destination "c" and child "b", the
	    		// call recurses on "a/b" and "c/b", copying depth first.
	    		String newDstDirStr = dstDirPath + "/" + list[i].getName();
	    		
	    		copyDirectory(newSrcDirStr, newDstDirStr);
	    		
	    		
	    	}
	    	
	    }
		
	}
	
	/**
	 * Parent directories are only made when the file is missing and the path names one. For an
	 * existing file, createNewFile does nothing and the same file is returned.
	 */
	public static File createFile(String path) throws IOException {
		
		File file = new File(path);
		// Parents come from the text before the last "/": "logs/app.txt" makes "logs", while
		// "app.txt" makes nothing.
		if (!file.exists() && path.lastIndexOf("/") != -1) {
			// 親ディレクトリを作成
			String dir = path.substring(0, path.lastIndexOf("/"));
			makeDirs(dir);
		}
		
		// createNewFile just returns false when the file already exists; that result is not
		// checked.
		file.createNewFile();
		return file;
	}
	
	/**
	 * Replaces any existing contents, since the output is not opened in append mode; the caller's
	 * input stream is left open.
	 */
	public static File writeStreamToFile(String path, InputStream stream) throws IOException {
		
		File file = createFile(path);

		OutputStream out = new FileOutputStream(file);
		
		byte[] buffer = new byte[4096];

		int count;

		try {
			// Copies in chunks until read returns -1; for example, 10000 bytes may arrive as 4096,
			// 4096 and 1808.
			while ((count = stream.read(buffer)) != -1) {

				out.write(buffer, 0, count);

			}

			out.flush();
		} finally {
			// Closing in finally releases the file even when read or write throws.
			out.close();
		}
		
		return file;
	}
	
	/**
	 * Replaces the file's contents with exactly these bytes, creating parents through createFile.
	 */
	public static File writeBytesToFile(String path, byte[] bytes) throws IOException {
		
		File file = createFile(path);
		OutputStream out = new FileOutputStream(file);

		try {
			out.write(bytes);
			out.flush();
		} finally {
			out.close();
		}
		
		return file;
	}
	
	/**
	 * 指定したディレクトリ以下を再帰的に走査し、空のディレクトリを削除する関数。<br>
	 * 最後に、指定したディレクトリ自体も空であれば削除する。
	 * @param dir 空のディレクトリを削除したいディレクトリ
	 */
	private static void removeEmptyDirs(File dir) {
		
		// An argument that is not a directory is ignored.
		if (dir.isDirectory()) {

			// 下層ディレクトリのファイル一覧を取得
			File[] tmpFileAry = dir.listFiles();

			// 処理中ディレクトリにファイルかフォルダが存在する場合
			if (tmpFileAry != null && tmpFileAry.length > 0) {

				int tmpCount = tmpFileAry.length;
				// ファイル査定するループ
				for (int fi = 0; fi < tmpCount; fi++) {
					// Children are cleaned before they are tested, so for empty a/b/c, c removes
					// itself, then b is found empty and removes itself.
					File tmpFile = tmpFileAry[fi];

					// フォルダの場合
					if (tmpFile.isDirectory()) {
						// 再帰的に処理
						removeEmptyDirs(tmpFile);
					}
					// 空のフォルダの場合、削除
					if (tmpFile.isDirectory()
							&& (tmpFile.listFiles().length <= 0)) {
						// Catches a child that is still present and empty once its own recursive
						// call has run.
						tmpFile.delete();
					}

				}
			}
			// カレントフォルダが空の場合
			if (dir.isDirectory()) {
				// The given directory itself is deleted last if nothing is left under it.
				if (dir.listFiles().length == 0) {
					dir.delete();
				}
			}
		}
	}
	
	/**
	 * テキストファイルに追記する関数
	 * @param path テキストファイルのパス
	 * @param line 書き込む文字列
	 * @param lineSeparator 未使用
	 * @throws Exception
	 */
	public static void appendText(String path, String line, boolean lineSeparator) throws Exception {
		
		File file = createFile(path);
		BufferedWriter bw = null;
		
		try {

			// Append mode with UTF-8; no separator is added, so appending "a" then "b" leaves
			// "ab".
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));

			// 追記書き込み

			bw.write(line);
			
			bw.flush();

		} 
		catch (Exception e) {
			// Any failure, IOException included, is rethrown as a plain Exception with the
			// original as its cause.
			throw new Exception(e);
		} finally {
			try {
				if(bw != null){
					bw.close();	
				}				
			} catch (Exception e) {
				// An exception thrown here from finally replaces any exception already thrown in
				// the try block.
				throw new Exception(e);
			}
		}
		
	}
	
	/**
	 * テキストファイルに検索文字列が含まれているか（空白区切りのトークン単位で検索）
	 * @param searchKey 検索したい文字列
	 * @param path 検索対象ファイルのパス
	 * @return 含まれている場合 true
	 */
	public static boolean fileContains(String searchKey, String path) {
		
		Scanner scanner = null;
		
		try {

			if(FileResponseHandler.exists(path)){
				
				File file = new File(path);
				
				scanner = new Scanner(file);
				
				while(scanner.hasNextLine()) {
					// next returns one whitespace-delimited token, so a key containing a space
					// never matches.
					String line = scanner.next();
					
					if(!TextUtils.isEmpty(line)){
						// Matching is by substring inside a token: key "log" matches the token
						// "catalog".
						if (line.indexOf(searchKey) != -1) {
							 return true;
						}
					}
					
                }
				
			}
			
		} catch (Exception e) {
			// 読み込みに失敗した場合は false を返す
		} finally {
			
			// The scanner is closed here even after an early return of true.
			if(scanner != null){
				scanner.close();
			}
			
		}
		
		// A missing file, a read failure and no match all give false.
		return false;
	}
	
	/**
	 * 指定したパスのファイル(ディレクトリ)を削除する関数
	 * @param filepath 削除したいパス
	 * @return 削除できた場合 true
	 */
	public static boolean deleteFile(String filepath) throws IOException {

		File file = new File(filepath);

		// File.delete removes a file or an empty directory and returns false for a missing path or
		// a non-empty directory.
		return file.delete();
	}
	
	/**
	 * 指定したディレクトリ以下の、名前がパターンに一致するファイル・ディレクトリを再帰的に削除し、
	 * 指定したディレクトリ自体も削除する。ファイルが指定された場合はそのファイルを削除する。
	 * @param filepath 削除したいディレクトリパス
	 * 
	 */
	
	public static void deleteRecursively(String filepath) {
		
		File file = new File(filepath);

		if (file.exists() && file.isDirectory()) {

			if (file.listFiles().length != 0) {

				// Only children accepted by the filter are visited; any others stay, and the
				// directory delete below then returns false.
				File[] tmpFileAry = file.listFiles(new RegexFileFilter("^.*_(h|v|r|i)"));

				int tmpCount = tmpFileAry.length;

				for (int fi = 0; fi < tmpCount; fi++) {

					File tmpFile = tmpFileAry[fi];

					if (tmpFile.isDirectory()) {
						// Accepted subdirectories go through the same steps, their accepted
						// contents first and then themselves.
						deleteRecursively(tmpFile.getAbsolutePath());
					} else {
						tmpFile.delete();
					}
				}
				file.delete();

			} else {
				file.delete();
			}

		} else if (file.exists() && file.isFile()) {
			// A plain file is deleted whatever its name.
			file.delete();
		}
		
	}

	/**
	 * ファイル・ディレクトリ存在チェックメソッド
	 * @param path チェックするパス
	 * @return 存在する場合 true
	 */
	public static boolean exists(String path) {
		File file = new File(path);
		// True for both files and directories.
		return file.exists();
	}

	private static File touchFile(String path) throws IOException {
		File file = new File(path);
		// Unlike createFile this makes no parent directories, so createNewFile throws IOException
		// when the parent is missing.
		file.createNewFile();
		return file;
	}

	private static File makeDirs(String path) {
		File file = new File(path);
		// The mkdirs result is ignored; the File is returned whether or not the directory now
		// exists.
		file.mkdirs();
		return file;
	}

	private static FilenameFilter createFilter(String patternString) {
		return new RegexFileFilter(patternString);
	}
	
	public static Drawable loadDrawable(String imagePath) {

		if (!TextUtils.isEmpty(imagePath)) {

			// createFromPath returns null when the image cannot be decoded, and a null or empty
			// path skips the call.
			return Drawable.createFromPath(imagePath);

		}

		return null;

	}
	
	public static String readFirstLine(String path) {
		
		String line = "";
		FileReader fileReader = null;
	    BufferedReader bufferedReader = null;
		
		try {
			// ファイルを読み込む
			if (FileResponseHandler.exists(path)) {
				fileReader = new FileReader(path);
				bufferedReader = new BufferedReader(fileReader);
			
				// 1行目を読み込む
				line = bufferedReader.readLine();

				bufferedReader.close();
				fileReader.close();

			} else {
				return "";
			}
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
		
		return line;
	}
	
	public static String readLastCsvToken(String path) {
		
		String line = "";
		FileReader fileReader = null;
	    BufferedReader bufferedReader = null;
		
		try {
			// ファイルを読み込む
			if (FileResponseHandler.exists(path)) {
				fileReader = new FileReader(path);
				bufferedReader = new BufferedReader(fileReader);
			
				// 1行目を読み込む
				line = bufferedReader.readLine();
				
				bufferedReader.close();
				fileReader.close();

				line = line.replace(" ", "");
				// Strips ASCII and full-width spaces, so " a, b ,c" becomes "a,b,c".
				line = line.replace("　", "");

				String rtn = "";

				// カンマ区切りの最後の要素を取得
				StringTokenizer tk = new StringTokenizer(line, ",");
				// Keeps only the last token: "a,b,c" gives "c", and because StringTokenizer skips
				// empty tokens, "a,b," gives "b".
				while (tk.hasMoreTokens()) {
					rtn = tk.nextToken();
					
				}

				return rtn;

			} else {
				return "";
			}
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
		
		
	}
	
	private void showLoadingDialog() {
		// Cancelling first keeps at most one dialog open.
		dismissProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Called when the transfer starts
	 */
	public void onStart() {
		Logger.info(tag, "Called [onStart]");
		// Clears any dialog left by an earlier transfer before deciding whether to show a new one.
		dismissProgress();
		
		// ダイアログを使う場合のみ、その準備をしておく
		if (this.showProgress) {
			dismissProgress();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("loading...");
			// Not cancelable, so the back key cannot close it and only dismissProgress does.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	public void onCancel() {
		Logger.debug(tag,"Called [onCancel]");
	}
	
	/**
	 * Called when transfer finishes
	 */
	public void onFinish() {
		Logger.debug(tag,"Called [onFinish]");
		// Cancels the dialog onStart opened, if there is one.
		dismissProgress();
	}

	public void onRetry(int retryNo) {
		Logger.debug(tag,"Called retryNo = " + retryNo);
	}
	
	public void onProgress(int bytesWritten, int totalSize) {
		// Values of 1 or less are skipped, which avoids dividing by zero; 512000 of 1024000 logs
		// 50%, 500.0 kb and 1000.0 kb.
		if (totalSize > 1) {
			Logger.debug(tag, "onProgress complete " + (int) (100.0F * bytesWritten / totalSize) + "% " + "bytesWritten = "
					+ ((float) bytesWritten / 1024) + " kb, totalSize = " + ((float) totalSize / 1024)
					+ "kb");
		}
	}
	
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody == null) {
			// A null body becomes empty so its length logs as 0 and new String still has an array
			// to decode.
			responseBody = new byte[0];
		}
		Logger.debug(tag, "onSuccess statusCode = " + statusCode
				+ ", responseBody length = " + responseBody.length + ", response:\n"
				+ new String(responseBody));
	}
	
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Same null guard as onSuccess, so the length logs as 0.
		if (responseBody == null) {
			responseBody = new byte[0];
		}
		Logger.debug(tag, "onFailure statusCode = " + statusCode
				+ ", responseBody length = " + responseBody.length + ", error message:\n"
				+ (error.getMessage()));
	}
	
	
	
	/**
	 * コンテキストを返す。
	 * @return context Context
	 */
	public Context getContext() {
		return this.context;
	}
	
	public final void dismissProgress() {
		// Does nothing when no dialog is open, so onStart and onFinish can call it without
		// checking.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
