// Stand-in for the IDE platform's external-system import: the typed key of one kind of imported project data.
package com.intellij.openapi.externalSystem.model;

public class Key<T> {
  private final String myDataType;
  private final int myProcessingWeight;

  public Key(String dataType, int processingWeight) {
    myDataType = dataType;
    myProcessingWeight = processingWeight;
  }

  public static <T> Key<T> create(Class<T> dataClass, int processingWeight) {
    return new Key<>(dataClass.getName(), processingWeight);
  }

  public String getDataType() {
    return myDataType;
  }

  public int getProcessingWeight() {
    return myProcessingWeight;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Key && ((Key<?>)o).myDataType.equals(myDataType);
  }

  @Override
  public int hashCode() {
    return myDataType.hashCode();
  }

  @Override
  public String toString() {
    return myDataType;
  }
}
