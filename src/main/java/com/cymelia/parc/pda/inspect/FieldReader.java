package com.cymelia.parc.pda.inspect;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the fields of an object by name through reflection, and prints
 * all the fields of an object.
 */
public class FieldReader {

	/**
	 * Returns the value of the named field of an object (primitive values
	 * come back wrapped), looking in its class and then in its superclasses.
	 */
	public static Object readField(Object target, String name) {
		Field field = findField(target.getClass(), name);
		if (field == null) {
			throw new IllegalArgumentException(target.getClass().getName() + "." + name);
		}
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Prints the class of an object, then one line for each of its
	 * non-static fields with the field's name and value.
	 */
	public static void dump(Object target, PrintWriter writer) {
		if (target == null) {
			writer.println("null");
			return;
		}
		writer.println(target.getClass().getName());
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers())) {
					continue;
				}
				Object value;
				try {
					fields[i].setAccessible(true);
					value = fields[i].get(target);
				} catch (Exception e) {
					value = "?";
				}
				writer.println("  " + fields[i].getName() + " = " + value);
			}
		}
	}

	private static Field findField(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
