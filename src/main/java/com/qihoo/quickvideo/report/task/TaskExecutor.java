package com.qihoo.quickvideo.report.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one worker thread of the report client, so recording, writing and uploading never overlap.
 */
public class TaskExecutor {
	public static final ExecutorService executor	= Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t	= new Thread(r, "QHStatAgent");
			t.setDaemon(true);
			return t;
		}
	});
}
