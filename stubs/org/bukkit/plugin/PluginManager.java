// Stand-in for Paper's API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    /** Stand-in only: the host runs one plug-in. */
    public void unregisterAll() { listeners.clear(); }

    public void callEvent(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            for (Method m : l.getClass().getMethods()) {
                if (!m.isAnnotationPresent(EventHandler.class) || !m.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    m.setAccessible(true);
                    m.invoke(l, event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler aborts the call here, while Bukkit logs it and goes on.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
