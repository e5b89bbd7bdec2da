/*
 * Joins the six cloud collection contracts into the single type that CloudFacade implements, so
 * CloudFacade must forward every method they declare.
 */
package com.synenor.android.common.facade;

import com.synenor.android.server.firestore.collections.ClickCollectionIfc;
import com.synenor.android.server.firestore.collections.GiftCollectionIfc;
import com.synenor.android.server.firestore.collections.SpeedCollectionIfc;
import com.synenor.android.server.firestore.collections.UserAchievementsCollectionIfc;
import com.synenor.android.server.firestore.collections.UserCollectionIfc;
import com.synenor.android.server.firestore.collections.UserDetailsCollectionIfc;

/**
 * Adding a method to any of these interfaces requires a matching forwarding method in CloudFacade.
 */
public interface CloudFacadeIfc extends GiftCollectionIfc, ClickCollectionIfc, SpeedCollectionIfc,
                                   UserCollectionIfc, UserDetailsCollectionIfc, UserAchievementsCollectionIfc {
}
