package com.solbeza.nms.jetdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the database backup and restore: a backup folder is packed into one zip file,
 * and unpacked again into the folder the service restores from.
 */
public class JetDbUtils {

	/**
	 * Packs every file under dir into zipFile. Entry names are relative to dir with '/' between
	 * folders, so "dir/NmsDB/seg0/c10.dat" is stored as "NmsDB/seg0/c10.dat".
	 */
	public void makeZip(File dir, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addToZip(out, dir, "");
		} finally {
			out.close();
		}
	}

	private void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException("Can't read folder " + dir);
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addToZip(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Unpacks zipFile into dir, creating the folders it needs. An entry that would land outside
	 * dir is refused.
	 */
	public void unzipFile(File zipFile, File dir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			String root = dir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root))
					throw new IOException("Bad entry " + entry.getName() + " in " + zipFile);
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Deletes dir with everything in it. Returns true when it is gone.
	 */
	public boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDir(file);
				else
					file.delete();
			}
		}
		return dir.delete() || !dir.exists();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}
}
