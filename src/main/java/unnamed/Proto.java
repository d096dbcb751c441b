package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A function prototype, read from a Lua 5.1 binary chunk as luac5.1 writes it. upvalueCount is
 * the number of upvalues (the size of LuaClosure.upvalues). Number constants become Long: an
 * integral lua_Number is read as is, a double is truncated toward zero with integer shifts, as
 * DIV truncates, so a division luac folded at compile time gives what it gives at run time.
 */
public final class Proto {
    public int[] code;
    public Object[] constants;
    public Proto[] protos;
    public int[] lineInfo;
    public boolean varargs;
    public int maxStackSize;
    public int paramCount;
    public int upvalueCount;
    private String source;

    /**
     * Reads the 12-byte header, then the main function.
     */
    public static Proto undump(DataInputStream in, String name) throws IOException {
        byte[] h = new byte[12];
        in.readFully(h);
        Numbers.check(h[0] == 27 && h[1] == 'L' && h[2] == 'u' && h[3] == 'a' && h[4] == 0x51,
                "not a Lua 5.1 chunk: " + name);
        return new Proto(in, h, name);
    }

    /**
     * h is the header: h[6] byte order (1 little-endian), h[7] sizeof(int), h[8] sizeof(size_t),
     * h[9] sizeof(Instruction), h[10] sizeof(lua_Number), h[11] integral flag.
     */
    private Proto(DataInputStream in, byte[] h, String parent) throws IOException {
        source = readString(in, h);
        if (source == null) {
            source = parent;
        } else if (source.startsWith("@") || source.startsWith("=")) {
            source = source.substring(1);
        }
        readInt(in, h, h[7] * 2); // linedefined, lastlinedefined
        upvalueCount = in.readUnsignedByte();
        paramCount = in.readUnsignedByte();
        varargs = (in.readUnsignedByte() & 2) != 0;
        maxStackSize = in.readUnsignedByte();
        code = readInts(in, h, h[9]);
        constants = new Object[(int) readInt(in, h, h[7])];
        for (int i = 0; i < constants.length; i++) {
            switch (in.readUnsignedByte()) {
            case 1:
                constants[i] = new Boolean(in.readUnsignedByte() != 0);
                break;
            case 3:
                long bits = readInt(in, h, h[10]);
                int shift = 64 - 8 * h[10];
                constants[i] = new Long(h[11] != 0 ? bits << shift >> shift : toLong(bits));
                break;
            case 4:
                constants[i] = readString(in, h);
                break;
            }
        }
        protos = new Proto[(int) readInt(in, h, h[7])];
        for (int i = 0; i < protos.length; i++) {
            protos[i] = new Proto(in, h, source);
        }
        lineInfo = readInts(in, h, h[7]);
        for (int i = (int) readInt(in, h, h[7]); i > 0; i--) {
            readString(in, h); // local name, startpc, endpc
            readInt(in, h, h[7] * 2);
        }
        for (int i = (int) readInt(in, h, h[7]); i > 0; i--) {
            readString(in, h); // upvalue name
        }
    }

    /**
     * An IEEE 754 double, truncated toward zero.
     */
    private static long toLong(long bits) {
        int exp = (int) (bits >>> 52 & 0x7ff) - 1075;
        long m = bits & 0xfffffffffffffL | 0x10000000000000L;
        long v = exp < -52 ? 0 : exp < 0 ? m >> -exp : m << exp;
        return bits < 0 ? -v : v;
    }

    private static long readInt(DataInputStream in, byte[] h, int size) throws IOException {
        long v = 0;
        for (int i = 0; i < size; i++) {
            long b = in.readUnsignedByte();
            v = h[6] != 0 ? v | b << 8 * i : v << 8 | b;
        }
        return v;
    }

    private static int[] readInts(DataInputStream in, byte[] h, int size) throws IOException {
        int[] a = new int[(int) readInt(in, h, h[7])];
        for (int i = 0; i < a.length; i++) {
            a[i] = (int) readInt(in, h, size);
        }
        return a;
    }

    /**
     * A size_t length that counts the closing 0 byte, then the bytes (UTF-8); length 0 is null.
     */
    private static String readString(DataInputStream in, byte[] h) throws IOException {
        int len = (int) readInt(in, h, h[8]);
        if (len == 0) {
            return null;
        }
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, 0, len - 1, "UTF-8");
    }

    public String toString() {
        return source;
    }
}
