// Stand-in for the IDE platform: names the persisted state of a component and where it is stored.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class State(val name: String, val storages: Array<Storage> = [])
