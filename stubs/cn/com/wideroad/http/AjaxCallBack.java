// Stand-in for the wideroad HTTP library's request callback (cn.com.wideroad.http.AjaxCallBack):
// BaseHttp calls onSuccess with the response body, or onFailure, on the main thread.
package cn.com.wideroad.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo HTTP status code, 0 when no response came
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
