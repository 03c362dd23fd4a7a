package com.galtenor.kxqp.platform.gameplugin;

/**
 * Empty subclass: a distinct class name with ProxyService behaviour unchanged.
 */
public class ServiceProxy10
        extends ProxyService {
}
