package cn.nortaro.newsreader.util;

import cn.nortaro.newsreader.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Saves the current logcat buffer into AppConfig.LOGS_DIR.
 */
public class LogWriter {
	private final String name;
	private final String filter;
	private final String format;

	/**
	 * @param name   file name part, e.g. "droidlog" gives logs/log_droidlog_20240101120000.txt
	 * @param filter logcat filter spec such as "*:E"; empty for all
	 * @param format logcat -v output format; empty for the default
	 */
	public LogWriter(String name, String filter, String format) {
		this.name = name;
		this.filter = filter;
		this.format = format;
	}

	public void startWriting() throws IOException {
		List<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-d");
		if (format.length() > 0) {
			command.add("-v");
			command.add(format);
		}
		if (filter.length() > 0) {
			command.add(filter);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		new File(AppConfig.LOGS_DIR).mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		FileOutputStream out = new FileOutputStream(String.format(AppConfig.LOG_FILE_PATTERN, name + "_" + stamp));
		out.write(StreamUtils.readStream(process.getInputStream()));
		out.close();
	}
}
