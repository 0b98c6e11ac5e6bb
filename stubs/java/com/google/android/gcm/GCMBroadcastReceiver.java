// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar):
// the manifest declares it for com.google.android.c2dm.intent.RECEIVE and
// com.google.android.c2dm.intent.REGISTRATION, and it passes each intent on to the app's
// <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
