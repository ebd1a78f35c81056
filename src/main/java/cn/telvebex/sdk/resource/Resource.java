package cn.telvebex.sdk.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every object read from XML. Each concrete class registers its {@link ResourceClass}
 * under the tag name it is read from.
 */
public abstract class Resource {

    private static final Map<String, ResourceClass> sClasses = new HashMap<String, ResourceClass>();

    public static void registerSubclass(ResourceClass klass) {
        // Registering a second class under the same name replaces the first.
        sClasses.put(klass.getName(), klass);
    }

    /**
     * The name must match the registered name exactly.
     */
    public static ResourceClass getKlass(String name) {
        return sClasses.get(name);
    }

    /**
     * Linear scan for the exact class; a subclass does not match. Returns null when nothing is
     * registered for the type.
     */
    public static ResourceClass getKlass(Class<? extends Resource> type) {
        for (ResourceClass klass : sClasses.values()) {
            if (klass.getType() == type) {
                return klass;
            }
        }
        return null;
    }
}
