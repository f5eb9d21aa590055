package com.valmerio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric runner for the app's tests: starts the stub server (stubs/server) once, and keeps
 * org.apache.http.* and the server out of the sandbox so that those classes come from httpclient/httpcore, not android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Runs for every test class that uses this runner.
        StubServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions, the sandbox loader would give tests their own copy of
        // StubServer. The server started here and the StubServer.offline flag set in tests would
        // then be separate classes with separate statics.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
