package cn.telvebex.sdk.callback;

/**
 * 所有回调的基类。
 */
public abstract class BaseCallback {

    /**
     * 调用某一个接口失败后回调此方法。
     *
     * @param info 错误信息
     */
    public abstract void onFailure(String info);

}
