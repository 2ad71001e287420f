package app.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public interface StringCallback {

    void onSuccess(String body, Call call, Response response);

    /**
     * response is null when no answer came.
     */
    void onError(Call call, Response response, Exception e);
}
