/*
 * Binds Item objects to gallery_cell views for a thumbnail grid. Each cell shows the item's
 * drawable, an optional title, and an overlay background when its position is selected. Display
 * settings are kept in fields, and every setter calls notifyDataSetChanged (always, or only when
 * the value changes) so that visible cells bind again. Item stores a bitmap, a drawable and a load
 * Status, and the setBitmap overloads keep them consistent, using a cached bad_image bitmap when
 * no bitmap is given. Subclasses hook into each bind through updateImage.
 */
package com.zalvotec.ImageSearchActivity.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.graphics.Size;
import com.zalvotec.ImageSearchActivity.R;
import com.zalvotec.ImageSearchActivity.helpers.SearchHelper;
import com.zalvotec.debug.D;
import com.zalvotec.widgets.SelectableArrayListAdapter;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.List;

/** The adapter for the thumbnail gallery grid
 *
 */
public class ThumbGalleryAdapter<T extends ThumbGalleryAdapter.Item> extends SelectableArrayListAdapter<T> {

    /**
     * Background shown on selected cells; cells that are not selected get 0, which removes the
     * background.
     */
    protected int mItemOverlayRes;
    /**
     * While null, the image and overlay keep the size from the inflated layout.
     */
    protected Size mThumbSize;
    protected boolean mShowItemTitle = true;
    protected int mThumbPadding = 0;

    public ThumbGalleryAdapter(Context context){
        super(context, R.layout.gallery_cell);
    }

    public ThumbGalleryAdapter(Context context, List<T> objects) {
        super(context, R.layout.gallery_cell, 0, objects);
    }

    public void setItemOverlayResource(int itemOverlayRes){
        mItemOverlayRes = itemOverlayRes;
        notifyDataSetChanged();
    }

    public void setThumbSize(Size thumbSize){
        mThumbSize = thumbSize;
        notifyDataSetChanged();
    }

    public Size getThumbSize(){ return mThumbSize;}

    public void setShowItemTitle(boolean showItemTitle){
        // Notifies only on a real change, which avoids needless rebinds.
        if(showItemTitle != mShowItemTitle){
            mShowItemTitle = showItemTitle;
            notifyDataSetChanged();
        }
    }

    public void setThumbPadding(int padding){
        if(padding != mThumbPadding){
            mThumbPadding = padding;
            notifyDataSetChanged();
        }
    }

    public int getThumbPadding(){ return mThumbPadding;}

    public boolean getShowItemTitle(){return mShowItemTitle;}

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // if there is no recyclable view, inflate a new one
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.gallery_cell, null);
        }
        // Set on recycled cells too, so a changed padding reaches them.
        convertView.setPadding(mThumbPadding, mThumbPadding, mThumbPadding, mThumbPadding);

        ImageView image = convertView.findViewById(R.id.image);
        TextView titleText = convertView.findViewById(R.id.title);
        LinearLayout overlayLayout = convertView.findViewById(R.id.overlay);

        Item item = getItem(position);

        // Checks identity against the item tagged at the last bind, telling updateImage whether
        // this recycled view already showed the same item.
        boolean sameItem = (convertView.getTag() == item);

        // set the dataset fields
        image.setImageDrawable(item.drawable);
        updateImage(convertView, sameItem);

        // set the grid cell size, if it changed
        if(mThumbSize != null){
            ViewGroup.LayoutParams param = image.getLayoutParams();
            if(param == null || param.width != mThumbSize.width || param.height != mThumbSize.height){
                int widthPaddings = mThumbPadding*2;
                int heightPadding = mThumbPadding*2;
                // Padding is taken off both sides: a 120x120 thumb with padding 4 gives a 112x112
                // image and overlay.
                image.setLayoutParams(new FrameLayout.LayoutParams(mThumbSize.width - widthPaddings, mThumbSize.height - heightPadding));
                overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(mThumbSize.width - widthPaddings, mThumbSize.height - heightPadding));
            }
        }

        titleText.setText(item.title);
        // The title is hidden when titles are turned off or when the item has none.
        titleText.setVisibility(mShowItemTitle && item.title != null? View.VISIBLE : View.GONE);

        overlayLayout.setBackgroundResource(isSelected(position)? mItemOverlayRes : 0);

        // The tag is set last so that the next bind of this view can compare against it.
        convertView.setTag(item);
        return convertView;
    }

    /**
     * Empty hook that subclasses can override to change the image after the drawable is set.
     */
    protected void updateImage(View thumbView, boolean isSameItem){

    }


    /** A gallery item
     *
     */
    public static class Item implements Serializable{
        private static final long serialVersionUID = -2354062587815659014L;

        /**
         * Bitmap and drawable are transient, so only status and title survive serialization.
         */
        protected transient Bitmap bitmap;
        public Status status = Status.PENDING;
        protected transient Drawable drawable;
        public String title;

        public Item() {
        }

        /**
         * The bitmap is not copied, so getBitmap on the copy returns null until setBitmap is
         * called.
         */
        public Item(Item copy) {
            status = copy.status;
            drawable = copy.drawable;
            title = copy.title;
        }

        public Bitmap getBitmap(){ return bitmap;}
        public Drawable getDrawable(){ return drawable;}

        public void setStatus(Resources resources, Status newStatus){
            // Error statuses get the bad_image placeholder. Other statuses pass null, which clears
            // the drawable.
            Bitmap bitmap = Status.isError(newStatus)? SearchHelper.loadResourceImageCached(resources, R.drawable.bad_image) : null;
            setBitmap(resources, bitmap, newStatus);
        }

        public void setBitmap(Resources resources, Bitmap bitmap){
            // A null bitmap is recorded as ERROR_OTHER instead of LOADED.
            setBitmap(resources, bitmap, bitmap != null? Status.LOADED : Status.ERROR_OTHER);
        }

        public void setBitmap(Resources resources, int localResourceId, Status status){
            Bitmap bitmap = BitmapFactory.decodeResource(resources, localResourceId);
            setBitmap(resources, bitmap, status);
        }

        public void setBitmap(Resources resources, Bitmap bitmap, Status newStatus){
            if(Status.isError(newStatus) || bitmap == null)
                D.printCallers();
            // LOADED requires a bitmap; the exception is thrown before any field changes.
            if(bitmap == null && newStatus == Status.LOADED)
                throw new InvalidParameterException("LOADED status must have a non-null Bitmap");

            // Without a bitmap the drawable stays null, so the cell shows nothing, while the
            // bitmap field still falls back to the cached bad_image.
            drawable = (bitmap != null? new BitmapDrawable(resources, bitmap) : null);
            status = newStatus;

            if(bitmap != null){
                this.bitmap = bitmap;
            }
            else{
                this.bitmap = SearchHelper.loadResourceImageCached(resources, R.drawable.bad_image);
            }
        }

        public enum Status{
            PENDING, LOADING, LOADED, ERROR_OOM, ERROR_OTHER;
            /**
             * Exactly the two ERROR_ values count as errors; PENDING, LOADING and LOADED do not.
             */
            public static boolean isError(Status status){
                return status == ERROR_OTHER || status == ERROR_OOM;
            }
        }

    }
}
