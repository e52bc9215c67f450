/*
 * Host stand-in (not part of the app): plays Android's part for the app's services under
 * Robolectric, which records startService and answers bindService with a null binder. Registered
 * through robolectric.properties. Each service that the manifest declares is created on first use;
 * a started intent (explicit, or implicit through the manifest's intent filters) reaches that
 * service's onStartCommand on the main looper, and a bind is answered with the service's own
 * onBind binder.
 */
package androidhost;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowIntentService;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    static final Map<ComponentName, Service> services = new HashMap<>();
    static final Map<ComponentName, IBinder> binders = new HashMap<>();
    static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();
    static final Map<ComponentName, Integer> lastStartIds = new HashMap<>();
    static int startId;

    @Resetter
    public static void reset() {
        for (final Service service : new ArrayList<>(services.values())) {
            try {
                service.onDestroy();
            } catch (final IllegalArgumentException e) {
                // a receiver it registered went with the earlier test's application
            }
        }
        services.clear();
        lastStartIds.clear();
        binders.clear();
        connections.clear();
    }

    /** The running instance of a service class, or null before its first use. */
    public static <T extends Service> T service(final Class<T> type) {
        for (final Service service : services.values()) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    static ComponentName resolve(final Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        final ResolveInfo info =
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null
                : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    static Service obtain(final ComponentName component, final Intent intent) {
        Service service = services.get(component);
        if (service == null) {
            try {
                final Class<? extends Service> type =
                        Class.forName(component.getClassName()).asSubclass(Service.class);
                // created within the caller's turn of the main looper, as on Android (the
                // controller's create() would run the looper, and with it other work, mid-call)
                service = Robolectric.buildService(type, intent).get();
                service.onCreate();
            } catch (final ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component, service);
        }
        return service;
    }

    static void post(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        validateServiceIntent(intent);
        final ComponentName component = resolve(intent);
        if (component == null) {
            return null;
        }
        final Service service = obtain(component, intent);
        // One counter is shared by all services, unlike Android, which numbers start ids from 1
        // for each service. So a service's first start can get id 3 here.
        final int id = ++startId;
        lastStartIds.put(component, id);
        post(() -> service.onStartCommand(intent, 0, id));
        return component;
    }

    /**
     * As Android: a service that stopped itself (with no start id, or with the last one it was
     * given) and that nothing binds is destroyed; the next use creates a new one.
     */
    static void destroyStopped() {
        for (final ComponentName component : new ArrayList<>(services.keySet())) {
            final ShadowService shadow = Shadow.extract(services.get(component));
            final int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            final boolean outright = shadow instanceof HostIntentService
                    && ((HostIntentService) shadow).stoppedWithoutId;
            // This check runs only from Host.idle(), so a service that stopped itself lives on
            // until the next idle instead of going on its own as on Android.
            if (shadow.isStoppedBySelf() && !connections.containsValue(component)
                    && (outright || id == 0 || id >= lastStartIds.getOrDefault(component, 0))) {
                services.remove(component).onDestroy();
                binders.remove(component);
            }
        }
    }

    @Implementation
    @Override
    protected boolean stopService(final Intent intent) {
        validateServiceIntent(intent);
        final ComponentName component = resolve(intent);
        if (component == null || connections.containsValue(component)) {
            return false;
        }
        final Service service = services.remove(component);
        binders.remove(component);
        if (service != null) {
            service.onDestroy();
        }
        return service != null;
    }

    /** As Android: an implicit service intent is refused only from a target of API 21 on. */
    @Implementation
    @Override
    protected void validateServiceIntent(final Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                        >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            throw new IllegalArgumentException("Service Intent must be explicit: " + intent);
        }
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection,
            final int flags) {
        validateServiceIntent(intent);
        final ComponentName component = resolve(intent);
        if (component == null) {
            return false;
        }
        // The flags are ignored, so binding always creates the service, unlike Android, which
        // creates it only with BIND_AUTO_CREATE.
        final Service service = obtain(component, intent);
        IBinder binder = binders.get(component);
        // One binder is kept per component, even a null one, where Android asks onBind again for
        // an intent that is not filter-equal to an earlier one.
        if (binder == null && !binders.containsKey(component)) {
            binder = service.onBind(intent);
            binders.put(component, binder);
        }
        connections.put(connection, component);
        final IBinder given = binder;
        post(() -> {
            if (connections.containsKey(connection)) {
                connection.onServiceConnected(component, given);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(final ServiceConnection connection) {
        // Only forgets the connection. Unlike Android, no onUnbind is called, and a service kept
        // only by bindings is not destroyed when its last client goes.
        connections.remove(connection);
    }

    /**
     * Notes a stopSelf() with no start id, which on Android stops the service whatever start ids
     * came after it; Robolectric records it in the same flag as stopSelf(id). Registered through
     * robolectric.properties.
     */
    @Implements(IntentService.class)
    public static class HostIntentService extends ShadowIntentService {
        boolean stoppedWithoutId;

        @Implementation
        @Override
        protected void stopSelf() {
            stoppedWithoutId = true;
            super.stopSelf();
        }
    }

    /**
     * Android prepares a managed dialog each time it shows it; Robolectric only when it creates
     * it. Registered through robolectric.properties.
     */
    @Implements(Activity.class)
    public static class HostActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(final int id, final Bundle args) {
            final Dialog dialog = getDialogById(id);
            if (dialog != null) {
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                        ClassParameter.from(Bundle.class, args));
            }
            return super.showDialog(id, args);
        }
    }
}
