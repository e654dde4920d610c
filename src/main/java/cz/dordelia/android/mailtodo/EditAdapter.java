/*
 * Lets the user edit a list of ListItem rows in place, each with editable text, a star toggle and
 * a drag handle. The list passed in is used directly, so every edit, star, reorder, addition and
 * removal lands in the caller's list, which getItems returns. Typed text is not tracked per
 * keystroke. It is copied into the item when the field loses focus, or before a star toggle
 * rebinds the row. Dragging is left to OnItemStartDragListener, which is called when a handle is
 * pressed.
 */
package cz.dordelia.android.mailtodo;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.ItemViewHolder>
{
    private List<ListItem> mItems = new ArrayList<>(0);
    private OnItemStartDragListener mOnItemStartDragListener;


    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        EditText itemTextView;
        ImageView itemHandleView;
        ImageView itemStarView;

        @SuppressLint("ClickableViewAccessibility")
        ItemViewHolder(ViewGroup v)
        {
            super(v);

            itemTextView = v.findViewById(R.id.item_name);
            itemHandleView = v.findViewById(R.id.item_drag);
            itemStarView = v.findViewById(R.id.item_star);

            itemStarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // NO_POSITION (-1) is returned while the holder is being removed or is waiting
                    // for layout, and the click is ignored then.
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }

                    ListItem item = mItems.get(position);
                    item.starred = !item.starred;
                    // Saves focused, unsaved text first, because notifyItemChanged rebinds the row
                    // and setText would overwrite it with the old item text.
                    if (itemTextView.hasFocus()) {
                        item.text = itemTextView.getText().toString();
                    }

                    notifyItemChanged(position);
                }
            });

            itemHandleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only touch-down starts a drag, and returning true consumes the event. The
                    // listener given to the constructor must be non-null by the time a handle can
                    // be touched.
                    if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    mOnItemStartDragListener.onStartDrag(ItemViewHolder.this);
                    return true;
                }
            });

            itemTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus) {
                        return;
                    }

                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }

                    mItems.get(position).text = ((EditText) v).getText().toString();
                }
            });

            itemTextView.setRawInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }


    public interface OnItemStartDragListener
    {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


    EditAdapter(List<ListItem> items, OnItemStartDragListener onItemStartDragListener)
    {
        // A null list keeps the empty default list, which is then not shared with the caller.
        if (items != null) {
            mItems = items;
        }
        mOnItemStartDragListener = onItemStartDragListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
    {
        ListItem listItem = mItems.get(position);
        holder.itemTextView.setText(listItem.text);
        holder.itemStarView.setActivated(listItem.starred);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }


    List<ListItem> getItems()
    {
        return mItems;
    }

    void move(int fromPos, int toPos)
    {
        // Swaps the two entries instead of shifting the items between them. For example, move(1,
        // 2) on [a, b, c] gives [a, c, b].
        ListItem listItem = mItems.get(toPos);
        mItems.set(toPos, mItems.get(fromPos));
        mItems.set(fromPos, listItem);
        notifyItemMoved(fromPos, toPos);
    }

    void newItem(String text)
    {
        mItems.add(new ListItem(text));
        notifyItemInserted(mItems.size() - 1);
    }

    void delete(int position)
    {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    void sortByName()
    {
        Collections.sort(mItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem l1, ListItem l2)
            {
                // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive:
                // "Milk" sorts before "bread".
                return l1.text.compareTo(l2.text);
            }
        });

        notifyDataSetChanged();
    }

    void sortStarredUp()
    {
        Collections.sort(mItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem l1, ListItem l2)
            {
                // Items with the same star state compare as 0, and Collections.sort is stable, so
                // order within each group is kept. For example, [a, b*, c, d*] becomes [b*, d*, a,
                // c].
                if (l1.starred == l2.starred) {
                    return 0;
                }
                return l1.starred ? -1 : 1;
            }
        });

        notifyDataSetChanged();
    }
}
