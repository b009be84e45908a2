// Stand-in for Paper's API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** Runs the tasks on the ticks that {@link #tick()} counts. */
public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable run, long period, long[] next) implements BukkitTask { }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
        Task t = new Task(plugin, run, period, new long[] {now + Math.max(1, delay)});
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /** Stand-in only: one server tick, running the tasks that are due. */
    public void tick() {
        now++;
        for (Task t : List.copyOf(tasks)) {
            if (t.next[0] > now) continue;
            t.next[0] = now + t.period;
            t.run.run();
        }
    }
}
