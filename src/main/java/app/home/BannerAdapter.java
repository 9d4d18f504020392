/*
 * Binds a looping banner slider. Each item is a string map: Glide loads its "gambar" image from
 * the server's slider folder, and its "jenis" and "link" values decide what a tap does. Touch
 * events pause auto sliding through the given MainViewModel and post delayed main-thread callbacks
 * that restore its flags. Depending on jenis, a completed single tap opens the link through an
 * intent or stores it in the view model.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.WebViewActivity;
import com.quasarix.otoreport.library.setting;

import java.util.HashMap;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {
    private List items;
    private final int imageDp;
    private final Activity activity;
    private final int layoutId;
    /**
     * Recreated on every bind. The touch listeners of all items read this field, so they all use
     * the detector created by the latest bind.
     */
    private GestureDetector gestureDetector;
    private MainViewModel touchModel;

    @Override
    public int getItemCount() {
        // Example: five items give 5000 positions. An empty list gives 0, so onBindViewHolder and
        // its modulo are never reached.
        return items.size() * 1000;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Folds the virtual position back into the list; for example, position 12 with five items
        // reads index 2.
        final HashMap<String, String> data = (HashMap<String, String>) items.get(position % items.size());

        final String imageUrl = data.get("gambar");
        final String jenis = data.get("jenis");
        final String link = data.get("link");

        BannerViewHolder itemHolder;
        if (holder instanceof BannerViewHolder) {
            itemHolder = (BannerViewHolder) holder;
        } else {
            return;
        }

        // Converts imageDp to pixels. At density 2.0, 100 dp becomes 200 px, so the image is
        // requested at 400 by 200, a 2:1 box.
        final int pixelDp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageDp, activity.getResources().getDisplayMetrics()));
        final String url = setting.serverUrl + "images/slider/" + imageUrl;

        itemHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(itemHolder.image.getContext())
                .load(url)
                .centerCrop()
                .override(pixelDp * 2, pixelDp)
                .into(itemHolder.image);

        gestureDetector = new GestureDetector(activity,new TapListener());

        itemHolder.touchArea.setOnTouchListener((v, event) -> onSliderTouch(jenis, link, v, event));
    }

    private void unlockSlide() {
        this.touchModel.setAutoSlide(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new BannerViewHolder(v);
    }

    public BannerAdapter(Activity activity, List items, int layoutId, int imageDp, MainViewModel touchModel) {
        this.items = items;
        this.imageDp = imageDp;
        this.activity = activity;
        this.layoutId = layoutId;
        this.touchModel = touchModel;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View touchArea;

        public BannerViewHolder(View view) {
            super(view);

            this.image = view.findViewById(R.id.imageSlider);
            this.touchArea = view.findViewById(R.id.sliderTouchArea);
        }
    }

    /**
     * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent return true for the up
     * event that ends a single tap.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * Consumes every event by returning true. Every down or move event posts a new delayed
     * callback and none are cancelled, so a drag queues many re-enables of auto slide.
     */
    private boolean onSliderTouch(String jenis, String link, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.touchModel.setTouchReleased(false);
            this.touchModel.setAutoSlide(false);

            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> unlockSlide(), 3000);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchModel.setTouchReleased(false);
            this.touchModel.setAutoSlide(false);

            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> unlockSlideAfterDown(), 3000);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up and cancel events leave auto slide as it is and mark the touch as released one
            // second later.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> unlockSlideAfterUp(), 1000);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> unlockSlideAfterCancel(), 1000);
        }

        // A completed tap acts on jenis. Any other event, including the up of a drag, turns auto
        // slide off again after the callbacks above were posted.
        if (gestureDetector.onTouchEvent(event)) {
            Intent intent = null;
            // Jenis "1" stops here with no action. Jenis "2" opens the link as a URI, and "3"
            // hands it to WebViewActivity under the "target" extra.
            if (jenis.equals("1")) return true;
            else if (jenis.equals("2")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
            } else if (jenis.equals("3")) {
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("target", link);
            } else if (jenis.equals("4")) {
                // Jenis "4" starts no activity; it only stores the link for observers of the view
                // model's menu link.
                this.touchModel.setMenuLink(link);
            }

            if (intent != null) activity.startActivity(intent);
        } else this.touchModel.setAutoSlide(false);

        return true;
    }

    private void unlockSlideAfterDown() {
        this.touchModel.setAutoSlide(true);
    }

    private void unlockSlideAfterUp() {
        this.touchModel.setTouchReleased(true);
    }

    private void unlockSlideAfterCancel() {
        this.touchModel.setTouchReleased(true);
    }
}
