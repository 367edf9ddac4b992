/*
 * Lets the game run in Robolectric tests: the static block installs a security manager once, when
 * the runner class loads, and each test's class loader config is rebuilt from Robolectric's own so
 * that the javax.microedition classes load inside the sandbox. Exit calls made from game code then
 * throw instead of ending the JVM.
 */
package com.fs.game;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads javax.* classes into its sandbox; this runner also takes the game's own
 * J2ME layer (javax.microedition.lcdui and javax.microedition.a) into it. The program's own
 * System.exit (the game loop's end once a test stops it, the exit dialog's yes) is refused: it
 * would end the test JVM before surefire has its report.
 */
public class GameRunner extends RobolectricTestRunner {

    static {
        // Installed once per JVM, before any test runs, so every later System.exit goes through
        // checkExit.
        System.setSecurityManager(new SecurityManager() {
            // Left empty, so every other permission is granted and only exits are ever checked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A new Throwable's stack trace is the call chain of the exit request.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    // && binds before ||, so a frame from the first package always refuses the
                    // exit, while one from com.fs.game refuses it unless its name starts with this
                    // runner's name.
                    if (frame.getClassName().startsWith("com.cyraria.") || frame.getClassName().startsWith("com.fs.game.")
                            && !frame.getClassName().startsWith(GameRunner.class.getName())) {
                        // Thrown inside System.exit, so the exit never happens and the exception
                        // reaches the calling game code.
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    public GameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The nine values Robolectric computed are copied field by field, because this constructor
        // takes them all and the class offers no copy.
        InstrumentationConfiguration base = super.createClassLoaderConfig(method);
        return new InstrumentationConfiguration((Map<String, String>) get(base, "classNameTranslations"),
                (Set<MethodRef>) get(base, "interceptedMethods"), (List<String>) get(base, "instrumentedPackages"),
                (Set<String>) get(base, "instrumentedClasses"), (Set<String>) get(base, "classesToNotAcquire"),
                (Set<String>) get(base, "packagesToNotAcquire"), (Set<String>) get(base, "classesToNotInstrument"),
                (Set<String>) get(base, "packagesToNotInstrument"), (String) get(base, "classesToNotInstrumentRegex")) {
            @Override
            public boolean shouldAcquire(String name) {
                // Checked before Robolectric's own rule, which would turn any javax.* name away.
                return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.a.")
                        || super.shouldAcquire(name);
            }
        };
    }

    private static Object get(Object config, String field) {
        try {
            // If a field is renamed, the lookup fails and the runner stops with an
            // IllegalStateException.
            Field f = InstrumentationConfiguration.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
