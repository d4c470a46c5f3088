/*
 * Base application that supplies a lazily created dependency component and injects the concrete
 * LanguagesApplication into it once. The component manager's supplier builds an AppComponent with
 * a ContextModule wrapping this application. onCreate runs injection before the superclass's
 * onCreate, so every setup the superclass triggers already sees injected fields.
 */
package com.ixvevel.languages.application;

import com.ixvevel.np.shared.application.SharedApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import di.LanguagesApplicationInjector;

import injection.Casts;
import injection.ComponentHolder;

public abstract class Hilt_LanguagesApplication extends SharedApplication implements ComponentHolder {
    /**
     * The supplier is only invoked through the manager, so the component is built when
     * generatedComponent is first called, not at field initialization.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder().contextModule(new appmodule.ContextModule(Hilt_LanguagesApplication.this)).build();
        }
    });
    private boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ApplicationComponentManager getComponentManager() {
        return this.componentManager;
    }

    @Override
    public void onCreate() {
        // Injection must come before super.onCreate so the superclass's startup work finds its
        // dependencies already set.
        injectDependencies();
        super.onCreate();
    }

    protected void injectDependencies() {
        // Guards against double injection if this method is called again, for example by a
        // subclass.
        if (!this.injected) {
            this.injected = true;
            ((LanguagesApplicationInjector) generatedComponent()).inject((LanguagesApplication) Casts.unsafeCast(this));
        }
    }
}
