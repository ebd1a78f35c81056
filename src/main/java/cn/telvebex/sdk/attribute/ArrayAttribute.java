package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.util.List;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为数组类型。
 * <p/>
 * 同时规定数组元素类型为 {@link cn.telvebex.sdk.resource.Resource} 的子类，详细参见 {@link #elementType()} 方法。
 */
public abstract class ArrayAttribute extends Attribute {

    /**
     * Set once in the constructor; the setters and getters do not check list elements against it.
     */
    private Class<? extends Resource> elementType;

    /**
     * 规定数组元素的类型。
     */
    public ArrayAttribute(Class<? extends Resource> elementType) {
        this.elementType = elementType;
    }

    /**
     * 获得数组元素的类型。
     */
    public Class<? extends Resource> elementType() {
        return elementType;
    }

    /**
     * 设值数组类型数据。
     */
    public abstract void set(Resource resource, List<?> value);

    /**
     * 取值数组类型数据。
     */
    public abstract List<? extends Resource> get(Resource resource);

}
