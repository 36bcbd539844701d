/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectSystemService;
import cn.salesuite.saf.inject.annotation.InjectView;

import java.lang.reflect.Field;

/**
 * Fills annotated fields: views from a window or a view, extras from the activity's Intent,
 * system services from the context.
 */
public class Injector {

	public static void injectInto(Context context) {
		View root = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
		Bundle extras = context instanceof Activity ? ((Activity) context).getIntent().getExtras() : null;
		inject(context, root, context, extras);
	}

	public static void injectInto(Dialog dialog) {
		inject(dialog, dialog.getWindow().getDecorView(), dialog.getContext(), null);
	}

	public static void injectInto(Object target, View root) {
		inject(target, root, root.getContext(), null);
	}

	private static void inject(Object target, View root, Context context, Bundle extras) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				try {
					field.setAccessible(true);
					InjectView view = field.getAnnotation(InjectView.class);
					if (view != null && root != null) {
						int id = view.id() != 0 ? view.id()
								: context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
						field.set(target, root.findViewById(id));
					}
					InjectExtra extra = field.getAnnotation(InjectExtra.class);
					if (extra != null && extras != null && extras.containsKey(extra.key())) {
						field.set(target, extras.get(extra.key()));
					}
					InjectSystemService service = field.getAnnotation(InjectSystemService.class);
					if (service != null) {
						field.set(target, context.getSystemService(service.value()));
					}
				} catch (IllegalAccessException e) {
					throw new RuntimeException("can't inject " + field, e);
				}
			}
		}
	}
}
