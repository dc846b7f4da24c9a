/*
 * Maps module names to provider classes, and provider classes to module instances, in static maps
 * shared across the process. The name table is filled in the static initializer. registerModule
 * looks the name up there and stores the module under the resulting class, so getModule finds it
 * only with the class that getProviderClass returns for that name. The listener and installer are
 * held in static fields for callers to read.
 */
package app.module;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.spi.module.Module;
import com.belrazo.spi.provider.Provider;
import com.belrazo.spi.provider.QRScannerProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Module registry for application
 */
public final class ModuleRegistry {
    private static final Map<String, Class<? extends Provider>> providerClasses = new HashMap<>(5);
    private static final Map<Class<? extends Provider>, Module> loadedModules = new HashMap<>(5);

    private static LoadListener listener;
    private static ModuleInstaller installer;

    public static void setListener(LoadListener l) {
        listener = l;
    }

    public static LoadListener getListener() {
        return listener;
    }

    public static ModuleInstaller getInstaller() {
        return installer;
    }

    static {
        // The only built-in name; any other name gives getProviderClass a null result.
        providerClasses.put("QRScanner", QRScannerProvider.class);
    }

    /**
     * @param name Name of the providerClass that is used for this module
     * @param module module which implement a providerClass
     */
    public static void registerModule(String name, Module module) {
        // A null module is rejected before any lookup, so this method never stores a null value.
        if (module == null) throw new RuntimeException("Invalid module object");

        Class<? extends Provider> providerCls = providerClasses.get(name);
        loadedModules.put(providerCls, module);
    }

    public static Class<? extends Provider> getProviderClass(String name) {
        if (TextUtils.isEmpty(name)) throw new RuntimeException("Invalid module name");

        return providerClasses.get(name);
    }

    /**
     * Unchecked cast: a mismatched T surfaces as ClassCastException where the caller uses the
     * result, and an unregistered class returns null.
     */
    public static <T extends Module> T getModule(Class<? extends Provider> providerClass) {
        return (T)loadedModules.get(providerClass);
    }

    public interface ModuleInstaller {
        void install(Context context);
    }

    public enum InstallState {
        FAILED,
        INSTALLED
    }

    public interface LoadListener {
        void install(String moduleName, ResultListener r);
    }

    public interface ResultListener {
        void onResult(InstallState state);
    }
}
