/*
 * Keeps one instance per class, made by its no-argument constructor on the first request; the
 * class lock makes concurrent first calls create just one.
 */
package cn.evledex.common.singletonfactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例工厂：每个类一个实例，首次使用时创建，所有调用者和线程共享
 */
public final class SingletonFactory {

	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getInstance(Class<T> clazz) {
		Object instance = instances.get(clazz);
		if (instance == null) {
			try {
				// On failure an IllegalStateException is thrown and nothing is stored, so a later
				// call tries again.
				instance = clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			instances.put(clazz, instance);
		}
		return (T) instance;
	}
}
