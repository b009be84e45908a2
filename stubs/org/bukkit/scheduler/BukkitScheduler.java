// Stand-in for Paper's API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(Runnable run, long period, long[] next) { }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /**
     * Returns nothing here, while Bukkit returns the scheduled BukkitTask.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable run, long delay, long period) {
        tasks.add(new Task(run, period, new long[] {now + Math.max(1, delay)}));
    }

    /** The host runs one plug-in. */
    public void cancelTasks(JavaPlugin plugin) { tasks.clear(); }

    /** Stand-in only: one server tick. */
    public void tick() {
        now++;
        for (Task t : List.copyOf(tasks)) {
            if (t.next[0] > now) continue;
            t.next[0] = now + t.period;
            t.run.run();
        }
    }
}
