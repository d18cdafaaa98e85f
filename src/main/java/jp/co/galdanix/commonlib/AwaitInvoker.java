/*
 * Runs a task on a Handler's thread and blocks the caller until the task has finished. A one-count
 * latch is released in a finally block, so even a task that throws wakes the caller.
 */
package jp.co.galdanix.commonlib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/*****************************************************
 * ClassName	: AwaitInvoker
 * Summary		: Handlerのスレッドで処理を実行し、終わるまで待つ
 *****************************************************/
public class AwaitInvoker {
	public void invokeAndWait(Handler handler, final Runnable runnable) {
		// 既にそのスレッドならその場で実行する
		if (handler.getLooper() == Looper.myLooper()) {
			runnable.run();
			return;
		}

		final CountDownLatch latch = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, possibly before the task has run, and the
			// interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
