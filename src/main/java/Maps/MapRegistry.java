/*
 * Produces derived maps by calling public static factory methods on a class resolved by name at
 * runtime. The method is chosen by its name and by how many map arguments it takes. Results are
 * cached per parent in the parent's aliasTable under the method name, unless that name has been
 * added to the shared registry list. The resolved classes are held in static fields filled on
 * first use. Whenever a map is loaded or stored in the cache, the size source of its grid is told
 * about it.
 */
package Maps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/** Creates derived maps by reflective lookup of static factory methods, and caches them per parent.
*/

public class MapRegistry extends Ops {

    /**
     * Names listed here bypass the per-parent cache: they are loaded on every request and never
     * stored.
     */
    static final Vector registry = new Vector ();

    /**
     * Resolved by the first load call and reused afterwards. A class that cannot be found surfaces
     * as a NoClassDefFoundError.
     */
    static Class mapClass;
    static Class mapArgClass;

    /** Calls the named one-argument factory method; falls back to a plain new map on failure. */
    static Map loadMap (Map parent, String name)
	{
	    Method m;
	    try {
		if (mapClass == null) {
		    try {mapClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		if (mapArgClass == null) {
		    try {mapArgClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		// getMethod finds only public methods whose parameter types match exactly. Invoking with a
		// null target works only when the method is static.
		m = mapClass.getMethod (name, new Class[] {mapArgClass});
		try {
		    Map map = (Map)m.invoke (null, new Object[] {parent});
		    // The factory's result is relabelled with the method name and gets parent as its
		    // parent.
		    map.label = name;
		    map.addParent (parent);
		    return map;
		} catch (InvocationTargetException e) {
		    // Failures thrown inside the factory, and access errors, are printed, and control
		    // falls through to the plain new map below.
		    e.getTargetException ().printStackTrace ();
		} catch (IllegalAccessException e) {
		    e.printStackTrace ();
		}
	    } catch (NoSuchMethodException e) {
		e.printStackTrace ();
		// A missing method is also logged with its name before the fallback.
		DebugLog.log (decode ("") + name);
	    }
	    // Fallback: a new map built from parent and labelled from name, so a failed lookup still
	    // returns a map rather than null.
	    return newMap (parent, name);
	}

    /** Calls the named two-argument factory method; falls back to a plain new map on failure. */
    static Map loadMapPair (Map par1, Map par2, String name)
	{
	    Method m;
	    try {
		if (mapArgClass == null) {
		    try {mapArgClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		if (mapArgClass == null) {
		    try {mapArgClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		if (mapClass == null) {
		    try {mapClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		// Looks for a factory taking exactly two map arguments. Only par1 becomes the parent of
		// the result.
		m = mapClass.getMethod
		    (name, new Class[] {mapArgClass, mapArgClass});
		try {
		    Map map = (Map)m.invoke (null, new Object[] {par1, par2});
		    map.label = name;
		    map.addParent (par1);
		    return map;
		} catch (InvocationTargetException e) {
		    e.getTargetException ().printStackTrace ();
		} catch (IllegalAccessException e) {
		    e.printStackTrace ();
		}
	    } catch (NoSuchMethodException e) {
		// Unlike loadMap, a missing method here is printed but not logged.
		e.printStackTrace ();
	    }
	    return newMap (par1, name);
	} // end MapRegistry.loadMapPair

    /** Calls the named factory method taking the parent followed by all inputs. */
    static Map loadMapArray
	(Map parent, String name, Map[] inputs) {
	    Method m;
	    try {
		// There is one parameter type per input plus one for the parent, all of the same map
		// argument class. For example, two inputs need a three-parameter factory.
		Class[] args = new Class[inputs.length+1];
		for (int i = 0; i < args.length; i++)
		    {if (mapArgClass == null) {
			try {mapArgClass =
				 Class.forName (decode (""));
			} catch (ClassNotFoundException e)
			    {throw new NoClassDefFoundError (e.getMessage ());
			    }
		    }
			args[i] = mapArgClass;
		    }
		if (mapClass == null) {
		    try {mapClass =
			     Class.forName (decode (""));
		    } catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError (e.getMessage ());
			}
		}
		m = mapClass.getMethod (name, args);
		try {
		    Object[] iArgs = new Object[args.length];
		    // The parent goes first, followed by the inputs in their given order.
		    iArgs[0] = parent;
		    for (int i=0; i<inputs.length; i++) iArgs[i+1] = inputs[i];
		    Map map = (Map)m.invoke (null, iArgs);
		    map.label = name;
		    map.addParent (parent);
		    return map;
		} catch (InvocationTargetException e) {
		    e.getTargetException ().printStackTrace ();
		} catch (IllegalAccessException e) {
		    e.printStackTrace ();
		}
	    } catch (NoSuchMethodException e) {
		e.printStackTrace ();
		DebugLog.log (decode ("") + name);
	    }
	    return newMap (parent, name);
	} // end MapRegistry.loadMapArray

    static Map newMap (Map map, String name)
	{return new Map (map, decode ("") + name);
	}

    /** Names registered here are never cached. */
    public static void registerName (String name) {registry.addElement (name);}

    /**
     * Bypasses the cache entirely: each call invokes the factory again and returns its new result.
     */
    public static Map getOrLoadMap (Map parent, String name)
	{	Map derived = loadMap (parent, name);
                notifyListener (derived);
                return derived;
	}

    /** Returns the cached map of that name, loading and caching it when missing. */
    public static Map getCachedMap (Map map, String name) {
        Map filter;
        // aliasTable is created only when the first entry is stored, so null means nothing is
        // cached yet.
        if (map.aliasTable != null) filter = (Map)map.aliasTable.get (name);
        else filter = null;
        if (filter == null) {
            filter = loadMap (map, name);
            // Registered names are loaded but neither stored nor announced, so a later call loads
            // them again.
            if (registry.indexOf (name) < 0) {
                if (map.aliasTable == null) {
                    map.aliasTable = new Hashtable ();
                }
                map.aliasTable.put (name, filter);
                // The listener is told only on a fresh load; a cache hit returns without notifying
                // it.
                notifyListener (filter);
            }
        }
        return filter;
    } // end MapRegistry.getCachedMap

    public static void putCachedMap (Map parent, Map map, String name) {
        // The first map stored under a name wins. If one exists, the new map is left unlabelled
        // and unparented.
        if ( (parent.aliasTable != null) &&
            (parent.aliasTable.get (name) != null) ) return;
        // For registered names, the map is still labelled and parented but not stored.
        map.addParent (parent);
        map.label = name;
        if (registry.indexOf (name) < 0) {
            if (parent.aliasTable == null)
                parent.aliasTable = new Hashtable ();
            parent.aliasTable.put (name, map);
            notifyListener (map);
        }
    } // end MapRegistry.putCachedMap

    /** This is used for children of a cached map. */
    public static Map getChildMap (Map parent, String name, String theSub) {
        // Loads and caches name first for its effect on the parent's table; the returned map
        // itself is not used.
        getCachedMap (parent, name);
        // Looks up theSub in the parent's own table, not in the table of the map just cached.
        Map hit = (parent.aliasTable == null) ? null : (Map)parent.aliasTable.get (theSub);  // Same table, different name.
        if (hit == null)
            hit = newMap (parent, name + decode ("") + theSub);
        notifyListener (hit);
        return hit;
    }

    /**
     * The cast throws ClassCastException if the cached map is not a LabelledMapSet.
     */
    public static LabelledMapSet getCachedView (Map parent, String name) {
        return (LabelledMapSet)getCachedMap (parent, name);
    }

    /** Clears [map] from cache. */
    public static void removeCachedMap (Map parent, String name) {
        // Only the cache entry is dropped; the removed map keeps its parent and label.
        if (parent.aliasTable != null) parent.aliasTable.remove (name);
    } // end MapRegistry.removeCachedMap

    /** Uses cache at each level of access. */
    public static Map getMapPath (Map map, String[] path) {
        int i;
        // A null or empty path returns the map unchanged, without notifying the listener.
        if (path == null) return map;
        i = path.length;
        if (i == 0) return map;
        // The path is applied from its last element to its first. For {"a","b"}, the map's "b"
        // entry is fetched, then that result's "a" entry.
        for (i = i-1; (i >= 0); i--) {
            map = getCachedMap (map, path[i]);
        }
        notifyListener (map);
        return map;
    } // end MapRegistry.getMapPath

    /** Cached lookup for factory methods that take extra input maps. */
    public static Map getCachedMapArray (Map map, String name, Map[] inputs) {
        Map filter;
        // The cache key is the name alone, so a hit returns the earlier map even if different
        // inputs are passed now.
        if (map.aliasTable != null) filter = (Map)map.aliasTable.get (name);
        else filter = null;
        if (filter == null) {
            filter = loadMapArray (map, name, inputs);
            if (registry.indexOf (name) < 0) {
                if (map.aliasTable == null) {
                    map.aliasTable = new Hashtable ();
                }
                map.aliasTable.put (name, filter);
                notifyListener (filter);
            }
        }
        return filter;
    } // end MapRegistry.getCachedMapArray

    /**
     * This wrapper and the next two differ only in how many inputs they pack; all of them share
     * the name-only cache.
     */
    public static Map loadMapWithInput
	(Map map, String name, Map input)
	{return getCachedMapArray
             (map, name, new Map[] {input});}

    public static Map loadMapWithTwoInputs
	(Map map, String name, Map input, Map i2)
	{return getCachedMapArray
             (map, name, new Map[] {input, i2});}

    public static Map loadMapWithThreeInputs
	(Map map, String name, Map i1, Map i2, Map i3)
	{return getCachedMapArray
             (map, name, new Map[] {i1, i2, i3});}

    public static LabelledMapSet getCachedMapView (Map parent, String name, Map input)
        {return (LabelledMapSet)loadMapWithInput (parent, name, input);}

    public static LabelledMapSet getCachedMapViewTwo
	(Map par1, String name, Map par2, Map in2)
	{return (LabelledMapSet)loadMapWithTwoInputs (par1, name, par2, in2);}

    public static LabelledMapSet getCachedMapViewThree
	(Map par1, String name, Map par2, Map in2, Map in3)
	{return (LabelledMapSet)
		loadMapWithThreeInputs (par1, name, par2, in2, in3);}

    static void notifyListener (Map map) {
        // The size source hangs off the map's grid; if none is set, notification does nothing.
        SizeProvider lsn = map.grid.sizeSource;
        if (lsn != null) lsn.setMap (map);
    }

    public static Map registerMap (Map map) {
        notifyListener (map);
        return map;
    }

    /**
     * Relabels the map in place and announces it, without touching any cache.
     */
    public static Map renameMap (Map map, String label) {
        map.label = label;
        return registerMap (map);
    }

    /** Returns null unless both maps are given. */
    public static Map combineMaps
	(String name, Map map1, Map map2) {
            if ((map1 == null) || (map2 == null)) return null;
            // The result is not cached, and only map1 becomes its parent.
            Map map = loadMapPair (map1, map2, name);
            notifyListener (map);
            return map;
	}

    /** Decodes an obfuscated string literal with a repeating five-value XOR key. */
    private static String decode (String s) {
        // Each character is XORed with a key picked by its position modulo 5, the same scheme as
        // the other class, but with different key values.
        char[] cs = s.toCharArray ();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 56; break;
                case 1: key = 48; break;
                case 2: key = 87; break;
                case 3: key = 39; break;
                default: key = 107; break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while (i < cs.length);
        return new String (cs);
    }
}
