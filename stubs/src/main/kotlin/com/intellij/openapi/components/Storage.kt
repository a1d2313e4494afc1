// Stand-in for the IDE platform: a storage file of persisted component state.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val file: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
