package com.galtenor.kxqp.platform.gameplugin;

/**
 * Empty subclass: a distinct class name with NativeService behaviour unchanged.
 */
public class ServiceProxy_SP_A1
        extends NativeService {
}
