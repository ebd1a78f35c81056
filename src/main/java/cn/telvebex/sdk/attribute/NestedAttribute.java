package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为 {@link cn.telvebex.sdk.resource.Resource} 类型，即嵌套内部对象。
 * <p/>
 * 同时规定嵌套对象类型为 {@link cn.telvebex.sdk.resource.Resource} 的子类，详细参见 {@link #getType()} 方法。
 */
public abstract class NestedAttribute extends Attribute {

    private Class<? extends Resource> type;

    /**
     * 规定嵌套对象的类型。
     */
    public NestedAttribute(Class<? extends Resource> type) {
        // Only recorded here; set does not check values against this type.
        this.type = type;
    }

    /**
     * 获得嵌套对象的类型。
     */
    public Class<? extends Resource> getType() {
        return type;
    }

    /**
     * 设值嵌套对象类型数据。
     */
    public abstract void set(Resource resource, Resource value);

    /**
     * 取值嵌套对象类型数据。
     */
    public abstract Resource get(Resource resource);

}
