package cn.nortaro.newsreader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry of a zip file into a folder, keeping the entries' paths.
 */
public class ZipExtractor {
	private final String zipPath;
	private final String destDir;

	public ZipExtractor(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	public void extract() throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				// A directory entry only makes the folder; it has no data to copy.
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries can come without their folder entries, so each file's parent folders are
				// made first.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				int read;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((read = zip.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
			}
		} finally {
			zip.close();
		}
	}
}
