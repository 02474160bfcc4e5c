/*
 * Sends POST requests for the app. send builds one Volley Request whose body is either Volley's
 * own form encoding of params (files null) or a multipart body built by multipartBody (files
 * given). All requests go through one lazily created static queue, and every address, including
 * the static resolve used by other classes, can be redirected to the host in the "server" system
 * property. Responses are decoded with the charset from the headers, UTF-8 if none is given, and
 * handed to the ResponseListener.
 */
package com.syvovan.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.syvovan.network.volley.multipartrequest.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Posts form fields, or multipart/form-data with files, to baseUrl + path through one shared
 * Volley queue. The answer reaches the ResponseListener on the main thread.
 */
public class RequestHelper {
    /**
     * Shared by all instances and created on first use by getQueue.
     */
    private static RequestQueue requestQueue;
    private final String baseUrl;

    public RequestHelper(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Where the JVM system property "server" is set (e.g. http://127.0.0.1:8080), replaces the
     * scheme, host and port of an http(s) address with it; otherwise, and for other addresses
     * such as file://, returns url as it is.
     */
    public static String resolve(String url) {
        String server = System.getProperty("server");
        // An unset or empty property, or a null url, returns the url unchanged.
        if (server == null || server.isEmpty() || url == null) return url;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        // The anchored pattern replaces only the scheme and authority, up to the first /, ? or #;
        // quoteReplacement makes any $ or \ in server count as plain text.
        return url.replaceFirst("^https?://[^/?#]*", Matcher.quoteReplacement(server));
    }

    /**
     * Reads the whole file into memory in 8192-byte chunks until read returns 0 or -1; the stream
     * is closed even when reading throws.
     */
    public static byte[] getFileDataFromPath(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Sends with files null, which selects Volley's default form encoding.
     */
    public void post(Context context, String path, ResponseListener listener, Map<String, String> params) {
        send(context, path, listener, params, null);
    }

    public void postMultipart(Context context, String path, ResponseListener listener, Map<String, String> params, Map<String, DataPart> files) {
        send(context, path, listener, params, files);
    }

    /**
     * Synchronized so that two threads cannot build two queues; the cache directory comes from the
     * application context, so no Activity is kept.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            // Built by hand: Volley.newRequestQueue also links the legacy Apache HTTP client.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    private void send(Context context, String path, final ResponseListener listener, final Map<String, String> params, final Map<String, DataPart> files) {
        // A fresh random boundary for each request, so it is unlikely to appear inside file bytes.
        final String boundary = "----" + UUID.randomUUID();
        // The joined address is resolved too, and failures go straight to
        // listener.onErrorResponse.
        Request<String> request = new Request<String>(Request.Method.POST, resolve(baseUrl + path), listener::onErrorResponse) {
            @Override
            protected Map<String, String> getParams() {
                // Read by Volley's default getBody in form mode; in multipart mode getBody below
                // uses params itself.
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Form mode keeps Volley's default form content type, and multipart mode names the
                // same boundary that multipartBody writes.
                return files == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return files == null ? super.getBody() : multipartBody(boundary, params, files);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Answers without a charset are read as UTF-8 (Persian text).
                Charset charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new String(response.data, charset), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // Volley calls deliverResponse on the main thread, which is where the listener
                // runs.
                listener.onResponse(response);
            }
        };
        // A POST that timed out is not sent again, so an order or a registration is not made twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The first caller's context decides the cache directory; later calls reuse the same
        // queue.
        getQueue(context).add(request);
    }

    /**
     * Writes each field as a boundary line, a Content-Disposition with its name, a blank line and
     * the value. Each file follows as a part with a filename and Content-Type, then a closing
     * boundary. With params {token=abc} and one file image=("a.jpg", bytes, "image/jpeg"), the
     * body is "--B\r\n...name=\"token\"\r\n\r\nabc\r\n--B\r\n...name=\"image\";
     * filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n<bytes>\r\n--B--\r\n".
     */
    private static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, DataPart> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // params may be null here; files is always non-null because send calls this only when
        // files is set.
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + field.getValue() + "\r\n");
            }
        }
        for (Map.Entry<String, DataPart> file : files.entrySet()) {
            DataPart part = file.getValue();
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + part.getFileName() + "\"\r\nContent-Type: " + part.getType() + "\r\n\r\n");
            out.write(part.getContent(), 0, part.getContent().length);
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Text parts are written as UTF-8, so Persian names and values keep their bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
