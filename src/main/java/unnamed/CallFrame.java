/*
 * A call frame addresses a window of the shared ExecStack value array. Local i lives at stack
 * index base + i, and the frame's size is the stack's valueTop minus base, so setSize and push
 * move that shared top. enterLuaFunction lays out parameters from closure and argCount, so both
 * must be set before it runs. With no closure the frame is top level, and getEnv falls back to the
 * stack's environment.
 */
package unnamed;

public final class CallFrame {
    public ExecStack stack;
    public LuaClosure closure;
    public FrameVisitor nativeCall;

    public int pc;
    /**
     * Absolute stack index of local 0; enterLuaFunction moves it for vararg functions.
     */
    public int base;
    int resultSlot;
    public int argCount;
    boolean tailCall;
    public boolean finished;
    boolean failed;

    public CallFrame(ExecStack stack) {
        this.stack = stack;
    }

    public final void setLocal(int index, Object value) {
        CallFrame.this.stack.values[CallFrame.this.base + index] = value;
    }

    public final Object getLocal(int index) {
        return CallFrame.this.stack.values[CallFrame.this.base + index];
    }

    /**
     * Stores obj in a new slot at the old top, local size(), and always returns 1.
     */
    public final int push(Object obj) {
        int pos = size();
        setSize(pos + 1);

        CallFrame.this.setLocal(pos, obj);
        return 1;
    }

    public final void moveLocals(int src, int dest, int count) {
        CallFrame.this.stack.copyValues(CallFrame.this.base + src, CallFrame.this.base + dest, count);
    }

    public final void clearLocals(int start, int end) {
        while (start <= end) {
            CallFrame.this.stack.values[CallFrame.this.base + start] = null;
            ++start;
        }
    }

    /**
     * Grows the frame to at least min, then nulls locals min through size() - 1 without lowering
     * the top; e.g. size 5 and min 3 null locals 3 and 4 and keep size 5.
     */
    public final void adjustTop(int min) {
        if (size() < min) {
            setSize(min);
        }

        clearLocals(min, size() - 1);
    }

    public final void setSize(int val) {
        CallFrame.this.stack.setValueCount(CallFrame.this.base + val);
    }

    public final void closeUpvalues(int val) {
        CallFrame.this.stack.closeUpvalues(CallFrame.this.base + val);
    }

    public final int size() {
        return (this.stack.valueTop - CallFrame.this.base);
    }

    public final void enterLuaFunction() {
        if (isInCall()) {
            pc = 0;
            if (closure.proto.varargs) {
                // shift the frame past the passed arguments and copy the fixed parameters down
                base += argCount;
                setSize(closure.proto.maxStackSize);
                int copyCount = Math.min(argCount, closure.proto.paramCount);
                // E.g. base 10, three arguments and two parameters: base becomes 13 and locals 0
                // and 1 take copies of stack slots 10 and 11, while all three arguments stay below
                // the new base.
                moveLocals(-argCount, 0, copyCount);
            } else {
                setSize(closure.proto.maxStackSize);
                // Nulls locals from paramCount through argCount inclusive, dropping surplus
                // arguments; e.g. two parameters and four arguments null locals 2 to 4.
                clearLocals(closure.proto.paramCount, argCount);
            }
        }
    }

    /**
     * The environment: the closure's, or the stack's own outside a Lua call.
     */
    public final DataNode getEnv() {
        return isInCall() ? closure.env : stack.env;
    }

    public final boolean isTopLevel() {
        return !isInCall();
    }

    public final boolean isInCall() {
        return closure != null;
    }

    public final String toString() {
        if (closure != null) {
            return new StringBuffer().append("Callframe at: ").append(closure.toString()).toString();
        } else {
            return nativeCall != null ? new StringBuffer().append("Callframe at: ").append(nativeCall.toString()).toString() : super.toString();
        }
    }
}
