// Stand-in for the remote-development host: the runtime's build and the controller client's session (none here).
package com.jetbrains.rdserver.unattendedHost

fun getJreBuild(): String = System.getProperty("java.runtime.version") ?: System.getProperty("java.version")

fun getControllerSessionOrNull(): Any? = null
