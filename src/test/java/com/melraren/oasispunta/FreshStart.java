/*
 * Gives every test method a class-loader configuration of its own, and with it a sandbox of its
 * own. It does this by adding "Class#method" to the classes not to acquire; that name can never
 * match a real class, because '#' cannot appear in a Java identifier, so it only makes each
 * configuration different.
 */
package com.melraren.oasispunta;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as a fresh start of the program: the app's static state,
 * its threads and the replies still on their way from an earlier test stay in that test's sandbox.
 */
public class FreshStart extends RobolectricTestRunner {

    public FreshStart(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric keeps one sandbox per configuration: a name of the test's own makes a new one.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
    }
}
