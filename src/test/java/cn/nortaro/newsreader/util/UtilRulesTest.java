/*
 * Checks the helpers the data jobs rely on: age-based cleanup of files and folders with
 * AppUtils.cleanOldFiles, the StringUtils compress and decompress round trip used for QR text,
 * ZipExtractor on nested entries, and longest-match word segmentation from a dictionary file.
 * Files are made under ROOT_DIR/rules.
 */
package cn.nortaro.newsreader.util;

import static org.junit.Assert.*;

import cn.nortaro.newsreader.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file, text and dictionary rules the data jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	/**
	 * Nothing here clears this folder before a test; each test makes the files it checks.
	 */
	private final File dir = new File(AppConfig.ROOT_DIR + "/rules");

	/**
	 * Writes a file whose content is its own name, with parent folders, then backdates its
	 * modified time by ageDays.
	 */
	private File file(String name, int ageDays) {
		File f = new File(dir, name);
		AppUtils.writeTextFile(f.getPath(), name);
		f.setLastModified(System.currentTimeMillis() - ageDays * 86400000L);
		return f;
	}

	@Test
	public void cleanOldFilesKeepsWhatIsNewerThanTheCutOff() {
		File old = file("old.txt", 8), recent = file("recent.txt", 6);
		File oldInFolder = file("a/old.txt", 8), recentInFolder = file("b/recent.txt", 6);
		// Folder a is backdated too, so with only old content it is removed as a whole, while b
		// stays because it holds a recent file.
		new File(dir, "a").setLastModified(0);

		// A 7-day cut-off: the 8-day files go and the 6-day ones stay.
		AppUtils.cleanOldFiles(dir, 7);
		assertFalse(old.exists());
		assertFalse(oldInFolder.getParentFile().exists());
		assertTrue(recent.exists());
		assertTrue(recentInFolder.exists());

		// A cut-off of 0 removes everything inside but keeps dir itself.
		AppUtils.cleanOldFiles(dir, 0);
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void compressedQrTextDecompressesToTheSameJson() throws Exception {
		String json = new JSONObject().put("Type", "FEED").put("Description", "新闻 feed").put("Json", "{\"Url\":\"http://127.0.0.1/rss\"}").toString();
		String compressed = StringUtils.compress(json);
		// Only Base64 characters, so the result can be carried as plain QR text.
		assertTrue(compressed.matches("[A-Za-z0-9+/=]+"));
		JSONObject scanned = new JSONObject(StringUtils.decompress(compressed));
		assertEquals("新闻 feed", scanned.getString("Description"));
		assertEquals("http://127.0.0.1/rss", new JSONObject(scanned.getString("Json")).getString("Url"));
	}

	@Test
	public void zipExtractorUnpacksNestedEntries() throws Exception {
		dir.mkdirs();
		File zip = new File(dir, "x.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("sub/Words.idx"));
		out.write("中国\n".getBytes("UTF-8"));
		out.close();

		new ZipExtractor(zip.getPath(), dir.getPath() + "/out/").extract();
		assertEquals("中国\n", AppUtils.readTextFile(dir.getPath() + "/out/sub/Words.idx", true));
	}

	@Test
	public void segmenterTakesTheLongestDictionaryWords() throws Exception {
		// With 中国 and 中国人 both listed, longest match must take 中国人; 用 and 看 are not in the
		// dictionary and come out as single characters.
		AppUtils.writeTextFile(AppConfig.DICTS_DIR + "Words.idx", "中国\n中国人\n人民\n喜欢\n阅读\n阅读器\n新闻\n");
		WordSegmenter.initDictionary(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("中国人", "喜欢", "用", "阅读器", "看", "新闻"),
				new WordSegmenter().segmentForward("中国人喜欢用阅读器看新闻"));
	}
}
