/* Stand-in for the Google Maps BitmapDescriptorFactory. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        // Works before Maps is initialised, unlike the real factory.
        return new BitmapDescriptor(image);
    }
}
