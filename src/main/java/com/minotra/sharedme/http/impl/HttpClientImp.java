/*
 * Abstract base for one HTTP request against a server URL, built from parameters collected in
 * mParams. Subclasses assign mParams and set urlServer, then an optional urlPath, before sending.
 * sendGetRequest and sendPostRequest first call the creatToken hook, then dispatch through
 * AjaxHttp with the shared ajaxCallBack. That callback sends failures and empty bodies to callBack
 * with fixed messages, and passes a non-empty body to the subclass's success method. The handler
 * from the latest send is kept so stop() can cancel it.
 */
package com.minotra.sharedme.http.impl;

import android.text.TextUtils;

import com.minotra.sharedme.http.HttpCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

import unnamed.AjaxCallback;
import unnamed.AjaxHandler;
import unnamed.AjaxHttp;
import unnamed.AjaxParams;

public abstract class HttpClientImp<M> {

    public HttpCallBack<M> callBack = null;
    public String urlPath;
    public String urlServer;
    /**
     * Starts null, and every addParam or removeParam call is silently ignored until it is
     * assigned.
     */
    public AjaxParams mParams = null;
    public AjaxHttp mHttp = new AjaxHttp();

    /**
     * Replaced on each send, so stop() affects only the most recent request.
     */
    public AjaxHandler<?> handler = null;
    public String logTag;

    /**
     * 向请求添加参数
     */
    public void addParam(String key, String value) {
        if (mParams != null)
            mParams.put(key, value);
    }

    /**
     * add inputstream params
     */
    public void addParam(String key, InputStream stream) {
        if (mParams != null) {
            mParams.put(key, stream, null);
        }
    }

    /**
     * add file params
     */
    public void addParam(String key, File file) {
        if (mParams != null){
        	try {
        		mParams.put(key, file);
			} catch (FileNotFoundException e) {
				// The exception is only printed, so the request goes out without this key.
				e.printStackTrace();
			}
        }
    }
    

    /**
     * 移除已存在的请求参数
     */
    public void removeParam(String key) {
        if (mParams != null) {
        	// Removes the key from both maps, so it does not matter which addParam overload added
        	// it.
        	mParams.stringParams.remove(key);
        	mParams.fileParams.remove(key);
        }
    }

    /**
     * 发送Get请求
     */
    public void sendGetRequest() {
        // Runs before the URL or body is built, so an override can still add a token parameter.
        // The default body is empty.
        creatToken();
        // GET encodes mParams into the query string; POST below passes mParams to post as the
        // body.
        handler = mHttp.sendRequest(mHttp.httpClient, mHttp.httpContext,
                new HttpGet(AjaxHttp.getUrlWithQueryString(urlServer, mParams)), null, ajaxCallBack);
    }

    /**
     * 发送Post请求
     */
    public void sendPostRequest() {
        creatToken();
        handler = mHttp.post(urlServer, mParams, ajaxCallBack);
    }

    public void creatToken() {
    }

    public abstract void creatParams();

    public abstract void success(String json);

    public AjaxCallback<String> ajaxCallBack = new AjaxCallback<String>() {

        @Override
        public void onFailure(Throwable t, String strMsg) {
            if (callBack != null) {
                // The library's strMsg is dropped: the listener always receives this fixed
                // network-error text along with the original throwable.
                String msg = "网络异常，请检查网络连接。";
                callBack.onFailure(t, msg);
                callBack.onFinish();
            }
        }

        @Override
        public void onSuccess(String json) {
            // A null or empty body counts as a failure. On the non-empty path this class does not
            // call callBack.onFinish, so success(json) must handle completion.
            if (TextUtils.isEmpty(json)) {
                if (callBack != null) {
                	Throwable t = new NullPointerException("没有请求到数据");
                	String msg = "没有请求到数据";
                    callBack.onFailure(t, msg);
                    callBack.onFinish();
                }
            } else {
                success(json);
            }
        }
    };

    /**
     * 设置请求的服务器路径(没有请求参数)
     *
     * @param serverPath
     */
    public void setUrlServer(String serverPath) {
        this.urlServer = serverPath;
    }

    /**
     * 在服务器路径后追加请求路径
     *
     * @param urlPath
     */
    public void setUrlPath(String urlPath) {
        if (urlPath != null) {
            // Appends to the current value, so setUrlServer must come first. For example, "/api"
            // then "/list" gives "/api/list", and a second call gives "/api/list/list".
            urlServer = urlServer + urlPath;
        }
    }

    public void setHttpCallBack(HttpCallBack<M> callBack) {
        this.callBack = callBack;
    }

    public void setLogTag(String tag) {
        this.logTag = tag;

    }

    public void stop() {
        if (handler != null) {
            // Only sets the cancel flag on the last handler's token, and does nothing if no
            // request has been sent.
            handler.cancelToken.cancelled = true;
        }
    }

}
