// Stand-in for the native service (the Objective-C runtime reached through the platform's Foundation bridge): an object id.
package com.intellij.ui.mac.foundation;

public class ID extends Number {
  public static final ID NIL = new ID(0);

  private final long myValue;

  public ID(long value) {
    myValue = value;
  }

  public boolean booleanValue() {
    return myValue != 0;
  }

  @Override
  public int intValue() {
    return (int)myValue;
  }

  @Override
  public long longValue() {
    return myValue;
  }

  @Override
  public float floatValue() {
    return myValue;
  }

  @Override
  public double doubleValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ID && ((ID)o).myValue == myValue;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(myValue);
  }

  @Override
  public String toString() {
    return "ID(" + myValue + ")";
  }
}
