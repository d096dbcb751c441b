/*
 * Type of the nativeCall a CallFrame holds in place of a closure.
 */
package unnamed;

public interface FrameVisitor {
   int visit(CallFrame frame, int count);
}
