package us.dalsano.chat.apinew

import android.os.Handler
import android.os.Looper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import us.dalsano.chat.BuildConfig
import us.dalsano.chat.connection.request.TranslateRequest
import us.dalsano.chat.connection.request.TranslateRequestVer2
import us.dalsano.chat.connection.response.TranslateResponse

/**
 * The API server's calls made through Retrofit: like the loader requests, each is a JSON body
 * posted to SERVER_URL whose "api" names the call.
 */
interface Api {
    /**
     * Both calls share one endpoint and one response type, and the body tells them apart.
     */
    @POST("/")
    fun translate(@Body request: TranslateRequest): Single<TranslateResponse>

    @POST("/")
    fun translateVer2(@Body request: TranslateRequestVer2): Single<TranslateResponse>
}

private val service: Api by lazy {
    // Retrofit requires a base URL ending in "/". The service is built once, on first use.
    Retrofit.Builder()
        .baseUrl(BuildConfig.SERVER_URL + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Api::class.java)
}

private val mainThread by lazy {
    // Each task is posted to the main looper's queue.
    val handler = Handler(Looper.getMainLooper())
    Schedulers.from { handler.post(it) }
}

fun getApi(): Api = service

/** Sends on an I/O thread and delivers the result on the main thread. */
fun <T> Single<T>.apiObserveOn(): Single<T> = subscribeOn(Schedulers.io()).observeOn(mainThread)
