package br.com.lordavan.android.cinequanon.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Otto bus that always delivers on the main thread and tolerates repeated register and
 * unregister calls.
 * <p>
 * Events posted from another thread (such as the GCM service) are handed to the main looper, so
 * subscribers may touch views. Fragments register and unregister at different points of their
 * life cycle, so registering an object twice or unregistering one that is not registered does
 * nothing, where a plain Bus would throw IllegalArgumentException.
 */
public class AndroidBus extends Bus {

	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final Set<Object> registered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	public AndroidBus(ThreadEnforcer enforcer) {
		super(enforcer);
	}

	@Override
	public void register(Object object) {
		if (registered.add(object)) {
			super.register(object);
		}
	}

	@Override
	public void unregister(Object object) {
		if (registered.remove(object)) {
			super.unregister(object);
		}
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					AndroidBus.super.post(event);
				}
			});
		}
	}
}
