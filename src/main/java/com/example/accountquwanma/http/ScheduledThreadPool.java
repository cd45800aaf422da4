package com.example.accountquwanma.http;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holds the app's one scheduled thread pool, made on the first call (at start, by QuWanMaApp).
 */
public class ScheduledThreadPool {
	private static ScheduledExecutorService instance;

	public static synchronized ScheduledExecutorService getInstance() {
		if (instance == null) {
			instance = Executors.newScheduledThreadPool(4);
		}
		return instance;
	}
}
