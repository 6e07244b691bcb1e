/*
 * Shows, full size, a bitmap that the creator of this fragment passes in its arguments bundle, and
 * logs a message instead when no bitmap was passed.
 */
package org.dratalix.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.dratalix.R;

public class EnlargeImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enlarge_image, container, false);
		
		// The fragment needs an arguments bundle, and the caller must store the bitmap under this
		// exact key, or the image stays empty.
		Bitmap image = getArguments().getParcelable("com.dratalix.ENLARGED_IMAGE_VALUE");
		if (image != null) {
			ImageView enlargedImage = (ImageView) view.findViewById(R.id.fragment_enlarged_image);
			enlargedImage.setImageBitmap(image);
		} else {
			Log.d("BWR_LOG", "Error al cargar imagen");
		}
		
		return view;
	}
	

}
