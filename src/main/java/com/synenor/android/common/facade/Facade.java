package com.synenor.android.common.facade;

/**
 * Holds one facade of each data layer. Lazily created singleton with no synchronization, so it
 * must only be reached from the main thread.
 */
public class Facade implements FacadeIfc {
    private static Facade instance;

    /**
     * Built once with the singleton, so every caller of cache(), cloud() and local() shares the
     * same three objects.
     */
    private CacheFacade cacheFacade = new CacheFacade();
    private CloudFacade cloudFacade = new CloudFacade();
    private LocalFacade localFacade = new LocalFacade();

    /**
     * Private so getInstance is the only way to reach the facades.
     */
    private Facade() {
    }

    public static Facade getInstance() {
        if (instance == null) {
            instance = new Facade();
        }

        return instance;
    }

    @Override
    public CacheFacade cache() {
        return cacheFacade;
    }

    @Override
    public CloudFacade cloud() {
        return cloudFacade;
    }

    @Override
    public LocalFacade local() {
        return localFacade;
    }
}
