/*
 * Feeds a RecyclerView grid of square category cards, each showing an HTML-rendered name and an
 * image that the shared ImageLoader fetches from a path resolved against the API base URL. The
 * adapter keeps its own copy of the category list. setCategories replaces it and clearCategories
 * empties it, and each call then refreshes every card. Binding stores the item's position as the
 * card's tag. The view holder's click listener reads that tag back and passes it to the registered
 * OnCategoryClickListener, so the caller looks up the category by index.
 */
package belrano.computer_keybord_shortcut.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.ads.ApiRequests;

import com.android.objects.CategoryData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{
    private final String logTag = CategoryAdapter.class.getSimpleName();
    /**
     * Owned list: setCategories copies the caller's items in, so later changes to the caller's
     * list don't reach the adapter until it is set again.
     */
    private final ArrayList<CategoryData> categories = new ArrayList<>();
    /**
     * Pixel size used for both the width and the height of every card, computed once at
     * construction.
     */
    private final int columnWidth;
    /**
     * Null until setOnCategoryClickListener is called; clicks do nothing while it is null.
     */
    private OnCategoryClickListener listener;
    private final ImageLoader imageLoader;

    public CategoryAdapter(ImageLoader imageLoader){
        this.imageLoader = imageLoader;

        // Square tiles, two per row
        int availableWidth = (Resources.getSystem().getDisplayMetrics().widthPixels - AppUtils.dpToPx(10));
        columnWidth = availableWidth / 2;
    }

    @Override
    public int getItemCount(){
        return categories.size();
    }

    /**
     * Replaces the contents rather than keeping the passed list; a null argument makes addAll
     * throw.
     */
    public void setCategories(ArrayList<CategoryData> categories){
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clearCategories(){
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position){
        // Sizing has its own try block so a layout failure is logged without skipping the text and
        // image binding below.
        try{
            // Width and height are both set to columnWidth right after, so the MATCH_PARENT values only act
            // as placeholders.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = Math.round(columnWidth);
            layoutParams.height = Math.round(columnWidth);
            holder.cardView.setLayoutParams(layoutParams);
        } catch(Exception ex){
            Logger.logException(ex);
        }
        try{
            // Set on every bind because recycled cards arrive still carrying an older position.
            holder.cardView.setTag(position);

            // A null or empty name clears the text; otherwise a recycled card would keep the
            // previous category's title.
            if(categories.get(position).category_name != null && categories.get(position).category_name.length() > 0){
                // The two-argument fromHtml with a mode flag exists only from API 24 (N); older
                // devices use the single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    holder.titleText.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
                } else{
                    holder.titleText.setText(Html.fromHtml(categories.get(position).category_name));
                }
            } else{
                holder.titleText.setText("");
            }

            // Reset first, so a recycled card shows the placeholder logo and a spinner instead of
            // the last category's image while the new one loads.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setImageResource(R.drawable.splash_logo);
            holder.progressBar.setVisibility(View.VISIBLE);

            String category_image_path;
            if(categories.get(position).category_image != null && categories.get(position).category_image.length() > 0){
                // The stored category_image is a path; ApiRequests.withBaseUrl turns it into the
                // URL handed to the loader.
                category_image_path = ApiRequests.withBaseUrl(categories.get(position).category_image);
                Logger.logInfo(logTag, "category_image_path:" + category_image_path);

                holder.imageView.setVisibility(View.VISIBLE);
                // The listener shows the spinner when loading starts and hides it on completion,
                // failure or cancellation.
                imageLoader.displayImage(category_image_path, holder.imageView, new ImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view){
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason){
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view){
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else{
                // With no image path, the image view is hidden and no load is started.
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.splash_logo);
            }
        } catch(Exception ex){
            // Any exception, such as an out-of-range position, is logged and leaves the card
            // partly bound instead of crashing the list.
            Logger.logException(ex);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, so an item's id follows its index in the current list.
        return position;
    }

    public interface OnCategoryClickListener{
        void onCategoryClick(int position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{

        private final TextView titleText;
        private final ProgressBar progressBar;
        private final ImageView imageView;
        private final CardView cardView;

        View.OnClickListener clickListener = new View.OnClickListener(){
            public void onClick(View view){
                onItemClick(view);
            }
        };

        private void onItemClick(View view){
            // Reads back the Integer position stored on the card by onBindViewHolder.
            final int iPosition = (Integer) view.getTag();
            if(listener != null){
                listener.onCategoryClick(iPosition);
            }
        }

        private CategoryViewHolder(View itemView){
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_category);
            progressBar = itemView.findViewById(R.id.progress_bar_category);
            imageView = itemView.findViewById(R.id.img_category);
            cardView = itemView.findViewById(R.id.lay_category);
            // Only the card takes clicks; the listener is attached once here and stays valid
            // across rebinds because the position comes from the tag.
            cardView.setOnClickListener(clickListener);
        }
    }
}
