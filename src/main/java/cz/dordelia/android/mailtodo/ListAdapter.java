/*
 * Displays the to-do items, lets a tap toggle an item's completed state, and can hide completed
 * items. generateItems rebuilds the visible index list and reports totals. It runs from reload and
 * setShowCompleted; setListItems only swaps the list, so one of those must follow it. Styling uses
 * DRAW_* bits plus the typefaces and colors prepared in setDrawFlags, which must run before rows
 * are bound or the colors stay 0.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a filtered view of mListItems. Adapter positions map through mVisibleIndexes to indexes in
 * the full list.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder>
{
    /**
     * Bits of the mask passed to setDrawFlags. They can be combined, for example DRAW_BOLD |
     * DRAW_COLOR is 9.
     */
    static final int DRAW_BOLD = 0x00000001;
    static final int DRAW_ITALIC = 0x00000002;
    static final int DRAW_UNDERLINE = 0x00000004;
    static final int DRAW_COLOR = 0x00000008;

    private List<ListItem> mListItems = new ArrayList<>(0);
    private List<Integer> mVisibleIndexes = new ArrayList<>(0);

    private boolean mShowCompleted = true;

    private Typeface mTypefaceNormal;
    private Typeface mTypefaceStarred;
    private int mColorNormal;
    private int mColorCompleted;
    private int mColorStarred;
    private int mFontSize;
    private int mDrawFlags;

    private OnItemChangeListener onItemChangeListener;


    interface OnItemChangeListener
    {
        /**
         * position is the index in the full item list, not the adapter position.
         */
        void onItemChange(int position, boolean completed);

        void onTotalChange(int total, int completed);
    }


    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView itemTextView;

        ItemViewHolder(LinearLayout v)
        {
            super(v);

            itemTextView = v.findViewById(R.id.item_name);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }

            // Maps the adapter position to the full-list index that the listener receives.
            int index = mVisibleIndexes.get(position);
            ListItem item = mListItems.get(index);
            item.completed = !item.completed;
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChange(index, item.completed);
            }

            if (mShowCompleted) {
                notifyItemChanged(position);
                return;
            }

            // position is an int, so remove(int) drops the entry at that position rather than an
            // Integer equal to it. This hides the just-completed row without a full rebuild, and
            // the totals are not reported again here.
            mVisibleIndexes.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
    {
        ListItem listItem = mListItems.get(mVisibleIndexes.get(position));
        int color = mColorNormal;
        // Recycled holders can keep strike-through or underline from a previous item, so both
        // flags are cleared before being reapplied.
        int flags = holder.itemTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG &
                ~Paint.UNDERLINE_TEXT_FLAG;

        // The completed color takes priority over the starred color, but a completed item that is
        // starred still gets the underline when DRAW_UNDERLINE is set.
        if (listItem.completed) {
            color = mColorCompleted;
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        else if (listItem.starred && (mDrawFlags & DRAW_COLOR) > 0) {
            color = mColorStarred;
        }

        if (listItem.starred && (mDrawFlags & DRAW_UNDERLINE) > 0) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        }

        holder.itemTextView.setTextColor(color);
        holder.itemTextView.setPaintFlags(flags);
        holder.itemTextView.setText(listItem.text);
        holder.itemTextView.setTypeface(listItem.starred? mTypefaceStarred : mTypefaceNormal);
        // 0 keeps the layout's text size. setTextSize(float) takes sp units.
        if (mFontSize > 0) {
            holder.itemTextView.setTextSize(mFontSize);
        }
    }

    @Override
    public int getItemCount()
    {
        return mVisibleIndexes.size();
    }


    private void generateItems()
    {
        int total = 0;
        int completed = 0;

        mVisibleIndexes.clear();
        // For example, items [done, open, done] with completed items hidden give visible indexes
        // [1], total 3 and completed 2.
        for (int i = 0; i < mListItems.size(); i++) {
            if (mListItems.get(i).completed) {
                total++;
                completed++;

                if (!mShowCompleted) {
                    continue;
                }
            }
            else {
                total++;
            }

            mVisibleIndexes.add(i);
        }

        notifyDataSetChanged();
        if (onItemChangeListener != null) {
            onItemChangeListener.onTotalChange(total, completed);
        }
    }

    void reload()
    {
        generateItems();
    }


    ListAdapter(OnItemChangeListener listener)
    {
        super();
        onItemChangeListener = listener;
    }


    void setListItems(List<ListItem> listItems)
    {
        mListItems = listItems;
    }

    void setShowCompleted(boolean showCompleted)
    {
        mShowCompleted = showCompleted;
        generateItems();
    }

    void setFontSize(int size)
    {
        mFontSize = size;
        notifyDataSetChanged();
    }

    void setDrawFlags(Context ctx, int flags)
    {
        int style = 0;

        mTypefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);

        if ((flags & DRAW_ITALIC) > 0) {
            style |= Typeface.ITALIC;
        }

        String family = "sans-serif";
        // For example, DRAW_BOLD | DRAW_ITALIC (3) gives BOLD|ITALIC in the sans-serif-black
        // family. Adding DRAW_COLOR keeps plain bold sans-serif, and the starred color then sets
        // those items apart.
        if ((flags & DRAW_BOLD) > 0) {
            style |= Typeface.BOLD;
            if ((flags & DRAW_COLOR) == 0) {
                family = "sans-serif-black";
            }
        }

        mTypefaceStarred = Typeface.create(family, style);

        mColorNormal = ContextCompat.getColor(ctx, R.color.listitem_text);
        mColorCompleted = ContextCompat.getColor(ctx, R.color.listitem_text_completed);
        mColorStarred = ContextCompat.getColor(ctx, R.color.listitem_text_starred);

        mDrawFlags = flags;
        notifyDataSetChanged();
    }
}
