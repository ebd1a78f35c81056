/*
 * Binds a boolean property of a Resource to XML: subclasses supply get and set, and copy, both
 * parse forms and generate all route values through that pair.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为 boolean 类型。
 */
public abstract class BooleanAttribute extends PrimitiveAttribute {

    /**
     * 设值 boolean 类型数据。
     */
    public abstract void set(Resource resource, boolean value);

    /**
     * 取值 boolean 类型数据。
     */
    public abstract boolean get(Resource resource);

    @Override
    public void copy(Resource lhs, Resource rhs) {
        set(lhs, get(rhs));
    }

    /**
     * The parser must sit on the element's start tag, since nextText reads its text and moves to
     * the end tag; Boolean.parseBoolean stores true only for "true" in any case, so "1" or "yes"
     * stores false.
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlParser)
            throws XmlPullParserException, IOException {
        set(resource, Boolean.parseBoolean(xmlParser.nextText()));
    }

    @Override
    public void parse(Resource resource, String value) throws XmlPullParserException, IOException {
        set(resource, Boolean.parseBoolean(value));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        // Writes text only; the caller opens and closes the element.
        xmlSerializer.text(String.valueOf(get(resource)));
    }

}
