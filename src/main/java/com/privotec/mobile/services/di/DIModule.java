/*
 * A Guice module that supplies the Context it was given and binds two services in singleton scope.
 */
package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.services.AnalyticsFlurryService;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.services.CameraService;

/**
 * Binds the game framework's services.
 */
public class DIModule extends AbstractModule {
    private final Context mContext;

    public DIModule(Context context) {
        mContext = context;
    }

    @Override
    protected void configure() {
        bind(Context.class).toInstance(mContext);
        // Requests for AnalyticsService resolve to the Flurry agent, and Singleton scope makes
        // every injection from one injector share a single instance.
        bind(AnalyticsService.class).to(AnalyticsFlurryService.class).in(Singleton.class);
        bind(CameraService.class).in(Singleton.class);
    }
}
