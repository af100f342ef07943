/*
 * Builds a multipart/form-data POST in memory and parses the reply as JSON. getBody writes one
 * text part per key of the POSTParams JSON, then one part per file with its bytes streamed in,
 * then the closing delimiter. getBodyContentType names the same boundary, so both must use
 * mBoundary. parseNetworkResponse decodes with the reply's charset, and deliverResponse passes the
 * object to the listener, which the constructor also hands to Request as its error listener.
 */
package http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import interfaceaddress.POSTParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST: each parameter as a text part, each file as a file part under its
 * key. The reply is the JSON envelope, handed to the ResponseListener like any other request's.
 * A file that cannot be read fails the request.
 */
public class MultipartJsonRequest extends Request<JSONObject> {
    private static final String CRLF = "\r\n";

    /**
     * A fresh boundary for each request, shared by the content-type header and every delimiter in
     * the body.
     */
    private final String mBoundary = "----MultipartJsonRequest" + System.nanoTime();
    private final POSTParams mParams;
    private final Map<String, File> mFiles;
    private final NetworkRequester.ResponseListener mListener;

    public MultipartJsonRequest(String url, POSTParams params, Map<String, File> files,
                                NetworkRequester.ResponseListener listener) {
        super(Method.POST, url, listener);
        mParams = params;
        mFiles = files;
        mListener = listener;
        // Replies to a multipart upload are not kept in Volley's cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            JSONObject params = mParams.toJSON();
            // Each value is written in its string form, so a JSON null arrives as the text null.
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                write(body, "--" + mBoundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF
                        + params.opt(key) + CRLF);
            }
            for (Map.Entry<String, File> file : mFiles.entrySet()) {
                write(body, "--" + mBoundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                // Files are read each time getBody runs, so their contents at send time are what
                // goes out.
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        body.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }
                write(body, CRLF);
            }
            // The closing delimiter ends in two dashes; with no parameters and no files, the body
            // is this line alone.
            write(body, "--" + mBoundary + "--" + CRLF);
        } catch (IOException e) {
            // Volley's dispatcher reports this to the listener as a failure.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to utf-8 when the Content-Type header names no charset.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A reply that is not valid JSON becomes a ParseError and goes to the error side of
            // the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
