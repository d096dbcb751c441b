/*
 * A plain holder for an id, name, level, value, enabled flag and item array, with one getter and
 * one setter per field and no checks. setItems stores the array reference it receives and getItems
 * returns that same reference, so changes made through either side are shared.
 */
package unnamed;

public final class FrameData
{
  private int id;
  private String name;
  private int level;
  private int value;
  private boolean enabled;
  private String[] items;
  
  public final int getId()
  {
    return id;
  }
  
  public final void setId(int id)
  {
    this.id = id;
  }
  
  public final int getValue()
  {
    return value;
  }
  
  public final void setValue(int value)
  {
    this.value = value;
  }
  
  public final boolean isEnabled()
  {
    return enabled;
  }
  
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public final int getLevel()
  {
    return level;
  }
  
  public final void setLevel(int level)
  {
    this.level = level;
  }
  
  public final String[] getItems()
  {
    return items;
  }
  
  public final void setItems(String[] items)
  {
    this.items = items;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
}
