/*
 * Feeds a RecyclerView of app icons that the shared ImageLoader loads from each item's
 * app_icon_url, with a spinner shown over each icon while it loads. The adapter keeps its own
 * list. setMoreApps replaces it and clearMoreApps empties it, and each call then refreshes every
 * item. Binding tags the icon container with its position. On a click, the listener looks up that
 * item in the adapter's list and passes the whole MoreAppData to the OnMoreAppClickListener rather
 * than just an index.
 */
package belrano.computer_keybord_shortcut.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.Logger;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder>{
    private final String logTag = MoreAppsAdapter.class.getSimpleName();
    private final ArrayList<MoreAppData> moreApps = new ArrayList<>();
    /**
     * Null until setOnMoreAppClickListener is called; clicks do nothing while it is null.
     */
    private OnMoreAppClickListener listener;
    private final ImageLoader imageLoader;

    public MoreAppsAdapter(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount(){
        return moreApps.size();
    }

    public void setMoreApps(ArrayList<MoreAppData> moreApps){
        this.moreApps.clear();
        this.moreApps.addAll(moreApps);
        notifyDataSetChanged();
    }

    public void clearMoreApps(){
        moreApps.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MoreAppsViewHolder holder, final int position){
        // The click listener reads this position back to find the item.
        holder.iconContainer.setTag(position);
        // Clearing both the resource and the bitmap wipes a recycled icon, so the previous app's
        // image isn't shown while the new one loads.
        holder.iconView.setImageResource(0);
        holder.iconView.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        Logger.logInfo(logTag, "app_icon_url:" + moreApps.get(position).app_icon_url);

        // The URL goes to the loader as stored, with no base URL joined on; the spinner shows when
        // loading starts and hides on completion, failure or cancellation.
        imageLoader.displayImage(moreApps.get(position).app_icon_url, holder.iconView, new ImageLoadingListener(){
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
    }

    public void setOnMoreAppClickListener(OnMoreAppClickListener listener){
        this.listener = listener;
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppsViewHolder(v);
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, so an item's id follows its index in the current list.
        return position;
    }

    public interface OnMoreAppClickListener{
        void onMoreAppClick(MoreAppData moreAppData);
    }

    class MoreAppsViewHolder extends RecyclerView.ViewHolder{

        private final FrameLayout iconContainer;
        private final ImageView iconView;
        private final ProgressBar progressBar;

        private MoreAppsViewHolder(View itemView){
            super(itemView);
            iconContainer = itemView.findViewById(R.id.lay_more_apps);
            iconView = itemView.findViewById(R.id.img_more_apps);
            progressBar = itemView.findViewById(R.id.progress_bar_more_apps);
            // The container, not the image view, takes the clicks, and the listener is attached
            // once per holder.
            iconContainer.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener(){
            public void onClick(View view){
                int iPosition = (Integer) view.getTag();
                if(listener != null){
                    // Looks up the item at click time, so it reflects the list as it stands then.
                    listener.onMoreAppClick(moreApps.get(iPosition));
                }
            }
        };
    }
}
