/*
 * Static file helpers for copying an asset out of the APK, copying files, deleting and copying
 * folder trees, and unzipping in place. copyAssetsInternal and unzip advance the shared
 * copiedCount, and unzip also resets it and sets totalCount, which getProgress reads. The ready
 * flag is only stored and returned. Failures are logged rather than thrown, and copyAssets returns
 * nothing, so its failures appear only in the log.
 */
package com.valdenor.apps.livemonstercamera.storage;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
	static private final String tag = FileUtils.class.getSimpleName();
	static private boolean ready = false, failed = false, busy = false;
	/**
	 * totalCount starts at 123 until unzip replaces it with the archive's entry count.
	 */
	static private int copiedCount = 0, totalCount = 123;


	/**
	 * Float division, then truncation: 30 of 120 gives 25. An empty archive gives 0/0, which is
	 * NaN and casts to 0.
	 */
	public static int getProgress() {
		return (int) ((float) copiedCount/totalCount * 100);
	}

	/**
	 * Copy the given asset into the output dir.
	 *
	 * @param inputDirPath
	 * @param outputDirPath
	 */
	public static void copyAssets(AssetManager assetManager, String inputDirPath, String outputDirPath) {
		copyAssetsInternal(assetManager, inputDirPath, outputDirPath, false);
	}

	/**
	 * The target is outputDirPath plus the last name segment of inputDirPath. With skipExisting
	 * false, as copyAssets passes, an existing file is always replaced.
	 */
	private static void copyAssetsInternal(AssetManager assetManager, String inputDirPath, String outputDirPath, boolean skipExisting) {
		File dir1 = new File(outputDirPath);
		if (!dir1.exists()) {
			dir1.mkdirs();
		}


		File dir2 = new File(inputDirPath);
		File outputFile = new File(outputDirPath + "/" + dir2.getName());

		InputStream in = null;
		OutputStream out = null;
		try {
			if (!outputFile.exists() || !skipExisting) {
				if (outputFile.exists()) {
					outputFile.delete();
				}
				in = assetManager.open(inputDirPath);
				out = new FileOutputStream(outputFile);

				byte[] buffer = new byte[16384];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// Closing again in finally is harmless, because closing a closed stream has no
				// effect.
				in.close();
				out.flush();
				out.close();
				copiedCount++;
			} else {
				copiedCount++;
			}
		} catch (Exception e) {
			Log.e(tag, "Exception in copyFileFromAssets() of " + outputFile.toString(), e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}


	/**
	 * Returns false on any exception, such as a missing source or a missing parent folder for
	 * dest.
	 */
	public static boolean copyFile2(File src_input, File dest_output) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src_input);
			out = new FileOutputStream(dest_output);

			byte[] buffer = new byte[16384];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(tag, "Exception in copyFile()", e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

	}

	public static void setReady(boolean _ready) {
		ready = _ready;
	}

	/**
	 * Children are deleted first because File.delete refuses non-empty folders. The result
	 * reflects only the top path, and null or a missing path gives false.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean result = false;
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) //If the path does not exist, the list will be null
				for (File child : fileOrDirectory.listFiles())
					if (child != null)
						deleteRecursive(child);

			result = fileOrDirectory.delete();
		}
		return result;
	}

	/**
	 * dir must end with a separator. Each entry adds one to copiedCount, folders included. A file
	 * entry whose folder was not listed earlier in the archive fails to open, and the method
	 * returns false.
	 */
	public static boolean unzip(String dir, String filename) {
		InputStream is;
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try {
			is = new FileInputStream(dir + filename);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			ZipFile zipFile = new ZipFile(dir + filename);
			totalCount = zipFile.size();
			zipFile.close();
			copiedCount = 0;

			while ((ze = zis.getNextEntry()) != null) {
				String filename2 = ze.getName();

				copiedCount++;

				// Need to create directories if not exists, or it will generate an Exception...
				if (ze.isDirectory()) {
					File dir2 = new File(dir + filename2);
					dir2.mkdirs();
					continue;
				}

				// Reassigned for each entry. The finally block closes only the last one.
				fout = new FileOutputStream(dir + filename2);

				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(fout);
			closeQuietly(zis);
		}

		return true;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(tag, "Exception in close()", e);
			}
		}
	}

	/**
	 * A child folder's files go straight into dest, not into a matching subfolder, so nested trees
	 * end up flat. Returns false if any file copy failed, and true for null arguments.
	 */
	public static boolean copyRecursive(File src, File dest) {
		boolean copied = true;
		if (src != null && dest != null) {
			if (src.isFile()) {
				File output_file = new File(dest.getAbsolutePath() + "/" + src.getName());

				copied = FileUtils.copyFile2(src, output_file);

			} else {
				if (dest != null && !dest.exists()) {
					dest.mkdirs();
				}

				if (src != null && src.listFiles() != null) //If the path does not exist, the list will be null
					for (File child : src.listFiles())
						if (child != null && dest != null)
							copied &= copyRecursive(child, dest);
			}
		}
		return copied;
	}

	public static boolean isReady() {
		return ready;
	}
}
