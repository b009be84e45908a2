// Stand-in for Paper's API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.event.*;

/** Calls the {@link EventHandler} methods of the registered listeners that take the event. */
public class PluginManager {
    private final List<Map.Entry<Listener, Plugin>> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(Map.entry(listener, plugin)); }
    /** Stand-in only: what disabling a plug-in does to its listeners. */
    public void unregister(Plugin plugin) { listeners.removeIf(l -> l.getValue() == plugin); }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Plugin> l : List.copyOf(listeners)) {
            for (Method m : l.getKey().getClass().getMethods()) {
                if (!m.isAnnotationPresent(EventHandler.class) || !m.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    m.invoke(l.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
