// Replacement of xUtils' ViewUtils for this project: sets an activity's @ContentView layout, puts the
// views named by @ViewInject into fields and sends clicks to @OnClick methods (declared in the class or
// its superclasses, any visibility). Views are looked up in the activity or in the given root view; an
// id the layout lacks is skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, new Finder() {
			public View find(int id) { return activity.findViewById(id); }
		});
	}

	public static void inject(Object handler, final View root) {
		inject(handler, new Finder() {
			public View find(int id) { return root.findViewById(id); }
		});
	}

	private static void inject(final Object handler, Finder finder) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			try {
				for (Field field : c.getDeclaredFields()) {
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					View view = viewInject == null ? null : finder.find(viewInject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(handler, view);
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				View view = onClick == null ? null : finder.find(onClick.value());
				if (view != null) {
					method.setAccessible(true);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (InvocationTargetException e) {
								throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
