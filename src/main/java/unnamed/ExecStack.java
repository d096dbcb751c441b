/*
 * Holds the call state of one execution: reusable call frames capped at 100, a value array capped
 * at 1000 slots, and open upvalue slots kept in ascending stack order. Calls enter with pushFrame
 * and leave with pop, while setValueCount sizes the value region. findUpvalue hands out one shared
 * Slot per stack position, and closeUpvalues copies live values into those slots before their
 * positions are dropped. unwindTo pops down to a given frame, adding each popped frame to
 * traceback.
 */
package unnamed;

import java.util.Vector;

public final class ExecStack {
   public String traceback = "";
   public Vector upvalues;
   public Interpreter interp;
   public DataNode env;
   public Object[] values;
   public int valueTop;
   private CallFrame[] frames;
   public int frameTop;
   public ExecStack parent;

   public ExecStack(Interpreter interp, DataNode env) {
      this.interp = interp;
      this.env = env;
      this.values = new Object[10];
      this.frames = new CallFrame[10];
      this.upvalues = new Vector(4, 2);
   }

   /**
    * Frame objects are reused after pop, so every field is overwritten here; otherwise stale
    * values from an earlier call would remain.
    */
   public final CallFrame pushFrame(LuaClosure closure, FrameVisitor nativeCall, int base, int resultSlot, int argCount, boolean tailCall, boolean finished) {
      this.setTop(this.frameTop + 1);
      CallFrame frame = this.currentFrame();
      frame.base = base;
      frame.resultSlot = resultSlot;
      frame.argCount = argCount;
      frame.tailCall = tailCall;
      frame.finished = finished;
      frame.closure = closure;
      frame.nativeCall = nativeCall;
      return frame;
   }

   public final void pop() {
      if (this.isEmpty()) {
         throw new RuntimeException("Stack underflow");
      } else {
         this.setTop(this.frameTop - 1);
      }
   }

   /**
    * Growing doubles the array until its length exceeds nextTop, so length 10 with nextTop 10
    * gives 20, and the 100-frame limit is checked only when growing. Shrinking clears the
    * references in dropped frames but keeps the objects for currentFrame to reuse.
    */
   private void setTop(int nextTop) {
      if (nextTop > this.frameTop) {
         if (nextTop > 100) {
            throw new RuntimeException("Stack overflow");
         }

         int len;
         for(len = this.frames.length; len <= nextTop; len <<= 1) {
            ;
         }

         if (len > this.frames.length) {
            CallFrame[] n = new CallFrame[len];
            System.arraycopy((Object)this.frames, 0, (Object)n, 0, this.frames.length);
            this.frames = n;
         }
      } else {
         this.clearFrames(nextTop, this.frameTop - 1);
      }

      this.frameTop = nextTop;
   }

   private void clearFrames(int start, int end) {
      for(int i = start; i <= end; ++i) {
         if (this.frames[i] != null) {
            this.frames[i].closure = null;
            this.frames[i].nativeCall = null;
         }
      }

   }

   /**
    * Uses the same growth rule as setTop, capped at 1000. Shrinking, or an unchanged count, nulls
    * the slots from nextTop up to the old top.
    */
   public final void setValueCount(int nextTop) {
      if (this.valueTop < nextTop) {
         if (nextTop > 1000) {
            throw new RuntimeException("Stack overflow");
         }

         int len;
         for(len = this.values.length; len <= nextTop; len <<= 1) {
            ;
         }

         if (len > this.values.length) {
            Object[] n = new Object[len];
            System.arraycopy((Object)this.values, 0, (Object)n, 0, this.values.length);
            this.values = n;
         }
      } else {
         this.clearValues(nextTop, this.valueTop - 1);
      }

      this.valueTop = nextTop;
   }

   public final void copyValues(int src, int dst, int count) {
      // System.arraycopy handles overlapping ranges, so a block can shift up or down in place.
      if (count > 0 && src != dst) {
         System.arraycopy((Object)this.values, src, (Object)this.values, dst, count);
      }

   }

   private void clearValues(int start, int end) {
      for(int i = start; i <= end; ++i) {
         this.values[i] = null;
      }

   }

   /**
    * Walks from the highest slot down. Each upvalue at or above lowest gets its current stack
    * value copied into payload and its target cleared, then is removed. The ascending order lets
    * the first lower slot end the loop, and break skips the removal for that slot.
    */
   public final void closeUpvalues(int lowest) {
      for(int i = this.upvalues.size(); --i >= 0; this.upvalues.removeElementAt(i)) {
         Slot r = (Slot)this.upvalues.elementAt(i);
         if (r.value < lowest) {
            break;
         }

         r.payload = this.values[r.value];
         r.target = null;
      }

   }

   /**
    * Scans from the top, so a match returns the existing Slot and closures share one variable.
    * Otherwise the new slot goes just after the first lower position: with slots 2, 5 and 8 and
    * pos 6, the scan stops at index 1 and inserts at index 2.
    */
   public final Slot findUpvalue(int pos) {
      // Open upvalues are kept sorted by stack slot.
      int i = this.upvalues.size();

      while(--i >= 0) {
         Slot r = (Slot)this.upvalues.elementAt(i);
         if (r.value == pos) {
            return r;
         }

         if (r.value < pos) {
            break;
         }
      }

      Slot r = new Slot();
      r.target = this;
      r.value = pos;
      this.upvalues.insertElementAt(r, i + 1);
      return r;
   }

   public final CallFrame currentFrame() {
      if (this.isEmpty()) {
         return null;
      } else {
         CallFrame e = this.frames[this.frameTop - 1];
         if (e == null) {
            e = new CallFrame(this);
            this.frames[this.frameTop - 1] = e;
         }

         return e;
      }
   }

   /**
    * Level 0 is the top frame. With frameTop 3, level 2 gives index 0, while level 3 fails the
    * second check.
    */
   public final CallFrame frameAt(int level) {
      Numbers.check(level >= 0, "Level must be non-negative");
      int index = this.frameTop - level - 1;
      Numbers.check(index >= 0, "Level too high");
      return this.frames[index];
   }

   /**
    * Lists up to num frames, starting level below the top and moving toward older frames, never
    * below index min. With frameTop 5, level 1, num 2 and min 0, it describes frames 3 and 2.
    */
   public final String traceback(int level, int num, int min) {
      if (level < 0) {
         level = 0;
      }

      if (num < 0) {
         num = 0;
      }

      StringBuffer sb = new StringBuffer();

      for(int i = this.frameTop - 1 - level; i >= min && num-- > 0; --i) {
         sb.append(describeFrame(this.frames[i]));
      }

      return sb.toString();
   }

   public final void unwindTo(CallFrame end) {
      CallFrame t;
      while((t = this.currentFrame()) != null && t != end) {
         this.appendTrace(t);
         this.pop();
      }

   }

   public final void appendTrace(CallFrame e) {
      this.traceback = (new StringBuffer()).append(this.traceback).append(describeFrame(e)).toString();
   }

   private static String describeFrame(CallFrame f) {
      if (f.isInCall()) {
         int[] lines = f.closure.proto.lineInfo;
         int index;
         // The line index is pc - 1. Missing lineInfo or an out-of-range index yields an
         // empty entry.
         if (lines != null && (index = f.pc - 1) >= 0 && index < lines.length) {
            return (new StringBuffer()).append("at ").append(f.closure.proto).append(":").append(lines[index]).append("\n").toString();
         } else {
            return "";
         }
      } else {
         return (new StringBuffer()).append("at ").append(f.nativeCall).append("\n").toString();
      }
   }

   public final boolean isEmpty() {
      return this.frameTop == 0;
   }
}
