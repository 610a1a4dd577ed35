/*
 * Fetches image bytes from a URL and keeps a copy in an app-private folder, naming each file by an
 * id taken from the URL path and its updateTime query parameter. load searches that folder first,
 * deleting old files for the same id, and only opens a connection on a miss, then saves the
 * download as a new file.
 */
package talvorix.apng

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern

class Loader {
    companion object {
        // Returns the APNG bytes, served from the on-disk cache when a file for the same image id and update time exists
        @Throws(IOException::class)
        fun load(context: Context, url: URL): ByteArray {
            val start = System.currentTimeMillis()
            val cacheDir = File(context.filesDir, "apngFiles")
            if (!cacheDir.exists())
                cacheDir.mkdir()

            val path = url.path // extract the image id from url
            val imageId = findImageId(path)
            val updateTime = findUpdateTime(url.toString())
            val cached = cacheDir.listFiles()?.let { list ->
                var cached: File? = null
                for (f in cacheDir.listFiles()) {
                    // Files are named "{id}_{updateTime}". For id 7 and update time 99, "{7}_{99}"
                    // is kept, and "{7}_{12}" is deleted.
                    if (f.name.startsWith("{${imageId}}_")) {
                        // When updateTime is empty, no file is kept and every file for the id is
                        // deleted, so such a URL is downloaded again each time.
                        if (TextUtils.isEmpty(updateTime).not() && f.name.endsWith("_{${updateTime}}")) {
                            cached = f
                            continue
                        }
                        f.delete()
                    }
                }
                cached
            }
            var source: ByteArray?
            if (cached != null) {
                source = cached.readBytes()
            } else {
                val connection = url.openConnection()
                connection.connect()
                val inputStream = BufferedInputStream(connection.getInputStream())
                source = inputStream.readBytes()
                inputStream.close()
                val f = File(cacheDir, "{${imageId}}_{${if (TextUtils.isEmpty(updateTime)) "" else updateTime}}")
                // createNewFile returns false if the file already exists, and then the bytes are
                // not written.
                if (f.createNewFile()) f.writeBytes(source)
            }

            // Integer division logs the size in whole kilobytes and the elapsed time in whole
            // seconds.
            Log.d(
                "jdoe42",
                "loaded APNG ${imageId}_$updateTime: ${source.size / 1024} - ${(System.currentTimeMillis() - start) / 1000}s"
            )

            return source

        }

        fun findImageId(urlPath: String): String {
            // The lazy group stops at the next '&', and the last match wins. For "a&img_id=5&b"
            // the result is "5", and with no match the result is "".
            val m = Pattern.compile("&img_id=(.*?)&").matcher(urlPath)
            var result = ""
            while (m.find()) {
                result = m.group(1)
            }
            return result
        }

        fun findUpdateTime(urlPath: String): String {
            // Returns an empty string when the URL has no updateTime parameter, so callers
            // only ever see an empty value, never null.
            return Uri.parse(urlPath).getQueryParameter("updateTime") ?: ""
        }
    }
}
