/*
 * Sends requests through the gateway SDK's OkHttp client to the host named by App.apiHost. init
 * turns that URL into the SDK's scheme and host before the base class sets itself up. sendRequest
 * logs the method and path, then hands the request on asynchronously, and decodeResponse turns a
 * reply body into UTF-8 text and logs it.
 */
package gateway;

import android.net.Uri;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.prisavan.App;
import com.prisavan.utils.AppLogger;

import java.nio.charset.StandardCharsets;

/**
 * Client of the backend behind the Aliyun API gateway (signed requests over OkHttp, keys from
 * App.initApp), on the host of App.apiHost.
 */
public class ApiClient extends OkHttp3Client {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(HttpClientBuilderParams params) {
        Uri host = Uri.parse(App.apiHost);
        params.setScheme("https".equals(host.getScheme()) ? Scheme.HTTPS : Scheme.HTTP);
        // The port is added only when the URL names one: a URL with port 8443 gives "host:8443",
        // while a URL without a port has getPort() -1 and gives the bare host.
        params.setHost(host.getPort() == -1 ? host.getHost() : host.getHost() + ":" + host.getPort());
        super.init(params);
    }

    public void sendRequest(String tag, ApiRequest request, ApiCallback callback) {
        AppLogger.logDebug(tag, "gateway " + request.getMethod() + " " + request.getPath());
        // Returns at once; the reply or the failure arrives through the callback.
        sendAsyncRequest(request, callback);
    }

    /** The reply body as text. */
    public static String decodeResponse(String tag, ApiResponse response, ApiRequest request) {
        byte[] body = response.getBody();
        // A missing body becomes empty text, so the log line and the returned value are never
        // null.
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        AppLogger.logDebug(tag, request.getPath() + " -> " + response.getCode() + " " + text);
        return text;
    }
}
