/*
 * Wraps a Retrofit service for a single GET endpoint that looks up a TID, and adds the API key,
 * MAC and user agent headers to every request. Each enqueued call is kept in a list until its
 * ApiRequest callback removes it, so cancel can abort the calls still pending. ApiRequest sends a
 * 2xx response with a body to onResponse. It turns any other response into an HttpException, and
 * it reports transport errors unless the call was cancelled. getExceptionString turns those errors
 * into text for the screen.
 */
package com.http;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.http.result.RFIDResult;
import com.http.status.HttpStatusCode;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.internal.EverythingIsNonNull;

public final class HTTPRfidAPIClient {
    private final static String EMPTY_TID = "000000000000000000000000";
    /**
     * Maps error classes to message builders. The lookup uses the exact runtime class, so a
     * subclass of a listed exception does not match it.
     */
    private final static Dictionary<Class<? extends Throwable>, Function<Throwable, String>> exceptions = new Hashtable<Class<? extends Throwable>, Function<Throwable, String>>() {
        {
            put(ConnectException.class, error -> "Connection is not possible, there is no network");
            put(SocketTimeoutException.class, error -> "The server is not responding");
            put(HttpException.class, error -> HttpStatusCode.getByValue(((HttpException) error).code()).getDescription());
        }
    };
    private final RFIDApi api;

    /**
     * Holds the requests that have been enqueued but whose callback has not yet run. ApiRequest
     * removes each call through calls::remove.
     */
    private final Collection<Call<RFIDResult>> calls;
    /**
     * Once true it stays true: callApi then throws, and cancel and close do nothing.
     */
    private boolean isClosed;

    /**
     * Falls back to the text after the first colon of the message. For example, "failed to
     * connect: timeout" gives "timeout". With no colon, indexOf returns -1, so the whole trimmed
     * message is kept. A null message gives the class's simple name.
     */
    public static String getExceptionString(Throwable throwable) {
        final Function<Throwable, String> f = exceptions.get(throwable.getClass());
        if (f != null) return f.apply(throwable);
        final String msg = throwable.getMessage();
        if (msg == null) return throwable.getClass().getSimpleName();
        return msg.substring(msg.indexOf(':') + 1).trim();
    }


    public HTTPRfidAPIClient(String url, String apiKey, String virtualMac) {
        if (url.lastIndexOf('/') < url.length() - 1) url += '/';
        api = new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient().newBuilder().addInterceptor(chain -> {
                    Request original = chain.request();
                    return chain.proceed(original.newBuilder()
                            .header("User-Agent", "RFIDAndroid")
                            .header("Api-Key", apiKey)
                            .header("MacAddress", virtualMac)
                            .method(original.method(), original.body()).build());
                }).build()).build()
                .create(RFIDApi.class);
        calls = new LinkedList<>();
    }

    private void callApi(ApiCallback callback, Function<RFIDApi, Call<RFIDResult>> callApi) {
        if (isClosed) {
            throw new IllegalStateException("RFID Http API Client is closed");
        }
        Call<RFIDResult> call = callApi.apply(api);
        // The call is recorded before it is enqueued, so a cancel issued while it is in flight can
        // still find it.
        calls.add(call);
        call.enqueue(new ApiRequest(callback, calls::remove));
    }

    public void close() {
        if (isClosed) return;
        // cancel runs before the flag is set, because cancel returns early once the client is
        // closed.
        cancel();
        isClosed = true;
    }

    public void cancel() {
        if (isClosed) return;
        for (Call<RFIDResult> call : calls)
            call.cancel();
        calls.clear();
    }

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Sends the fixed EMPTY_TID through the same request path as rfidRead.
     */
    public void test(ApiCallback callback) {
        rfidRead(EMPTY_TID, callback);
    }

    public void rfidRead(String tid, ApiCallback callback) {
        callApi(callback, api -> api.rfidRead(tid));
    }

    private static final class ApiRequest implements Callback<RFIDResult> {
        private final ApiCallback callback;

        private final Consumer<Call<RFIDResult>> onDequeue;

        @EverythingIsNonNull
        public ApiRequest(ApiCallback callback, Consumer<Call<RFIDResult>> onDequeue) {
            this.callback = callback;
            this.onDequeue = onDequeue;
        }

        @EverythingIsNonNull
        @Override
        public void onResponse(Call<RFIDResult> call, Response<RFIDResult> response) {
            onDequeue.accept(call);
            RFIDResult result = response.body();
            // A 2xx response with a null body is also reported as a failure. It is wrapped in an
            // HttpException like a non-2xx response, which getExceptionString then describes by
            // status code.
            if (result != null && response.isSuccessful()) {
                callback.onResponse(result);
            } else {
                callback.onFailure(new HttpException(response));
            }
        }

        @EverythingIsNonNull
        @Override
        public void onFailure(Call<RFIDResult> call, Throwable error) {
            onDequeue.accept(call);
            // A cancelled call is removed from the list but reported to no one, so the caller gets
            // neither onResponse nor onFailure.
            if (call.isCanceled()) return;
            callback.onFailure(error);
        }
    }

    private interface RFIDApi {
        /**
         * The path is relative to the base URL, which is why the constructor ensures the trailing
         * '/'.
         */
        @GET("GetClientInfo")
        Call<RFIDResult> rfidRead(@Query("tid") String tid);
    }

    public interface ApiCallback {
        void onResponse(RFIDResult result);

        void onFailure(Throwable error);
    }
}
