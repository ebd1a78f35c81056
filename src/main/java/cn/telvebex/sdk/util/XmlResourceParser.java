/*
 * Builds a tree of Resource objects from XML by walking one shared pull parser. parse finds each
 * top-level element and maps its tag name to a ResourceClass. The element's XML attributes and
 * child tags are then applied through that class's attribute table: a primitive value is read in
 * place, a nested element is parsed recursively, and a list is read element by element. Each
 * recursive method is entered with the parser on its element's start tag. It returns with the
 * parser on the matching end tag, and the caller's loop then advances past it.
 */
package cn.telvebex.sdk.util;

import android.text.TextUtils;

import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.attribute.Attribute;
import cn.telvebex.sdk.attribute.NestedAttribute;
import cn.telvebex.sdk.attribute.PrimitiveAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceParser {

    private static final String TAG = "XmlResourceParser";

    /**
     * The single cursor shared by every method; the position each method leaves it at is what lets
     * the callers' loops resume correctly.
     */
    private XmlPullParser parser;

    public XmlResourceParser(XmlPullParser parser) {
        this.parser = parser;
    }

    /**
     * Returns the resource built from the last top-level element met before END_DOCUMENT, or null
     * if the document has no element.
     */
    public Object parse() throws XmlPullParserException, IOException {
        int token = parser.getEventType();
        Object returnValue = null;

        while (token != XmlPullParser.END_DOCUMENT) {
            switch (token) {
            case XmlPullParser.START_TAG: {
                String className = parser.getName();
                // The class is looked up by the tag name exactly as written, unlike the lowercased
                // names used for attribute lookups below.
                ResourceClass klass = Resource.getKlass(className);
                if (klass == null) {
                    throw new XmlPullParserException("Unknown toplevel class '"
                            + className + "'.");
                } else {
                    // parseOpenedResource leaves the parser on this element's end tag, so the
                    // next() below resumes after it.
                    returnValue = parseOpenedResource(klass);
                }

                // fall thru
            }
            case XmlPullParser.END_TAG:
            case XmlPullParser.START_DOCUMENT:
                // ignore
            default:
                token = parser.next();
            }
        }

        return returnValue;
    }

    private Resource parseResource(ResourceClass resourceClass)
            throws XmlPullParserException, IOException {

        return this.parseOpenedResource(resourceClass);
    }

    /**
     * Creates an instance via the class factory, fills it from the children of the current
     * element, and returns at the end tag whose name matches the opening tag ignoring case.
     */
    private Resource parseOpenedResource(ResourceClass resourceClass)
            throws XmlPullParserException, IOException {
        Resource resource = resourceClass.factory();

        String end = parser.getName();
        end = TextUtils.isEmpty(end) ? end : end.toLowerCase();
        int token = 0;
        // a consumercodelist tag is handled as its own first start tag
        if(end.equalsIgnoreCase("consumercodelist")){
            // Not advancing makes the loop treat this element's own start tag as a child, so its
            // XML attributes, and any class attribute keyed by its own name, are applied to the
            // resource.
            token = XmlPullParser.START_TAG;
        }else{
            token = parser.next();
        }
        
        String tagName = "";
        String attrname = "";
        while (token != XmlPullParser.END_DOCUMENT) {

            switch (token) {
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.START_TAG: {
                tagName = parser.getName();
                tagName = TextUtils.isEmpty(tagName) ? tagName : tagName.toLowerCase();
                // Only attribute lookups with lowercased names can match; each match is handled as
                // a primitive parsed from the attribute's string, and unmatched attributes are
                // ignored.
                if (parser.getAttributeCount() > 0) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrname = parser.getAttributeName(i);
                        attrname = TextUtils.isEmpty(attrname) ? attrname : attrname.toLowerCase();
                        Attribute attribute = resourceClass.getAttributes().get(attrname);
                        if (attribute != null) {
                            ((PrimitiveAttribute) attribute).parse(resource,
                                    parser.getAttributeValue(i));
                            
                        }
                    }

                }

                // The lowercased tag name chooses how the child is read; a tag with no matching
                // attribute is passed over, and its children are then visited by this same loop.
                Attribute attribute = resourceClass.getAttributes().get(tagName);
                if (attribute instanceof PrimitiveAttribute) {
                    PrimitiveAttribute pprop = (PrimitiveAttribute) attribute;
                    pprop.parse(resource, parser);

                } else if (attribute instanceof NestedAttribute) {
                    NestedAttribute nprop = (NestedAttribute) attribute;
                    ResourceClass rc = Resource.getKlass(nprop.getType());
                    if (rc != null) {
                        // The recursive call makes this child tag the end marker and returns on
                        // its end tag, so the next() at the bottom of the loop moves past it.
                        nprop.set(resource, this.parseResource(rc));
                    } else {
                        Util.log(TAG, "unknown " + nprop.getType());
                    }

                } else if (attribute instanceof ArrayAttribute) {
                    ArrayAttribute aprop = (ArrayAttribute) attribute;
                    aprop.set(resource, this.parseArray());

                }
            }
                break;

            case XmlPullParser.END_TAG:
                tagName = parser.getName();
                // End tags with any other name, such as those of skipped children, do not stop the
                // loop.
                if (end.equalsIgnoreCase(tagName)) {
                    return resource;
                }
                break;

            default:
            case XmlPullParser.START_DOCUMENT:
                // ignore
            }
            token = parser.next();
        }

        return resource;
    }

    private ArrayList<Resource> parseArray() throws XmlPullParserException,
            IOException {
        return this.parseOpenedArray();
    }

    private Resource parseArrayItem(ResourceClass resourceClass)
            throws XmlPullParserException, IOException {
        return this.parseOpenedArrayItem(resourceClass);
    }

    /**
     * Same as parseOpenedResource, except the loop starts on the item's own start tag without
     * advancing, so the item's XML attributes are always applied, and unmapped tags are skipped
     * explicitly.
     */
    private Resource parseOpenedArrayItem(ResourceClass resourceClass)
            throws XmlPullParserException, IOException {
        Resource resource = resourceClass.factory();

        String end = parser.getName();
        end = TextUtils.isEmpty(end) ? end : end.toLowerCase();
        // Starting from the current event means the item's own start tag is processed first. For
        // example, in <item a="1"/> the attribute a is read, and the matching END_TAG event then
        // returns the item.
        int token = parser.getEventType();
        String tagName = "";
        String attrname = "";
        while (token != XmlPullParser.END_DOCUMENT) {

            switch (token) {
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.START_TAG: {
                tagName = parser.getName();
                tagName = TextUtils.isEmpty(tagName) ? tagName : tagName.toLowerCase();
                if (parser.getAttributeCount() > 0) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrname = parser.getAttributeName(i);
                        attrname = TextUtils.isEmpty(attrname) ? attrname : attrname.toLowerCase();
                        Attribute attribute = resourceClass.getAttributes().get(attrname);
                        if(attribute != null){
                            ((PrimitiveAttribute) attribute).parse(resource,
                                    parser.getAttributeValue(i));
                        }
                    }
                }
                
                Attribute attribute = resourceClass.getAttributes().get(tagName);
                // An unmapped tag, including the item tag itself in the usual case, only breaks
                // out of the switch, and the loop advances.
                if (attribute == null) break;

                if (attribute instanceof PrimitiveAttribute) {
                    PrimitiveAttribute pprop = (PrimitiveAttribute) attribute;
                    pprop.parse(resource, parser);

                } else if (attribute instanceof NestedAttribute) {
                    NestedAttribute nprop = (NestedAttribute) attribute;
                    ResourceClass rc = Resource.getKlass(nprop.getType());
                    if (rc != null) {
                        nprop.set(resource, this.parseResource(rc));
                    } else {
                        Util.log(TAG, "unknown " + nprop.getType());
                    }

                } else if (attribute instanceof ArrayAttribute) {
                    // the current tag is a list itself; its children are
                    // read as resources until the list's end tag
                    ArrayAttribute aprop = (ArrayAttribute) attribute;
                    aprop.set(resource, this.parseArray());

                } else {
                    Util.log(TAG, "Totally don't know what to do about this attribute");
                    // This extra advance is on top of the next() at the end of the loop, so two
                    // events are consumed for this tag.
                    parser.next();
                }
            }
                break;

            case XmlPullParser.END_TAG:
                tagName = parser.getName();
                if (end.equalsIgnoreCase(tagName)) {
                    return resource;
                }
                break;

            default:
            case XmlPullParser.START_DOCUMENT:
                // ignore
            }
            token = parser.next();
        }

        return resource;
    }

    /**
     * Reads each child element of the current list tag as one resource. For example, with
     * <list><item a="1"/><item a="2"/></list>, end is "list" and each START_TAG item adds one
     * entry. END_TAG list then returns two items. An immediately closed list gives an empty
     * ArrayList.
     */
    private ArrayList<Resource> parseOpenedArray()
            throws XmlPullParserException, IOException {
        ArrayList<Resource> returnValue = new ArrayList<Resource>();
        String end = parser.getName();
        end = TextUtils.isEmpty(end) ? end : end.toLowerCase();
        int token = parser.next();
        while (token != XmlPullParser.END_DOCUMENT) {
            switch (token) {
            case XmlPullParser.START_TAG: {
                // parseResource() returns on the item's end tag, so the next() below reaches the
                // following sibling.
                Resource item = parseResource();
                returnValue.add(item);
                break;
            }
            case XmlPullParser.END_TAG:
                // A non-matching end tag falls through to the TEXT case and is skipped.
                if (end.equalsIgnoreCase(parser.getName())) {
                    return returnValue;
                }
            case XmlPullParser.TEXT:
                break;
            default:
            case XmlPullParser.START_DOCUMENT:
            }
            token = parser.next();
        }

        return returnValue;
    }

    /**
     * The list item's class comes from its raw tag name; an unknown name stops the whole parse
     * with an exception rather than skipping the item.
     */
    private Resource parseResource() throws XmlPullParserException, IOException {
        String className = parser.getName();
        ResourceClass klass = Resource.getKlass(className);
        if (klass == null) {

            throw new XmlPullParserException("Don't know class '" + className
                    + "'.");

        }
        return parseArrayItem(klass);
    }
}
