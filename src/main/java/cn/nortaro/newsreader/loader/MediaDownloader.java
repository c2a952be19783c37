/*
 * Downloads a url with an HTTP GET into a new temp file under AppConfig.DOWNLOAD_TEMP_DIR and
 * returns the file's path. The client comes from HttpClientFactory and is released on every path,
 * and the body is copied in 1024-byte chunks. A status other than 200 gives null without creating
 * a file.
 */
package cn.nortaro.newsreader.loader;

import cn.nortaro.newsreader.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.HttpClientFactory;

public class MediaDownloader {

    /**
     * Returns the saved file's absolute path, or null when the status is not 200, the request
     * fails or the copy breaks off.
     */
    public static String downloadMedia(String url) {
        HttpClient httpClient = null;
        String filePath = null;
        try {
            httpClient = HttpClientFactory.createClient(null);
            HttpGet getReq = new HttpGet(url);
            HttpResponse response = httpClient.execute(getReq);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();

                InputStream downStream = null;
                OutputStream output = null;
                byte data[] = new byte[1024];

                File tempDir = new File(AppConfig.DOWNLOAD_TEMP_DIR);
                // The result of mkdirs is ignored; if the directory cannot be made, createTempFile
                // throws, and the outer catch leaves filePath null.
                tempDir.mkdirs();
                // Each call gets a unique file name; deleteOnExit removes the file when the VM
                // exits normally.
                File tempFile = File.createTempFile("pattern", ".suffix", tempDir);
                tempFile.deleteOnExit();
                try {
                    downStream = new BufferedInputStream(entity.getContent());
                    output = new FileOutputStream(tempFile);
                    int count;
                    while ((count = downStream.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.logError("Save down stream to temp file for " + url, e);
                    // a truncated copy is no download
                    tempFile.delete();
                    return null;
                } finally {
                    if (downStream != null) {
                        downStream.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }

                // consumeContent releases the entity's resources; an IOException from it is
                // ignored, because the file is already complete at this point.
                if (response.getEntity() != null) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                    }
                }

                filePath = tempFile.getAbsolutePath();
            }
            // abort runs on both the 200 path and the non-200 path to release the connection; the
            // early return and any exception skip it.
            getReq.abort();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("Download Media :" + url, e);
        } finally {
            // releaseClient receives null when createClient itself threw.
            HttpClientFactory.releaseClient(httpClient);
        }

        return filePath;
    }

}
