/*
 * Feeds a RecyclerView of rows, each showing an HTML-rendered shortcut text and dec text beside
 * two image buttons. The adapter holds its own list. setDetails replaces it and clearDetails
 * empties it, and each call then refreshes every row. Both buttons share one click listener.
 * Binding tags each button with the row position, and a click passes that position plus the
 * clicked button to the OnDetailsClickListener.
 */
package belrano.computer_keybord_shortcut.adapter;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.Logger;

import com.android.objects.CategoryDetails;

import java.util.ArrayList;

public class CategoryDetailsAdapter extends RecyclerView.Adapter<CategoryDetailsAdapter.DetailsViewHolder>{
    private final ArrayList<CategoryDetails> details = new ArrayList<>();
    /**
     * Null until setOnDetailsClickListener is called; clicks do nothing while it is null.
     */
    private OnDetailsClickListener listener;

    @Override
    public int getItemCount(){
        return details.size();
    }

    public void setDetails(ArrayList<CategoryDetails> details){
        this.details.clear();
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    public void clearDetails(){
        details.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DetailsViewHolder holder, int position){
        try{
            // Both buttons carry the position, so a click on either one can report which row it
            // came from.
            holder.whatsappButton.setTag(position);
            holder.shareButton.setTag(position);

            // A null or empty value blanks the view so a recycled row doesn't show the previous
            // row's text; from API 24 the form with a mode flag is used.
            if(details.get(position).shortcut != null && details.get(position).shortcut.length() > 0){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    holder.shortcutText.setText(Html.fromHtml(details.get(position).shortcut, Html.FROM_HTML_MODE_LEGACY));
                } else{
                    holder.shortcutText.setText(Html.fromHtml(details.get(position).shortcut));
                }
            } else{
                holder.shortcutText.setText("");
            }

            // The dec text follows the same empty and API-level rules as the shortcut text.
            if(details.get(position).dec != null && details.get(position).dec.length() > 0){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    holder.decText.setText(Html.fromHtml(details.get(position).dec, Html.FROM_HTML_MODE_LEGACY));
                } else{
                    holder.decText.setText(Html.fromHtml(details.get(position).dec));
                }
            } else{
                holder.decText.setText("");
            }
        } catch(Exception ex){
            // Errors are logged and the row stays partly bound rather than crashing the list.
            Logger.logException(ex);
        }
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_details, parent, false);
        return new DetailsViewHolder(v);
    }

    public void setOnDetailsClickListener(OnDetailsClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, so an item's id follows its index in the current list.
        return position;
    }

    public interface OnDetailsClickListener{
        /**
         * button is the clicked view itself, so the receiver can tell the two buttons apart.
         */
        void onDetailsClick(int position, View button);
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder{

        private final TextView shortcutText;
        private final TextView decText;
        private final ImageView whatsappButton;
        private final ImageView shareButton;

        View.OnClickListener clickListener = new View.OnClickListener(){
            public void onClick(View view){
                onItemClick(view);
            }
        };

        private void onItemClick(View view){
            // Reads the position stored on the button during binding; with no listener set, the
            // click does nothing.
            final int iPosition = (Integer) view.getTag();
            if(listener != null){
                listener.onDetailsClick(iPosition, view);
            }
        }

        private DetailsViewHolder(View itemView){
            super(itemView);
            shortcutText = itemView.findViewById(R.id.txt_category_shortcut);
            decText = itemView.findViewById(R.id.txt_category_dec);
            whatsappButton = itemView.findViewById(R.id.img_ideas_whatsapp);
            whatsappButton.setOnClickListener(clickListener);
            shareButton = itemView.findViewById(R.id.img_ideas_share);
            shareButton.setOnClickListener(clickListener);
        }
    }

}
