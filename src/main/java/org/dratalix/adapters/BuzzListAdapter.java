/*
 * Turns a list of tweets into list rows, each showing the author's screen name and profile
 * picture, the tweet text and, when the tweet carries a photo, that photo. Images come through a
 * Volley ImageLoader backed by an LruBitmapCache that each adapter instance creates for itself.
 * Tapping a tweet photo hands its loaded bitmap to the adapter's Context, which therefore has to
 * implement OnPictureClickedListener.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.dratalix.R;
import org.dratalix.models.Media;
import org.dratalix.models.TwitterStatus;
import org.dratalix.network.LruBitmapCache;
import org.dratalix.network.RequestQueueSingleton;

public class BuzzListAdapter extends ArrayAdapter<TwitterStatus> {

    /**
     * Callback the adapter's Context must implement; it receives the bitmap currently shown in a
     * tapped tweet photo.
     */
    public interface OnPictureClickedListener {
        public void onPictureClicked(Bitmap image);
    }

    private LayoutInflater inflater;
    private final Context context;
    private final List<TwitterStatus> twitterStatuses;
    ImageLoader imageLoader;
    ImageLoader.ImageCache imageCache;

    /**
     * Keeps the caller's list for getView and builds the image loader once, so every row of this
     * adapter shares one bitmap cache.
     */
    public BuzzListAdapter(Context context, List<TwitterStatus> values) {
        super(context, R.layout.home_sta_list_child, values);
        this.context = context;
        this.twitterStatuses = values;
        imageCache = new LruBitmapCache();
        imageLoader = new ImageLoader(RequestQueueSingleton.newRequestQueue(context), imageCache);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; passing parent with attachToRoot false gives the
        // row the parent's layout params while leaving it to the list to attach the row.
        View rowView = inflater.inflate(R.layout.buzz_list_item, parent, false);

        TwitterStatus twitterStatus = this.twitterStatuses.get(position);

        // User screen name
        TextView nameTextView = (TextView) rowView.findViewById(R.id.buzz_list_item_user_name);
        nameTextView.setText("@" + twitterStatus.getUser().getScreen_name());

        // User image
        NetworkImageView userImageView = (NetworkImageView) rowView.findViewById(R.id.buzz_list_item_user_image);
        userImageView.setImageUrl(twitterStatus.getUser().getProfile_image_url_https(), imageLoader);

        // Tweet in text view
        TextView statusTextView = (TextView) rowView.findViewById(R.id.buzz_list_item_text);
        statusTextView.setText(twitterStatus.getText());

        // Tweet image
        String mediaUrl = getPhotoURLIfAvailable(twitterStatus);
        NetworkImageView imageView = (NetworkImageView) rowView.findViewById(R.id.buzz_list_item_image);
        // An empty string is how getPhotoURLIfAvailable reports that the tweet has no photo.
        if (!mediaUrl.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(mediaUrl, imageLoader);
            imageView.setOnClickListener(new ImageClickedListener(position, rowView, imageView));
        }
        else {
            // GONE rather than INVISIBLE, so a tweet without a photo takes up no space for it.
            imageView.setVisibility(View.GONE);
        }

        Log.d("BWR_LOG", twitterStatus.getText());

        return rowView;
    }

    /**
     * Returns the HTTPS URL of the first media entry whose type is "photo", or "" when the tweet
     * has no entities, no media list or no photo; for media typed [video, photo A, photo B] it
     * returns A's URL.
     */
    private String getPhotoURLIfAvailable(TwitterStatus twitterStatus) {
        if (twitterStatus.getEntities() == null || twitterStatus.getEntities().getMedia() == null) {
            return "";
        }
        List<Media> media = twitterStatus.getEntities().getMedia();
        for (int i = 0; i < media.size(); i++) {
            if (media.get(i).getType().equals("photo")) {
                return media.get(i).getMedia_url_https();
            }
        }
        return "";
    }

    /**
     * Click handler bound to one row's photo view; it reads whatever that view displays at the
     * moment of the click.
     */
    private class ImageClickedListener implements View.OnClickListener {
        private int index;
        private View rowView;
        private NetworkImageView imageView;

        private ImageClickedListener(int i, View rowView, NetworkImageView imageView) {
            this.index = i;
            this.rowView = rowView;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            Log.d("BWR_LOG", "Entre en onclick");
            // The drawable is null until the image has loaded, and then the click does nothing;
            // otherwise it must be a BitmapDrawable for the cast below.
            Drawable d = this.imageView.getDrawable();
            if (d != null) {
                Bitmap image = ((BitmapDrawable)d).getBitmap();
                ((OnPictureClickedListener) BuzzListAdapter.this.context).onPictureClicked(image);
            }
        }
    }
}
