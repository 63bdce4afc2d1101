/*
 * Holds a process-wide singleton that creates presenters by reflection and manages their view
 * binding. getPresenter builds a new instance on every call and, on the first request for a class,
 * also stores one instance in a map keyed by that class. bindView and detachPresenter wrap the
 * presenter's attach and detach calls, and getSuperGenericClass finds a presenter class from a
 * superclass's type arguments.
 */
package com.library.base.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class InstanceRegistry {
    private static InstanceRegistry instance = new InstanceRegistry();
    private Map<Class, Object> registry = new HashMap<>();

    private InstanceRegistry() {}

    public static InstanceRegistry getInstance() {
        return instance;
    }

    /**
     * If the class cannot be instantiated (for example, it has no public no-argument constructor
     * or is abstract), the stack trace is printed and null is returned, so callers must handle
     * null.
     */
    public <P extends BasePresenter> P getPresenter(Class clz) {
        if (!registry.containsKey(clz)) {
            register(clz);
        }
        P p = null;
        try {
            p = (P) clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public void register(Class clz) {
        try {
            registry.put(clz, clz.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void detachPresenter(BasePresenter p) {
        p.detachView();
    }

    public void bindView(LoadingView v, BasePresenter p) {
        // Binding the same view again does nothing; binding a different view first detaches the
        // current one.
        if (v != (p).getView2()) {
            if (p.getView2() != null) {
                p.detachView();
            }
            (p).attachView(v);
        }
    }

    /**
     * Reads only the direct superclass: for a class extending Base<A, B>, index 1 gives B. A raw
     * superclass, an out-of-range index or a non-class argument such as a type variable all give
     * BasePresenter.class.
     */
    public static Class getSuperGenericClass(Class clz, int needIndex) {
        if (clz == null) return null;
        Type type = clz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type[] typeArguments = pt.getActualTypeArguments();
            if (needIndex < typeArguments.length && needIndex >= 0) {
                if (!(typeArguments[needIndex] instanceof Class)) return BasePresenter.class;
                return (Class) typeArguments[needIndex];
            }
            return BasePresenter.class;
        }
        return BasePresenter.class;
    }

}
