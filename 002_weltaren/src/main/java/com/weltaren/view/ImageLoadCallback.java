/*
 * Animates offer images into view after they load. A fresh download scales the view from zero to
 * full size around its centre over 300 ms, overshooting a little before it settles. An image
 * served from cache appears at once and is only logged.
 */
package com.weltaren.view;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.weltaren.images.ImageLoadListener;

final class ImageLoadCallback implements ImageLoadListener
{
	final OffersAdapter adapter;
	
	ImageLoadCallback(OffersAdapter offersAdapter){
		adapter = offersAdapter;
	}
	@Override
	public void onImageLoaded(ImageView view, boolean loadedFromCache)
	{

		if (!loadedFromCache)
		{
			ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			animation.setInterpolator(new OvershootInterpolator());
			view.startAnimation(animation);
		}
		else{
			Log.i("OffersFragment","loadedFromCache: "+loadedFromCache);
		}
	}

}
