// Stand-in for xUtils 2 ViewUtils: sets @ContentView, fills @ViewInject fields and wires @OnClick methods,
// for the handler's class and its own superclasses (framework classes excluded).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		try {
			for (Class<?> type = handler.getClass(); !type.getName().startsWith("android.")
					&& !type.getName().startsWith("java."); type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					if (viewInject != null) {
						field.setAccessible(true);
						field.set(handler, root.findViewById(viewInject.value()));
					}
				}
				for (final Method method : type.getDeclaredMethods()) {
					OnClick onClick = method.getAnnotation(OnClick.class);
					if (onClick == null) {
						continue;
					}
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										method.invoke(handler, v);
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								}
							});
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
