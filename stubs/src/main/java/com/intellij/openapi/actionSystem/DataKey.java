// Stand-in for the IDE platform: a typed key into a data context.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  /**
   * Always makes a new key, while the platform keeps one key per name.
   */
  public static <T> DataKey<T> create(String name) {
    return new DataKey<>(name);
  }

  public String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public T getData(DataProvider dataProvider) {
    return (T)dataProvider.getData(getName());
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }

  public boolean is(String dataId) {
    return myName.equals(dataId);
  }
}
