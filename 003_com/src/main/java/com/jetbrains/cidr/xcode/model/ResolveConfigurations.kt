/*
 * Holds resolve configurations per build configuration: loaded ones are keyed by build
 * configuration and destination pair, while unloaded resolve contexts may be several per build
 * configuration.
 */
package com.jetbrains.cidr.xcode.model

import com.google.common.collect.ImmutableMultimap
import com.google.common.collect.ImmutableTable
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContext
import com.jetbrains.cidr.xcode.frameworks.DestinationPair

class ResolveConfigurations(
    val loaded: ImmutableTable<XCBuildConfiguration, DestinationPair, XCResolveConfiguration>,
    val unloaded: ImmutableMultimap<XCBuildConfiguration, OCUnloadedResolveContext>
)
