package cn.telvebex.sdk.callback;

/**
 * 通用回调子类，在 {@link cn.telvebex.sdk.callback.BaseCallback} 的基础上增加成功回调。
 */
public abstract class SimpleCallback extends BaseCallback {

    /**
     * 调用成功后回调此方法。
     *
     * @param data 返回的数据
     */
    public abstract void onSuccess(String data);

}
