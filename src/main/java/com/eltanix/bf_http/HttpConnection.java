/*
 * Wraps one OkHttp request. The constructor fixes the URL, the setters fill in headers, timeout
 * and body, and execute sends the request and keeps the response for the getters. A transport
 * failure comes back as a PlatformError carrying one of three caller-supplied codes, while null
 * means a response arrived, whatever its status. With a destination file set, execute streams the
 * body there and getResponseData returns an empty array. The getters read the stored response, so
 * they only make sense after execute returned null.
 */
package com.eltanix.bf_http;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

class HttpConnection {

    private RequestBody m_body = null;
    private Response m_response;
    private OkHttpClient m_client = null;
    private Request.Builder m_requestBuilder = null;
    private String m_destination_file;

    public HttpConnection(OkHttpClient client, String path) throws IllegalArgumentException {
        m_client = client;
        m_requestBuilder = new Request.Builder().url(path);
    }

    public void addHeader(String key, String value) {
        m_requestBuilder.addHeader(key, value);
    }

    public void setTimeoutSec(int timeout_sec) {
        // Replaces only this connection's client with a derived copy that uses one value for the
        // connect, write and read timeouts, so it must run before execute to take effect.
        m_client = m_client.newBuilder()
                .connectTimeout(timeout_sec, TimeUnit.SECONDS)
                .writeTimeout(timeout_sec, TimeUnit.SECONDS)
                .readTimeout(timeout_sec, TimeUnit.SECONDS)
                .build();
    }

    public void setBody(byte[] buffer) throws IOException, IllegalAccessError {
        // A null media type means the body sets no Content-Type.
        m_body = RequestBody.create(null, buffer);
    }

    public void setBodyFilePath(String path) {
        m_body = RequestBody.create(null, new File(path));
    }

    public void setResponseBodyFile(String outfile) {
        m_destination_file = outfile;
    }

    public PlatformError execute(String method, String path, int platformErrorInvalidNetworkCode, int platformErrorInvalidDomainServerCode, int platformErrorResultFailedCode) {
        // Only POST gets an empty body substituted; other methods pass whatever m_body holds, null
        // included.
        if (method.equals("POST")) {
            // A POST without a body gets an empty one.
            if (m_body == null) try {
                setBody(new byte[0]);
            } catch (IOException e) {
                return new PlatformError(path, e.toString(), platformErrorResultFailedCode);
            }
        }

        m_requestBuilder.method(method, m_body);

        // Always use the network instead of the cache.
        m_requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

        try {
            m_response = m_client.newCall(m_requestBuilder.build()).execute();
        } catch (IOException e) {
            // Connectivity is checked first, so an unknown host while offline is reported with the
            // network code rather than the domain code.
            if (!Information.isConnectedToNetwork()) {
                return new PlatformError(path, e.toString(), platformErrorInvalidNetworkCode);
            } else if (e instanceof java.net.UnknownHostException) {
                return new PlatformError(path, e.toString(), platformErrorInvalidDomainServerCode);
            }

            return new PlatformError(path, e.toString(), platformErrorResultFailedCode);
        }

        try {
            // This runs for any status code, so an error response body is also written to the
            // file.
            if (m_destination_file != null) {
                WriteResponseToFile();
            }
        } catch (IOException e) {
            return new PlatformError(path, e.toString(), platformErrorResultFailedCode);
        }

        // No error
        return null;
    }

    public byte[] getResponseData() throws IOException {
        // The body was already written to the destination file
        if(m_destination_file != null) {
            return new byte[0];
        }
        // An OkHttp body can be read only once, so a second call fails.
        return m_response.body().bytes();
    }

    public int getResponseCode() {
        return m_response.code();
    }

    public String[] getResponseHeaderNames() {
        Set<String> names = m_response.headers().names();
        if (names != null) {
            return names.toArray(new String[names.size()]);
        } else {
            return null;
        }
    }

    public String[] getResponseHeaderValues(String name) {
        List<String> headers = m_response.headers(name);
        if (headers != null) {
            return headers.toArray(new String[headers.size()]);
        } else {
            return null;
        }
    }

    // Writes the body to a temp file beside the destination, then renames it into place.
    private void WriteResponseToFile() throws IOException {
        File file = new File(m_destination_file);
        // Creating the temp file in the destination's directory keeps the rename on one file
        // system, and a partial download never appears under the final name.
        File tempFile = File.createTempFile(file.getName(), null, file.getParentFile());
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
            try {
                sink.writeAll(m_response.body().source());
            } finally {
                sink.close();
            }

            if(!tempFile.renameTo(file)) {
                throw new IOException(String.format("Could not rename temp file to '%s' after HTTP download", m_destination_file));
            }
        } finally {
            try{
                // After a successful rename the temp name no longer exists, so this only removes a
                // leftover from a failed write or rename.
                tempFile.delete();
            }catch(Exception e){
            }
            m_response.body().close();
        }
    }
}
