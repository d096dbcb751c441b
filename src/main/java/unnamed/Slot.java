package unnamed;

/**
 * An upvalue cell. While open it names a stack slot (target.values[value]); once closed it holds
 * the value itself in payload and target is null.
 */
public final class Slot {
    public int value;
    public Object payload;
    public ExecStack target;

    public Object get() {
        return target != null ? target.values[value] : payload;
    }

    public void set(Object v) {
        if (target != null) {
            target.values[value] = v;
        } else {
            payload = v;
        }
    }
}
