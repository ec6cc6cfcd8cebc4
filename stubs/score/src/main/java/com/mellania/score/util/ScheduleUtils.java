// Stand-in for the maker's utility library: tasks on Bukkit's scheduler, for the plugin that holds the caller.
package com.mellania.score.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class ScheduleUtils {

	public static void runEvery(long ticks, Runnable task) {
		Bukkit.getScheduler().runTaskTimer(JavaPlugin.getProvidingPlugin(ScheduleUtils.class), task, ticks, ticks);
	}

	public static void runIn(long ticks, Runnable task) {
		Bukkit.getScheduler().runTaskLater(JavaPlugin.getProvidingPlugin(ScheduleUtils.class), task, ticks);
	}
}
