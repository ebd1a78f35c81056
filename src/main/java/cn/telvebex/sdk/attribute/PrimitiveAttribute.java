package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为基本类型，基本类型包括：boolean, int, long, {@link java.lang.String} 。
 */
public abstract class PrimitiveAttribute extends Attribute {

    /**
     * 解析并存储序列化对象 Node 标签内的值。
     */
    public abstract void parse(Resource resource, XmlPullParser xmlParser)
            throws XmlPullParserException, IOException;

    /**
     * 解析序列化对象属性的值。
     */
    public abstract void parse(Resource resource, String value)
            throws XmlPullParserException, IOException;

    /**
     * 序列化对象。
     */
    public abstract void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException;

    /**
     * 数据拷贝，第一个参数为目标对象，第二个参数为源对象。
     */
    public abstract void copy(Resource lhs, Resource rhs);

}
