/*
 * Runs a compiled Lua test chunk in a fresh Interpreter and checks results across the Java and Lua
 * boundary. Its print output goes to a byte buffer, and two Java natives are registered as globals
 * before the chunk runs. Each test then calls a Lua global by name and checks its return value,
 * the printed text, or the error message and the script line it reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** Runs src/test/res/vm_test.lua, compiled by luac5.1 and packed with the test resources. */
public class InterpreterTest {
    /**
     * Collects what the scripts print through the PrintStream given to the Interpreter;
     * runsTheLanguage compares its trimmed text.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Interpreter vm;

    @Before
    public void setUp() {
        ResourceCache.getInstance().load(true);
        vm = new Interpreter(new PrintStream(printed), (byte) 0);
        // native(a, b) returns a + b and a - b
        vm.getGlobals().put("native", new FrameVisitor() {
            // A native gets the call frame and the argument count; arguments are locals 0 and 1
            // here, and it returns how many values it pushed, e.g. native(5, 3) pushes 8 then 2
            // and returns 2.
            public int visit(CallFrame frame, int count) {
                assertEquals(2, count);
                long a = Numbers.asNumber(frame.getLocal(0)).longValue();
                long b = Numbers.asNumber(frame.getLocal(1)).longValue();
                frame.push(new Long(a + b));
                frame.push(new Long(a - b));
                return 2;
            }
        });
        // twice(f, v) returns 2 * f(v): a call back into Lua
        vm.getGlobals().put("twice", new FrameVisitor() {
            public int visit(CallFrame frame, int count) {
                // Calls back into the VM with unused arguments as null; the result is cast to
                // Long, so a non-number result fails with ClassCastException.
                Object r = vm.call(frame.getLocal(0), frame.getLocal(1), null, null);
                return frame.push(new Long(2 * ((Long) r).longValue()));
            }
        });
        // Running the main chunk defines the globals that run looks up by name, such as build,
        // nested, features and fail.
        vm.call(Interpreter.load("vm_test.luac", vm.getGlobals()), null, null, null);
    }

    private Object run(String global, Object a1, Object a2, Object a3) {
        return vm.call(vm.getGlobals().get(global), a1, a2, a3);
    }

    @Test
    public void callsAcrossJavaAndLua() {
        DataNode t = (DataNode) run("build", "a", "b", "c");
        assertEquals("a", t.get(1));
        // The table answers both an int key and a Long key for the same array slots.
        assertEquals("c", t.get(new Long(3)));
        assertEquals(new Long(4), t.get(4));
        assertEquals(4, t.size());
        assertEquals(new Long(4), t.get("len"));
        assertEquals("a-b", t.get("name"));
        assertEquals(new Long(82), run("useNative", new Long(5), null, null));
        assertEquals(new Long(142), run("nested", null, null, null));
    }

    @Test
    public void runsTheLanguage() {
        assertEquals("u2,10;7,4;1|128|37|2,32,-3,-3", run("features", null, null, null));
        assertEquals("features\t128\t3\t7\tnil\tfalse", printed.toString().trim());
    }

    @Test
    public void errorReportsTheScriptLine() {
        try {
            // through a native: Java -> twice -> fail
            run("twice", vm.getGlobals().get("fail"), null, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("attempt to index a nil value") >= 0);
            // The message carries the chunk name and line even though the failing call was made
            // from inside a Java native.
            assertTrue(e.getMessage(), e.getMessage().indexOf("vm_test.lua:51") >= 0);
        }
        // the stack is usable again
        assertEquals(new Long(142), run("nested", null, null, null));
    }
}
