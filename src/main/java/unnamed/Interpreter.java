package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The Lua 5.1 virtual machine. Values: nil = null, Boolean, Long (all arithmetic is integer),
 * String, DataNode (table), LuaClosure or FrameVisitor (function), any other Java object
 * (userdata). Every call runs on one ExecStack: a function sits in a slot, its arguments above
 * it, and its results are copied back to the function's slot. A Lua call runs the instruction
 * loop of its frame in a nested execute, so a FrameVisitor may call back into Lua.
 */
public final class Interpreter {
    private final PrintStream out;
    private final ExecStack stack;

    public Interpreter(PrintStream out, byte flags) {
        this.out = out;
        stack = new ExecStack(this, new DataNode());
        stack.env.put("print", new FrameVisitor() {
            public int visit(CallFrame frame, int count) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < count; i++) {
                    Object o = frame.getLocal(i);
                    sb.append(i > 0 ? "\t" : "").append(o == null ? "nil" : o.toString());
                }
                out.println(sb.toString());
                return 0;
            }

            public String toString() {
                return "print";
            }
        });
    }

    public DataNode getGlobals() {
        return stack.env;
    }

    /**
     * Reads the compiled chunk name through ResourceCache; the function runs with env as its
     * globals.
     */
    public static LuaClosure load(String name, DataNode env) {
        DataInputStream in = ResourceCache.getInstance().openStream(name);
        Numbers.check(in != null, "script not found: " + name);
        try {
            Proto p = Proto.undump(in, name);
            in.close();
            return new LuaClosure(p, env);
        } catch (IOException e) {
            throw new RuntimeException("cannot read script " + name + ": " + e);
        }
    }

    /**
     * Calls fn with three arguments and returns its first result, or null. A script error comes
     * out of the outermost call as a RuntimeException whose message ends with the traceback.
     */
    public Object call(Object fn, Object a1, Object a2, Object a3) {
        ExecStack s = stack;
        CallFrame entry = s.currentFrame();
        if (entry == null) {
            s.traceback = "";
        }
        int f = s.valueTop;
        s.setValueCount(f + 4);
        s.values[f] = fn;
        s.values[f + 1] = a1;
        s.values[f + 2] = a2;
        s.values[f + 3] = a3;
        try {
            Object result = invoke(s, f, 3, false) > 0 ? s.values[f] : null;
            s.setValueCount(f);
            return result;
        } catch (RuntimeException e) {
            s.unwindTo(entry);
            s.closeUpvalues(f);
            s.setValueCount(f);
            if (entry != null) {
                throw e;
            }
            throw new RuntimeException((e.getMessage() != null ? e.getMessage() : e.toString()) + "\n" + s.traceback);
        }
    }

    /**
     * Calls the function in slot f with the n values above it (the top is f + 1 + n). Returns the
     * number of results, which end up from slot f with the top just above them.
     */
    private int invoke(ExecStack s, int f, int n, boolean fromLua) {
        Object fn = s.values[f];
        CallFrame cf;
        if (fn instanceof LuaClosure) {
            cf = s.pushFrame((LuaClosure) fn, null, f + 1, f, n, fromLua, false);
            cf.enterLuaFunction();
            n = execute(s, cf);
        } else {
            Numbers.check(fn instanceof FrameVisitor, "attempt to call a " + typeName(fn) + " value");
            cf = s.pushFrame(null, (FrameVisitor) fn, f + 1, f, n, fromLua, false);
            // the results are the last n values the native pushed
            n = ((FrameVisitor) fn).visit(cf, n);
            s.copyValues(s.valueTop - n, f, n);
            s.setValueCount(f + n);
        }
        s.pop();
        return n;
    }

    /**
     * Runs a Lua frame until its RETURN. The frame's pc is the program counter, so a
     * traceback finds the line of the instruction running.
     */
    private int execute(ExecStack s, CallFrame cf) {
        LuaClosure cl = cf.closure;
        Proto p = cl.proto;
        Object[] k = p.constants;
        int base = cf.base;
        for (;;) {
            int i = p.code[cf.pc++];
            int a = i >>> 6 & 0xff;
            int b = i >>> 23;
            int c = i >>> 14 & 0x1ff;
            Object[] r = s.values;
            switch (i & 0x3f) {
            case 0: // MOVE
                r[base + a] = r[base + b];
                break;
            case 1: // LOADK
                r[base + a] = k[i >>> 14];
                break;
            case 2: // LOADBOOL
                r[base + a] = new Boolean(b != 0);
                if (c != 0) {
                    cf.pc++;
                }
                break;
            case 3: // LOADNIL
                while (a <= b) {
                    r[base + a++] = null;
                }
                break;
            case 4: // GETUPVAL
                r[base + a] = cl.upvalues[b].get();
                break;
            case 5: // GETGLOBAL
                r[base + a] = cf.getEnv().get(k[i >>> 14]);
                break;
            case 6: // GETTABLE
                r[base + a] = table(r[base + b]).get(rk(r, base, k, c));
                break;
            case 7: // SETGLOBAL
                cf.getEnv().put(k[i >>> 14], r[base + a]);
                break;
            case 8: // SETUPVAL
                cl.upvalues[b].set(r[base + a]);
                break;
            case 9: // SETTABLE
                table(r[base + a]).put(rk(r, base, k, b), rk(r, base, k, c));
                break;
            case 10: // NEWTABLE
                r[base + a] = new DataNode();
                break;
            case 11: { // SELF
                Object o = r[base + b];
                r[base + a + 1] = o;
                r[base + a] = table(o).get(rk(r, base, k, c));
                break;
            }
            case 12: case 13: case 14: case 15: case 16: case 17: { // ADD SUB MUL DIV MOD POW
                long x = number(rk(r, base, k, b));
                long y = number(rk(r, base, k, c));
                long v;
                switch (i & 0x3f) {
                case 12: v = x + y; break;
                case 13: v = x - y; break;
                case 14: v = x * y; break;
                case 15: v = x / y; break;
                case 16: v = x % y; if (v != 0 && (v ^ y) < 0) v += y; break;
                default: for (v = 1; y-- > 0; ) v *= x;
                }
                r[base + a] = new Long(v);
                break;
            }
            case 18: // UNM
                r[base + a] = new Long(-number(r[base + b]));
                break;
            case 19: // NOT
                r[base + a] = new Boolean(!isTrue(r[base + b]));
                break;
            case 20: { // LEN
                Object o = r[base + b];
                Numbers.check(o instanceof String || o instanceof DataNode, "attempt to get length of a " + typeName(o) + " value");
                r[base + a] = new Long(o instanceof String ? ((String) o).length() : ((DataNode) o).size());
                break;
            }
            case 21: { // CONCAT
                StringBuffer sb = new StringBuffer();
                for (int j = base + b; j <= base + c; j++) {
                    String t = Numbers.asString(r[j]);
                    Numbers.check(t != null, "attempt to concatenate a " + typeName(r[j]) + " value");
                    sb.append(t);
                }
                r[base + a] = sb.toString();
                break;
            }
            case 22: // JMP
                cf.pc += (i >>> 14) - 131071;
                break;
            case 23: { // EQ
                Object x = rk(r, base, k, b), y = rk(r, base, k, c);
                if ((x == y || x != null && x.equals(y)) != (a != 0)) {
                    cf.pc++;
                }
                break;
            }
            case 24: case 25: // LT LE
                if (less(rk(r, base, k, b), rk(r, base, k, c), (i & 0x3f) == 25) != (a != 0)) {
                    cf.pc++;
                }
                break;
            case 26: // TEST
                if (isTrue(r[base + a]) != (c != 0)) {
                    cf.pc++;
                }
                break;
            case 27: // TESTSET
                if (isTrue(r[base + b]) == (c != 0)) {
                    r[base + a] = r[base + b];
                } else {
                    cf.pc++;
                }
                break;
            case 28: case 29: // CALL TAILCALL (TAILCALL is always followed by RETURN A 0)
                // B = 0: the arguments run up to the top left by the instruction before
                if (b != 0) {
                    s.setValueCount(base + a + b);
                }
                invoke(s, base + a, s.valueTop - (base + a) - 1, true);
                // C = 0: the top stays after the results for the next CALL, RETURN or SETLIST
                if (c != 0) {
                    s.setValueCount(base + a + c - 1);
                    s.setValueCount(base + p.maxStackSize);
                }
                break;
            case 30: { // RETURN
                int n = b != 0 ? b - 1 : s.valueTop - (base + a);
                cf.closeUpvalues(0);
                s.copyValues(base + a, cf.resultSlot, n);
                s.setValueCount(cf.resultSlot + n);
                return n;
            }
            case 31: { // FORLOOP
                long step = number(r[base + a + 2]);
                long v = number(r[base + a]) + step;
                long limit = number(r[base + a + 1]);
                r[base + a] = new Long(v);
                if (step > 0 ? v <= limit : v >= limit) {
                    r[base + a + 3] = r[base + a];
                    cf.pc += (i >>> 14) - 131071;
                }
                break;
            }
            case 32: // FORPREP
                r[base + a] = new Long(number(r[base + a]) - number(r[base + a + 2]));
                cf.pc += (i >>> 14) - 131071;
                break;
            case 33: { // TFORLOOP
                int f = base + a + 3;
                s.setValueCount(f + 3);
                s.copyValues(base + a, f, 3);
                invoke(s, f, 2, true);
                s.setValueCount(f + c);
                s.setValueCount(base + p.maxStackSize);
                if (s.values[f] != null) {
                    s.values[f - 1] = s.values[f];
                } else {
                    cf.pc++;
                }
                break;
            }
            case 34: { // SETLIST, 50 values per flush
                int n = b != 0 ? b : s.valueTop - (base + a) - 1;
                if (c == 0) {
                    c = p.code[cf.pc++];
                }
                DataNode t = (DataNode) r[base + a];
                for (int j = 1; j <= n; j++) {
                    t.putIndex((c - 1) * 50 + j, r[base + a + j]);
                }
                s.setValueCount(base + p.maxStackSize);
                break;
            }
            case 35: // CLOSE
                cf.closeUpvalues(a);
                break;
            case 36: { // CLOSURE, then one MOVE or GETUPVAL per upvalue
                Proto np = p.protos[i >>> 14];
                LuaClosure ncl = new LuaClosure(np, cf.getEnv());
                for (int j = 0; j < np.upvalueCount; j++) {
                    int u = p.code[cf.pc++];
                    ncl.upvalues[j] = (u & 0x3f) == 0 ? s.findUpvalue(base + (u >>> 23)) : cl.upvalues[u >>> 23];
                }
                r[base + a] = ncl;
                break;
            }
            case 37: { // VARARG: the extra arguments lie just below base
                int extra = Math.max(cf.argCount - p.paramCount, 0);
                int n = b != 0 ? b - 1 : extra;
                if (b == 0) {
                    s.setValueCount(base + a + n);
                }
                for (int j = 0; j < n; j++) {
                    s.values[base + a + j] = j < extra ? s.values[base - extra + j] : null;
                }
                break;
            }
            }
        }
    }

    private static Object rk(Object[] r, int base, Object[] k, int x) {
        return x >= 256 ? k[x - 256] : r[base + x];
    }

    private static DataNode table(Object o) {
        Numbers.check(o instanceof DataNode, "attempt to index a " + typeName(o) + " value");
        return (DataNode) o;
    }

    private static long number(Object o) {
        Long v = Numbers.asNumber(o);
        Numbers.check(v != null, "attempt to perform arithmetic on a " + typeName(o) + " value");
        return v.longValue();
    }

    /**
     * Booleans are compared with equals: Java builds them with new Boolean.
     */
    private static boolean isTrue(Object o) {
        return o != null && !Boolean.FALSE.equals(o);
    }

    private static boolean less(Object x, Object y, boolean orEqual) {
        long d;
        if (x instanceof Long && y instanceof Long) {
            long u = ((Long) x).longValue(), v = ((Long) y).longValue();
            d = u < v ? -1 : u == v ? 0 : 1;
        } else {
            Numbers.check(x instanceof String && y instanceof String, "attempt to compare " + typeName(x) + " with " + typeName(y));
            d = ((String) x).compareTo((String) y);
        }
        return orEqual ? d <= 0 : d < 0;
    }

    private static String typeName(Object o) {
        return o == null ? "nil" : o instanceof Boolean ? "boolean" : o instanceof Long ? "number"
                : o instanceof String ? "string" : o instanceof DataNode ? "table"
                : o instanceof LuaClosure || o instanceof FrameVisitor ? "function" : "userdata";
    }
}
