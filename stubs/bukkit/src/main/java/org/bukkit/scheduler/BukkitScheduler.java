// Stand-in for Bukkit's scheduler: tasks run as the server ticks, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private long now;
    private final List<Task> tasks = new ArrayList<>();

    private static class Task {
        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable; this.next = next; this.period = period;
        }
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { runTaskTimer(plugin, task, delay, -1L); }

    /** A period of -1 runs the task once. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The plugin is ignored and no task is returned, where Bukkit returns a BukkitTask and
        // rejects disabled plugins.
        tasks.add(new Task(task, now + Math.max(1L, delay), period));
    }

    public void tick(long ticks) {
        for (long t = 0; t < ticks; t++) {
            now++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.next > now) continue;
                task.runnable.run();
                if (task.period > 0) task.next += task.period;
                else tasks.remove(task);
            }
        }
    }
}
