// Stand-in for the Bukkit API's BukkitScheduler: runTask queues a task, and the stand-in server runs
// the queue on its main thread once the console line that queued it is done.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public void runTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
	}

	public void runPending() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}
}
