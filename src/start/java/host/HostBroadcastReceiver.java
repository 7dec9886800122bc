/*
 * Overrides two receive paths of Robolectric's BroadcastReceiver shadow. The two-argument
 * onReceive drops a broadcast that names another component when this receiver is declared in the
 * context's package. The three-argument onReceive, used for ordered delivery, swallows only the
 * "Broadcast already finished" IllegalStateException and rethrows everything else.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcast delivery as the phone does it, where Robolectric differs:
 * - a broadcast sent to one component (another app's receiver) reaches that component alone, not every
 *   receiver the app declares whose filter matches its action (a result receiver still gets it);
 * - a receiver given as the result receiver of two ordered broadcasts at once gets each broadcast's own
 *   result; Robolectric sets both on it before the first delivery, so the second finish is let pass.
 */
@Implements(BroadcastReceiver.class)
public class HostBroadcastReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver real;

    @Override
    protected void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getComponent();
        // Delivered when the intent names no component, names this receiver's own class, or when
        // this receiver is not declared, for example one registered at runtime.
        if (target == null || target.getClassName().equals(real.getClass().getName()) || !isDeclared(context)) {
            super.onReceive(context, intent);
        }
    }

    private boolean isDeclared(Context context) {
        try {
            // NameNotFoundException means the package manager knows no receiver of this class in
            // the context's package.
            context.getPackageManager().getReceiverInfo(new ComponentName(context, real.getClass()), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        try {
            super.onReceive(context, intent, abort);
        } catch (IllegalStateException e) {
            // The exception is matched by its message text, so any other IllegalStateException
            // still propagates.
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
        }
    }
}
