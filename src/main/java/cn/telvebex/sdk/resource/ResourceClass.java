package cn.telvebex.sdk.resource;

import cn.telvebex.sdk.attribute.Attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one resource class: its name, how to make an instance, and its attributes keyed by
 * lower-case tag or attribute name, as the parser looks them up.
 */
public abstract class ResourceClass {

    private final Class<? extends Resource> type;

    private final String name;

    private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

    /**
     * name is the tag that Resource.getKlass(String) looks up, case included.
     */
    public ResourceClass(Class<? extends Resource> type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Called once for each element the parser reads, so each call must return a new instance.
     */
    public abstract Resource factory();

    public Map<String, Attribute> getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Resource> getType() {
        return type;
    }
}
