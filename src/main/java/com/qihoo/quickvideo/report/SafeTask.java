package com.qihoo.quickvideo.report;

import com.qihoo.quickvideo.report.util.Logger2;

/**
 * A task for the report executor. Whatever runTask throws is logged and never reaches the
 * executor's thread.
 */
public abstract class SafeTask implements Runnable {

	@Override
	public final void run() {
		try {
			runTask();
		} catch( Throwable t ) {
			Logger2.error("SafeTask", "", t);
		}
	}

	public abstract void runTask() throws Throwable;
}
