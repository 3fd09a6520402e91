// Stand-in for BasicParamsInterceptor (com.jkyeo.basicparamsinterceptor), which no registry serves
// here. Written from the app's callers only: an OkHttp interceptor that appends the given
// parameters to every form-encoded POST body (FormBody, or any body of type
// application/x-www-form-urlencoded). Other requests pass unchanged. A parameter whose value is
// null is left out.
package com.jkyeo.basicparamsinterceptor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class BasicParamsInterceptor implements Interceptor {
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");

    private final Map<String, String> params;

    private BasicParamsInterceptor(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (params.isEmpty() || !"POST".equals(request.method()) || body == null || !isForm(body)) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String encoded = buffer.readUtf8();
        FormBody.Builder extra = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            extra.add(e.getKey(), e.getValue());
        }
        Buffer extraBuffer = new Buffer();
        extra.build().writeTo(extraBuffer);
        String joined = encoded.isEmpty() ? extraBuffer.readUtf8() : encoded + "&" + extraBuffer.readUtf8();
        // The new body keeps the caller's own content type and falls back to a bare form type. The
        // library instead always sends application/x-www-form-urlencoded;charset=UTF-8. A
        // maintainer comparing request headers may see this difference.
        MediaType type = body.contentType() != null ? body.contentType() : FORM;
        Request withParams = request.newBuilder()
                .post(RequestBody.create(type, joined))
                .build();
        return chain.proceed(withParams);
    }

    private static boolean isForm(RequestBody body) {
        if (body instanceof FormBody) {
            return true;
        }
        MediaType type = body.contentType();
        return type != null && "application".equals(type.type())
                && "x-www-form-urlencoded".equals(type.subtype());
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder addParam(String key, String value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }

        public BasicParamsInterceptor build() {
            return new BasicParamsInterceptor(new LinkedHashMap<>(params));
        }
    }
}
