package unnamed;

/**
 * Checks and the conversions of script values: numbers are Long, text is String.
 */
public final class Numbers {
    private Numbers() {
    }

    public static void check(boolean ok, String msg) {
        if (!ok) {
            throw new RuntimeException(msg);
        }
    }

    /**
     * A Long as is, a numeric string parsed (Lua's coercion), anything else null.
     */
    public static Long asNumber(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof String) {
            try {
                return new Long(Long.parseLong(((String) o).trim()));
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * A String as is, a Long as its decimal text, anything else null.
     */
    public static String asString(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        return o instanceof Long ? o.toString() : null;
    }
}
