/*
 * Binds an int property of a Resource to XML, with subclasses supplying get and set and copy,
 * parse and generate all passing values through them.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 为 {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类，表示一个对象属性为 int 类型。
 */
public abstract class IntegerAttribute extends PrimitiveAttribute {

    /**
     * 设值 int 类型数据。
     */
    public abstract void set(Resource resource, int value);

    /**
     * 取值 int 类型数据。
     */
    public abstract int get(Resource resource);

    /**
     * Reads from rhs, the source, and writes into lhs, the target.
     */
    @Override
    public void copy(Resource lhs, Resource rhs) {
        set(lhs, get(rhs));
    }

    /**
     * Integer.parseInt throws NumberFormatException on empty, padded or out-of-range text such as
     * "2147483648", and then nothing is stored.
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlParser)
            throws XmlPullParserException, IOException {
        set(resource, Integer.parseInt(xmlParser.nextText()));
    }

    @Override
    public void parse(Resource resource, String value) throws XmlPullParserException, IOException {
        set(resource, Integer.parseInt(value));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        // Writes the decimal form, so -5 becomes "-5".
        xmlSerializer.text(String.valueOf(get(resource)));
    }

}
