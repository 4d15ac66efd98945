package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Child classes of this will send a list of configurations
 */
abstract class ConfigurationQuote (
    val configuration: Configuration,
    val quantity: Long
) :  SendableList
