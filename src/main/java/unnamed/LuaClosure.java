package unnamed;

/**
 * Function value: a prototype, its environment and its upvalues. The upvalue array is sized from the prototype.
 */
public final class LuaClosure 
{
    public Proto proto;
    public DataNode env;
    public Slot[] upvalues;
    
    public LuaClosure(final Proto proto, final DataNode env) 
    {
        this.proto = proto;
        this.env = env;
        upvalues = new Slot[proto.upvalueCount];
    }
    
    /**
     * Shows the line of the first instruction when there is one. Otherwise it shows the hash code in base 36.
     */
    public final String toString() 
    {
        return (proto.lineInfo != null && proto.lineInfo.length > 0) ?   
                new StringBuffer()
                .append("function ")
                .append(proto.toString())
                .append(":")
                .append(proto.lineInfo[0])
                .toString() : new StringBuffer()
                .append("function[")
                .append(Integer.toString(hashCode(), 36))
                .append("]")
                .toString();
    }
}
