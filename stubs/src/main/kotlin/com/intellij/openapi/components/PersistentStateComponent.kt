// Stand-in for the IDE platform: a component whose state the host saves and loads.
package com.intellij.openapi.components

interface PersistentStateComponent<T> {
  fun getState(): T?
  fun loadState(state: T)
  fun initializeComponent() {}
}
