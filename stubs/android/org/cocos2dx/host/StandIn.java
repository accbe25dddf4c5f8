/*
 * Stand-in glue, not part of the app: what every service stand-in under stubs/ shares. A stand-in that
 * would talk to its server fails that call when the device has no active network, and runs its
 * callbacks on the main looper, as the real SDKs do.
 */
package org.cocos2dx.host;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class StandIn {
	private StandIn() {
	}

	/** The running application, as the SDKs find it. */
	public static Context context() {
		return ActivityThread.currentApplication();
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The failure a server call meets when the device is offline. */
	public static IOException offline(String service) {
		return new IOException(service + ": no active network");
	}

	/** A Task already completed with the result, or failed with the error when there is one. */
	public static <T> Task<T> task(T result, Exception error) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		if (error != null) {
			source.setException(error);
		} else {
			source.setResult(result);
		}
		return source.getTask();
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
