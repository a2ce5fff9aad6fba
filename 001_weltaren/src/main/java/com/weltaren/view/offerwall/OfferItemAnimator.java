package com.weltaren.view.offerwall;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the offer wall grid: the default add, remove, move and change animations.
 */
public class OfferItemAnimator extends DefaultItemAnimator {
}
