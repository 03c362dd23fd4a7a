package com.galtenor.kxqp.platform.gameplugin;

/**
 * Empty subclass: a distinct class name with ReceiverProxy behaviour unchanged.
 */
public class ReceiverProxy_SP_A
        extends ReceiverProxy {
}
