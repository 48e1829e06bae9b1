package com.baijiayun.blive.network;

import com.baijiayun.blive.bean.ResponseModel;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The BLive web API. */
public interface ApiService {
    /** Exchanges room id, user id and signature for the room token and its services. */
    @POST("vrm/api/auth/token/bt")
    Observable<ResponseModel> getTokenBySign(@Body RequestBody body);
}
