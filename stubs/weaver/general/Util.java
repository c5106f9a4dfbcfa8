package weaver.general;

/**
 * Stand-in for the host platform's general utility class.
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }
}
