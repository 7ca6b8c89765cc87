/*
 * Sends form-encoded POST requests on a background thread and hands the reply back through a
 * listener. postAsync wraps the blocking post in an AsyncTask on the shared thread pool. post
 * encodes the map, writes it, checks the status and reads the whole body. Any IOException becomes
 * a cancellation, so the listener gets onCancelled instead of onResponse.
 */
package com.lorberix.app.utility;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 异步 HTTP 请求工具类
 */
public class HttpUtility {

    /**
     * Callbacks of postAsync; for a request that ends with a body or an IOException, one of the
     * two runs on the main thread.
     */
    public interface HttpListener {
        void onResponse(String response);

        void onCancelled();
    }

    /**
     * Posts params as a form off the main thread. The listener gets the body on the main thread,
     * or onCancelled() when the request fails. A null value is left out of the form.
     */
    public static void postAsync(final String url, final Map<String, String> params, final HttpListener listener) {
        // THREAD_POOL_EXECUTOR lets several posts run at once instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return post(url, params);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Marking the task cancelled makes AsyncTask call onCancelled() instead of
                    // onPostExecute, so the null returned here never reaches onResponse.
                    cancel(false);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                listener.onResponse(response);
            }

            @Override
            protected void onCancelled() {
                listener.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                // The length check puts '&' only between kept pairs: {a="1", b=null, c="x y"}
                // gives a=1&c=x+y.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status outside 200..299 fails, e.g. 302 / 100 = 3; the IOException lets
            // postAsync report a cancellation.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every thrown path, so the connection is released either way.
            connection.disconnect();
        }
    }
}
