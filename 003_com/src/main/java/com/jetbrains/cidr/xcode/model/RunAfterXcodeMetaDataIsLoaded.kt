/*
 * Marker for project activities that run after Xcode metadata has loaded.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.lang.workspace.CidrProjectActivity

interface RunAfterXcodeMetaDataIsLoaded : CidrProjectActivity
