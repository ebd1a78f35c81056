/*
 * Callback for an HTTP call, getting the body or a failure message.
 */
package cn.telvebex.sdk.callback;

public interface IHttpRsp {

    void onSuccess(Object body);

    void onFailure(String msg);

}
