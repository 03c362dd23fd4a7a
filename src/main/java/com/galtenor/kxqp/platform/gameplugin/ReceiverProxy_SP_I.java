package com.galtenor.kxqp.platform.gameplugin;

/**
 * Empty subclass: a distinct class name with StubReceiver behaviour unchanged.
 */
public class ReceiverProxy_SP_I
        extends StubReceiver {
}
