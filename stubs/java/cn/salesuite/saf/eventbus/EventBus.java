/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each posted event to the @Subscribe methods, of the registered objects, whose one
 * parameter takes it.
 */
public class EventBus {
	private static EventBus defaultBus;

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final ExecutorService background = Executors.newCachedThreadPool();

	public static synchronized EventBus getDefault() {
		if (defaultBus == null) {
			defaultBus = new EventBus();
		}
		return defaultBus;
	}

	public synchronized void register(Object subscriber) {
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe != null && method.getParameterTypes().length == 1) {
					method.setAccessible(true);
					subscriptions.add(new Subscription(subscriber, method, subscribe.value()));
				}
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).subscriber == subscriber) {
				subscriptions.remove(i);
			}
		}
	}

	public void post(final Object event) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Subscription s : subscriptions) {
				if (s.method.getParameterTypes()[0].isInstance(event)) {
					targets.add(s);
				}
			}
		}
		for (final Subscription s : targets) {
			if (s.mode == ThreadMode.BackgroundThread) {
				background.execute(new Runnable() {
					@Override
					public void run() {
						s.invoke(event);
					}
				});
			} else {
				s.invoke(event);
			}
		}
	}

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final ThreadMode mode;

		Subscription(Object subscriber, Method method, ThreadMode mode) {
			this.subscriber = subscriber;
			this.method = method;
			this.mode = mode;
		}

		void invoke(Object event) {
			try {
				method.invoke(subscriber, event);
			} catch (Exception e) {
				throw new RuntimeException("event " + event + " to " + method, e);
			}
		}
	}
}
