/*
 * Creates one shared OkHttpClient and, on first use, one Retrofit Api proxy on top of it. Callers
 * post a JSON RequestBody and subscribe to an RxJava Observable that yields a Gson-parsed reply
 * wrapped in Result. getPostJson uses the same client but blocks and returns an org.json object,
 * so it belongs on a worker thread. getJson reads a bundled asset into a string. The client and
 * the Api proxy are the only state kept between calls.
 */
package com.evtavel.online.Util;

import android.content.Context;

import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Data.BoolData;
import com.evtavel.online.Data.BtShopData;
import com.evtavel.online.Data.BtShopListData;
import com.evtavel.online.Data.BtShopMessageListData;
import com.evtavel.online.Data.ForecastUserListData;
import com.evtavel.online.Data.MyIncomeData;
import com.evtavel.online.Data.PredictionData;
import com.evtavel.online.Data.PredictionListData;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.Data.StringData;
import com.evtavel.online.Data.UserInfoData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The backend's calls (Api) through Retrofit, a blocking JSON POST for the callers that run off the
 * main thread, and the text of an asset file. Every address is built on the base_url setting.
 */
public class JsonUtil {

    /**
     * Each method POSTs its body to its relative path under the base address. Replies are wrapped
     * in Result, so HTTP and network failures reach the subscriber's onNext as a Result carrying
     * the response or the error, not through onError. Callers must therefore check
     * result.response() before using body().
     */
    public interface Api {
        @POST("Api/UserReg")
        Observable<Result<RegisterAndLoginData>> UserReg(@Body RequestBody body);

        @POST("Api/UserLogin")
        Observable<Result<RegisterAndLoginData>> UserLogin(@Body RequestBody body);

        @POST("Api/CheckTelephone")
        Observable<Result<RegisterAndLoginData>> CheckTelephone(@Body RequestBody body);

        @POST("Api/ResetPwd")
        Observable<Result<RegisterAndLoginData>> ResetPwd(@Body RequestBody body);

        @POST("Api/GetUserInfo")
        Observable<Result<RegisterAndLoginData>> GetUserInfo(@Body RequestBody body);

        @POST("Api/UserEdit")
        Observable<Result<RegisterAndLoginData>> UserEdit(@Body RequestBody body);

        @POST("Api/DelUser")
        Observable<Result<RegisterAndLoginData>> DelUser(@Body RequestBody body);

        @POST("Api/GetQQGroup")
        Observable<Result<StringData>> GetQQGroup(@Body RequestBody body);

        @POST("Api/GetDefaultDate")
        Observable<Result<StringData>> GetDefaultDate(@Body RequestBody body);

        @POST("Api/GetAppVersion")
        Observable<Result<StringData>> GetAppVersion(@Body RequestBody body);

        @POST("Api/GetShop")
        Observable<Result<BtShopData>> GetShop(@Body RequestBody body);

        @POST("Api/CreateShop")
        Observable<Result<BoolData>> CreateShop(@Body RequestBody body);

        @POST("Api/ShopEdit")
        Observable<Result<BoolData>> ShopEdit(@Body RequestBody body);

        @POST("Api/ShopMessageEdit")
        Observable<Result<BoolData>> ShopMessageEdit(@Body RequestBody body);

        @POST("Api/EditFocus")
        Observable<Result<BoolData>> EditFocus(@Body RequestBody body);

        @POST("Api/CheckFocus")
        Observable<Result<BoolData>> CheckFocus(@Body RequestBody body);

        @POST("Api/ForecastEdit")
        Observable<Result<BoolData>> ForecastEdit(@Body RequestBody body);

        @POST("Api/GetShopMessageList")
        Observable<Result<BtShopMessageListData>> GetShopMessageList(@Body RequestBody body);

        @POST("Api/GetNoticeList")
        Observable<Result<BtShopMessageListData>> GetNoticeList(@Body RequestBody body);

        @POST("Api/GetFragmentShopMessageList")
        Observable<Result<BtShopListData>> GetFragmentShopMessageList(@Body RequestBody body);

        @POST("Api/GetMyShopFocusList")
        Observable<Result<BtShopListData>> GetMyShopFocusList(@Body RequestBody body);

        @POST("Api/GetMyFocusShopMessageList")
        Observable<Result<BtShopListData>> GetMyFocusShopMessageList(@Body RequestBody body);

        @POST("Api/GetForecastDetail")
        Observable<Result<PredictionData>> GetForecastDetail(@Body RequestBody body);

        @POST("Api/GetForecastList")
        Observable<Result<PredictionListData>> GetForecastList(@Body RequestBody body);

        @POST("Api/SearchStock")
        Observable<Result<PredictionListData>> SearchStock(@Body RequestBody body);

        @POST("Api/GetForecastReportList")
        Observable<Result<ForecastUserListData>> GetForecastReportList(@Body RequestBody body);

        @POST("Api/GetUserDetail")
        Observable<Result<UserInfoData>> GetUserDetail(@Body RequestBody body);

        @POST("Api/GetMyIncome")
        Observable<Result<MyIncomeData>> GetMyIncome(@Body RequestBody body);
    }

    /**
     * Shared by the Retrofit proxy and getPostJson, so both request paths use one connection pool
     * and one dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static Api api;

    /**
     * Synchronized lazy creation, so two threads making the first call together still end up with
     * a single proxy. URLS.Base() is read only once, so later changes to it are not seen. Retrofit
     * rejects a base URL that lacks a trailing "/", and the "Api/..." paths resolve against it.
     */
    public static synchronized Api getRetrofit() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(URLS.Base())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. It decodes UTF-8 only after
     * every byte is gathered, so a multi-byte character split across two chunks still decodes
     * correctly. On any IOException it returns "", so an empty file and a failed read look the
     * same to the caller.
     */
    public String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs the call synchronously with execute. Android throws NetworkOnMainThreadException if
     * this is called on the main thread. The HTTP status is not checked: any body is parsed, and a
     * body that is not JSON throws JSONException. try-with-resources closes the response after the
     * body has been read.
     */
    public JSONObject getPostJson(String url, JSONObject params) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), params.toString()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
