// Stand-in for the platform's property manager (com.sterlingcommerce.woodstock.util.frame); written from how YPM calls it.
package com.sterlingcommerce.woodstock.util.frame;

public class Manager {
	/** The system property "group.name" if set, else the default. */
	public static boolean getBooleanProperty(String group, String name, boolean dflt) {
		String v = System.getProperty(group + "." + name);
		return v == null ? dflt : Boolean.parseBoolean(v.trim());
	}
}
