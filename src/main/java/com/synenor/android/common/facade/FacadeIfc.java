/*
 * Declares access to the cache, cloud and local facades from one object.
 */
package com.synenor.android.common.facade;

public interface FacadeIfc {
    /**
     * The return types are the concrete facade classes, so an implementation must return those
     * classes or subclasses of them.
     */
    CacheFacade cache();
    CloudFacade cloud();
    LocalFacade local();
}
