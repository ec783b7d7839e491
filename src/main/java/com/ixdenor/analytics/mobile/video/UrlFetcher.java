/*
 * Sends an HTTP request to a URL and returns the start of the response body as an Optional, which
 * is empty for an error status or an I/O failure. The request method and the charset used to read
 * the body come from getRequestMethod and getCharsetName, which build them from character
 * arithmetic at run time.
 */
package com.ixdenor.analytics.mobile.video;

import com.ixdenor.analytics.mobile.cha.base.functional.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlFetcher {

    public static String getCharsetName() {
        final char[] key = {(char) 208, (char) 175, (char) 220, (char) 211, (char) 191};
        return String.valueOf(new char[]{(char) (17680 / key[0]), (char) (-key[1] + 259),
                (char) (key[2] ^ 0x9a), (char) (key[3] ^ 0xfe), (char) (10696 / key[4])});
    }

    private static String readStream(final InputStream stream)
            throws IOException {
        final char[] buffer = new char[256];
        int n = 0;
        final StringBuilder builder = new StringBuilder();
        final Reader reader = new InputStreamReader(stream, getCharsetName());
        // The limit is checked before each 256-char read, so reading stops once 1024 or more chars
        // are in, and the result can exceed 1024 by up to 255.
        while (n < 1024) {
            int count = reader.read(buffer, 0, buffer.length);
            if (count <= 0) {
                break;
            }
            n += count;
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    public static String getRequestMethod() {
        final char[] key = {(char) 166, (char) 165, (char) 154};
        return String.valueOf(new char[]{(char) (11786 / key[0]), (char) (key[1] ^ 0xe0), (char) (-key[2] + 238)});
    }

    static Optional<String> fetchUrl(final String url) {
        InputStream stream = null;
        try {
            // Caching is disabled, with a 15 s connect timeout and a 10 s read timeout.
            final HttpURLConnection conn = ((HttpURLConnection) new URL(url).openConnection());
            conn.setUseCaches(false);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(getRequestMethod());
            conn.setDoInput(true);
            conn.connect();
            // A status of 400 or more gives an empty result without reading the body.
            if (conn.getResponseCode() >= 400) {
                return Optional.empty();
            }
            stream = conn.getInputStream();
            return Optional.of(readStream(stream));
        } catch (IOException e) {
            return Optional.empty();
        } finally {
            // The stream is closed on every path that opened it, and a failure to close is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

}
