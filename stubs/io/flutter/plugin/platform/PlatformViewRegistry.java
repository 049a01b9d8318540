// Stand-in for Flutter's engine embedding: a plain host stand-in, no Dart VM and no byte encoding.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** A later factory for the same view type replaces the earlier one. */
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        factories.put(viewType, factory);
        return true;
    }

    /** The factory that the host creates a view of this type through, or null. */
    public PlatformViewFactory getFactory(String viewType) {
        return factories.get(viewType);
    }
}
