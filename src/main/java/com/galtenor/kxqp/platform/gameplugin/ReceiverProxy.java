package com.galtenor.kxqp.platform.gameplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * tag is static, so each new instance overwrites it with its own simple name.
 */
public class ReceiverProxy
      extends BroadcastReceiver {
    private static String tag;

    public ReceiverProxy() {
        tag = getClass().getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
