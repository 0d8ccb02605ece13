/*
 * Timer task that declares the network idle once total traffic has grown by under 10240 bytes for
 * ten seconds, notifies idleObservers, and then cancels itself.
 */
package com.landevia.app;

import android.net.TrafficStats;

import java.util.TimerTask;

final class IdleCheckTask extends TimerTask {
	public final synchronized void run() {
		// detect idle condition
		long now = System.currentTimeMillis();
		long bytes = (TrafficStats.getTotalRxBytes() + TrafficStats
				.getTotalTxBytes());
		// Example: with lastBytes 50000, a total of 55000 is under 60240 and counts as quiet; at
		// 61000 the baseline and the active time move to now.
		if (bytes < Network.lastBytes + 10240) {
			if (now >= Network.lastActiveTime + 10000) {
					AppInfo.logger.info("network idle");
					Network.idle = true;
					Network.idleObservers.notifyObservers(Network.idle);
					synchronized (Network.idleObservers) {
						if (Network.idleTask != null) {
							Network.idleTask.cancel();
							Network.idleTask = null;
						}
					}
			}
		} else {
			Network.idle = false;
			Network.lastActiveTime = now;
			Network.lastBytes = bytes;
		}
		// Losing connectivity also stops the checks; scheduleIdleCheck starts them again.
		if (!Network.connected) {
			synchronized (Network.idleObservers) {
				if (Network.idleTask != null) {
					Network.idleTask.cancel();
					Network.idleTask = null;
				}
			}
		}
	}
}
