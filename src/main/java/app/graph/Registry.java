package app.graph;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in: no segmentation search is in the tree, so none is rebuilt here.
 * Runs a segmentation search by name: the public static method of that name
 * that takes a GraphLayout and returns a SegmentResult. The search methods
 * are looked up on this class; a name that names none gives null, which the
 * callers take as "no segmentation".
 */
public class Registry {

	public static SegmentResult invokeFactory(String name, GraphLayout layout) {
		try {
			Method method = Registry.class.getMethod(name, new Class[] {GraphLayout.class});
			return (SegmentResult) method.invoke(null, new Object[] {layout});
		} catch (NoSuchMethodException e) {
			return null;
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
