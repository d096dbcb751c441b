package unnamed;

/**
 * Locals are addressed relative to base in the stack shared with other frames.
 */
public final class CallFrame {
    public ExecStack stackData;
    public LuaClosure callFunction;
    public FrameVisitor nativeCall;

    public int returnCount;
    public int base;
    int localCount;
    public int argCount;
    boolean tailCall;
    public boolean finished;
    boolean failed;

    public CallFrame(ExecStack stack) {
        this.stackData = stack;
    }

    public final void setLocal(int index, Object value) {
        CallFrame.this.stackData.values[CallFrame.this.base + index] = value;
    }

    public final Object getLocal(int index) {
        return CallFrame.this.stackData.values[CallFrame.this.base + index];
    }

    /**
     * Appends at the top of this frame and returns the number of values pushed.
     */
    public final int push(Object obj) {
        int pos = size();
        growStack(pos + 1);

        CallFrame.this.setLocal(pos, obj);
        return 1;
    }

    public final void moveLocals(int src, int dest, int count) {
        CallFrame.this.stackData.copyValues(CallFrame.this.base + src, CallFrame.this.base + dest, count);
    }

    /**
     * Both bounds are inclusive and relative to base.
     */
    public final void clearLocals(int start, int end) {
        while (start <= end) {
            CallFrame.this.stackData.values[CallFrame.this.base + start] = null;
            ++start;
        }
    }

    /**
     * Nulls every slot from min up to the current top, so values above min do not stay visible.
     */
    public final void adjustTop(int min) {
        if (size() < min) {
            growStack(min);
        }

        clearLocals(min, size() - 1);
    }

    public final void growStack(int val) {
        CallFrame.this.stackData.setValueCount(CallFrame.this.base + val);
    }

    public final void shrinkStack(int val) {
        CallFrame.this.stackData.closeUpvalues(CallFrame.this.base + val);
    }

    public final int size() {
        return (this.stackData.valueTop - CallFrame.this.base);
    }

    /**
     * Lays out the frame for a Lua function being entered.
     */
    public final void returnFromCall() {
        if (isInCall()) {
            returnCount = 0;
            if (callFunction.proto.varargs) {
                // shift the frame past the passed arguments and copy the fixed parameters down
                base += argCount;
                growStack(callFunction.proto.maxStackSize);
                int copyCount = Math.min(argCount, callFunction.proto.paramCount);
                moveLocals(-argCount, 0, copyCount);
            } else {
                growStack(callFunction.proto.maxStackSize);
                // Surplus arguments from paramCount through argCount are nulled so they do not
                // show up as locals.
                clearLocals(callFunction.proto.paramCount, argCount);
            }
        }
    }

    /**
     * The environment: the closure's, or the stack's own outside a Lua call.
     */
    public final DataNode currentFunction() {
        return isInCall() ? callFunction.upvalues : stackData.env;
    }

    public final boolean isTopLevel() {
        return !isInCall();
    }

    public final boolean isInCall() {
        return callFunction != null;
    }

    public final String toString() {
        if (callFunction != null) {
            return new StringBuffer().append("Callframe at: ").append(callFunction.toString()).toString();
        } else {
            return nativeCall != null ? new StringBuffer().append("Callframe at: ").append(nativeCall.toString()).toString() : super.toString();
        }
    }
}
