/*
 * Binds a String property of a Resource to XML through subclass get and set, mapping the text
 * "null" and a null value specially on the way in and out.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为 {@link java.lang.String} 类型。
 */
public abstract class StringAttribute extends PrimitiveAttribute {

    /**
     * 设值 {@link java.lang.String} 类型数据。
     */
    public abstract void set(Resource resource, String value);

    /**
     * 取值 {@link java.lang.String} 类型数据。
     */
    public abstract String get(Resource resource);

    @Override
    public void copy(Resource lhs, Resource rhs) {
        set(lhs, get(rhs));
    }

    /**
     * nextText returns an empty string for an empty element, so an element written from a null
     * value reads back as "".
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlParser)
            throws XmlPullParserException, IOException {
        set(resource, xmlParser.nextText());
    }

    /**
     * The literal text "null" is stored as "", so "null" and "" give the same value.
     */
    @Override
    public void parse(Resource resource, String value) throws XmlPullParserException, IOException {
        set(resource, "null".equals(value) ? "" : value);
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        String value = get(resource);
        // A null value writes no text, leaving the element empty.
        if (value != null) {
            xmlSerializer.text(value);
        }
    }

}
