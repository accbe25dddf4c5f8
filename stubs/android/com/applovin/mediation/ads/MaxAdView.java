/*
 * Stand-in for AppLovin MAX's MaxAdView (the SDK cannot be had here): a banner View that loads from the ad
 * server and, while auto-refresh is on, loads again 30 s after each answer.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
	public static final long REFRESH_MILLIS = 30_000;

	private final String adUnitId;
	private final Map<String, String> extraParameters = new HashMap<>();
	private final Map<String, Object> localExtras = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable refresh = this::loadAd;
	private MaxAdViewAdListener listener;
	private String placement;
	private boolean autoRefresh = true;
	private boolean answered;
	private boolean destroyed;

	public MaxAdView(String adUnitId, Activity activity) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void setListener(MaxAdViewAdListener listener) {
		this.listener = listener;
	}

	public void setExtraParameter(String key, String value) {
		extraParameters.put(key, value);
	}

	public String getExtraParameter(String key) {
		return extraParameters.get(key);
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public void setLocalExtraParameter(String key, Object value) {
		localExtras.put(key, value);
	}

	public void loadAd() {
		handler.removeCallbacks(refresh);
		if (destroyed) {
			return;
		}
		// Unlike MAX, whose banner view shows each ad it loads, this stub adds no child view, so
		// it draws nothing.
		AdServer.load(adUnitId, placement, localExtras, listener, ad -> {
			answered = true;
			if (autoRefresh) {
				handler.postDelayed(refresh, REFRESH_MILLIS);
			}
		});
	}

	public void startAutoRefresh() {
		if (!autoRefresh && answered) {
			handler.postDelayed(refresh, REFRESH_MILLIS);
		}
		autoRefresh = true;
	}

	public void stopAutoRefresh() {
		autoRefresh = false;
		handler.removeCallbacks(refresh);
	}

	/** The banner stops refreshing and loads nothing more. */
	public void destroy() {
		destroyed = true;
		stopAutoRefresh();
	}
}
