/*
 * Closes a possibly null Closeable and returns any IOException from close instead of throwing it;
 * it returns null when there was nothing to close or nothing failed.
 */
package cn.nortaro.newsreader.rss;

import java.io.Closeable;
import java.io.IOException;

/** Stream utility functions. */
final class StreamUtils {
	
	 static IOException closeQuietly(Closeable closeable) {
	    IOException rethrown = null;
	    if (closeable != null) {
	      try {
	        closeable.close();
	      } catch (IOException e) {
	        rethrown = e;
	      }
	    }
	    return rethrown;

	  }
}
