package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.util.HashMap;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为 {@link java.util.HashMap} 类型，且为基本类型。
 * {@link java.util.HashMap} 的 Key 类型固定为 {@link java.lang.String}，Value 类型为 {@link java.lang.Integer} 或者 int 。
 */
public abstract class HashIntAttribute extends Attribute {

    /**
     * 获得 {@link java.util.HashMap} 类型数据。
     */
    public abstract HashMap<String, Integer> get(Resource resource);

    /**
     * 设值 {@link java.util.HashMap} 类型数据。
     */
    public abstract void set(Resource resource, HashMap<String, Integer> value);

}
