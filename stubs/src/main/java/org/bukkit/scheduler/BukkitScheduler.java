/*
 * Stand-in for Bukkit's scheduler: sync tasks run on the ticking thread when tick() reaches them (a delay of 0
 * means the next tick), async tasks each on a thread of their own, waiting 50 ms a tick.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int ids;

    private class Task implements BukkitTask {
        final int id = ++ids;
        final Runnable runnable;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            next = tick + Math.max(1, delay);
        }

        public int getTaskId() { return id; }
        public boolean isCancelled() { return cancelled; }
        public void cancel() { cancelled = true; }

        void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + id + " generated an exception", t);
            }
        }
    }

    private synchronized BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    /**
     * The plugin is ignored here; Bukkit refuses a null or disabled one.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return runTaskTimerAsynchronously(plugin, task, 0, 0); }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        // Bukkit instead reads a period of 0 as 1 and repeats the task every tick.
        Task task = new Task(runnable, delay, period);
        Thread thread = new Thread(() -> {
            try {
                // Waits in real time, apart from tick(); Bukkit counts async delays and periods in
                // server ticks.
                Thread.sleep(delay * 50);
                do {
                    if (!task.cancelled) task.run();
                    Thread.sleep(period * 50);
                } while (period > 0 && !task.cancelled);
            } catch (InterruptedException ignored) {}
        });
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** One server tick: runs the sync tasks due, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.next <= tick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            t.run();
            synchronized (this) {
                if (t.period > 0) t.next = tick + t.period;
                else tasks.remove(t);
            }
        }
    }
}
