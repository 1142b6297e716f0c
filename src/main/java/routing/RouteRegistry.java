/*
 * Holds shared rule instances, created in field order when the class loads, and offers two
 * services: walking a Link2 parent chain into a Vector, and calling a static factory method by
 * name through reflection. The static block resolves the single parameter type used for the
 * factory lookup. invokeFactory resolves the factory class lazily and caches it.
 */
package routing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class RouteRegistry {
    final static RiverOrdering ruleA = new RiverOrdering();
    final static SpareL ruleB = new SpareL();
    final static SpareK ruleC = new SpareK();
    final static Accumulator ruleD = new Accumulator();
    final static SpareI ruleE = new SpareI();
    final static MergeStats ruleF = new MergeStats();
    final static SpareH ruleG = new SpareH();
    final static SpareJ ruleH = new SpareJ();
    final static SpareE ruleI = new SpareE();
    final static SpareF ruleJ = new SpareF();
    final static Measurable ruleK = new Measurable();
    final static Updatable ruleL = new Updatable();
    final static SlotCandidate ruleM = new SlotCandidate();
    final static LimitedCandidate ruleN = new LimitedCandidate(2);
    final static LimitedCandidate ruleO = new LimitedCandidate();
    final static FlagCandidate ruleP = new FlagCandidate();
    final static TermCandidate ruleQ = new TermCandidate();

    private static final Class[] argTypes;

    static Class settingsType;
    static Class factoryType;

    // must be initialised before the static block below uses decrypt
    private static final int[] keys = new int[]
    {
        0b1101,
        0b1101110,
        0b100100,
        0b1001100,
        0b1000100
    };

    static {
        Class[] types = new Class[1];
        Class clazz = settingsType;
        // settingsType is null on first load, so the class is loaded by name. A missing class
        // surfaces as NoClassDefFoundError, and RouteRegistry then fails to initialise.
        if(clazz == null){
            try {
                clazz = Class.forName (decrypt(""));
            } catch (ClassNotFoundException ncdf) {
                throw new NoClassDefFoundError (ncdf.getMessage ());
            }
            settingsType = clazz;
        }
        types[0] = clazz;
        argTypes = types;
    }

    /**
     * Adds start, then its parent, and so on until a null parent. For c with parent b whose parent
     * is a, the result is [c, b, a]. A null destination starts a new Vector, and the recursion
     * depth equals the chain length.
     */
    public static Vector appendChain(Link2 start,Vector destination)
    {
        if(destination == null) destination = new Vector();
        if(start == null) return destination;
        destination.addElement(start);
        return appendChain(start.parent,destination);
    }

    public static Vector chainOf(Link2 start){
        return appendChain(start,new Vector());
    }

    public static Link2 invokeFactory(String name, SearchState state) {

        try {
            Class clazz = factoryType;
            if(clazz == null){
                try {
                    clazz = Class.forName (decrypt(""));
                } catch (ClassNotFoundException ncdf) {
                    throw new NoClassDefFoundError (ncdf.getMessage ());
                }
                // Cache the result

                factoryType = clazz;
            }

            // The named method must be public and take one argument of the type resolved in the
            // static block. It is invoked with a null receiver, so it must be static.
            Method method = clazz.getMethod(name,
                argTypes

            );

            try {
                return (Link2)method.invoke(null,state);
            } catch (InvocationTargetException e) {
                // Failures inside the factory, access errors and a missing method are printed and
                // end in a null return rather than propagating.
                e.getTargetException().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    // XOR-decodes an obfuscated string; the first character is decoded before the length is checked
    private static String decrypt(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        int length = chars.length;
        char[] decrypted = chars;

        int i = 0;
        do {
            decrypted[i] = (char) (chars[i] ^ keys[i % keys.length]);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
