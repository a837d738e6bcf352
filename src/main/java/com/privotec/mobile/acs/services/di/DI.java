package com.privotec.mobile.acs.services.di;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * The app's injector: made from the first modules it is given, the same one after.
 */
public class DI {
    private static Injector sInjector;

    public static synchronized Injector createInjector(Module... modules) {
        if (sInjector == null) {
            sInjector = Guice.createInjector(modules);
        }
        return sInjector;
    }
}
