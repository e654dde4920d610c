package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one card per list file, with its title, modification time and completion progress.
 */
public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.TodoViewHolder> {
	/** Callback to listen on normal item clicks */
	public interface OnItemClickListener {
		void onItemClick(View view, TodoListFile item);
	}

	/** Callback to listen on long-clicks */
	public interface OnItemLongClickListener {
		void onItemLongClick(View view, TodoListFile item);
	}

	/** ViewHolder with TODO-specific fields and click-listeners */
	class TodoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		TextView nameView;
		TextView countsView;
		TextView modifiedView;
		ProgressBar progressBar;

		/** Creates ViewHolder and adds listeners, if any */
		TodoViewHolder(CardView v) {
			super(v);
			nameView = v.findViewById(R.id.metaitem_name);
			countsView = v.findViewById(R.id.metaitem_counts);
			modifiedView = v.findViewById(R.id.metaitem_modified);
			progressBar = v.findViewById(R.id.metaitem_progress);
			// Listeners are checked once, at holder creation; a holder made without one never
			// reacts to that kind of click.
			if (clickListener != null) {
				v.setOnClickListener(this);
			}
			if (longClickListener != null) {
				v.setOnLongClickListener(this);
			}
		}

		/** Perform normal click on registered listener */
		@Override
		public void onClick(View v) {
			final int pos = getAdapterPosition();
			// Negative positions are dropped, so items.get never receives them.
			if (pos < 0) {
				return;
			}
			clickListener.onItemClick(v, items.get(pos));
		}

		/** Perform long-click on registered listener */
		@Override
		public boolean onLongClick(View v) {
			final int pos = getAdapterPosition();
			if (pos < 0) {
				// Returns true even when skipped, so the long-click still counts as consumed.
				return true;
			}
			longClickListener.onItemLongClick(v, items.get(pos));
			return true;
		}
	}

	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;
	private List<TodoListFile> items = new ArrayList<TodoListFile>(0);

	/** Creates adapter with click listeners */
	TodoListAdapter(OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	/** Adds a new TODO file to adapter.
	 * @return true if file exists and was added ok, false otherwise.
	 */
	boolean addItem(String name) {
		try {
			final TodoListFile tlf = TodoManager.getInstance().getList(name);
			// A null list is reported as failure and nothing is added.
			if (tlf == null) {
				return false;
			}
			// Stats are read before adding, so the first bind already shows counts.
			tlf.updateStats();
			items.add(tlf);
		} catch (IOException e) {
			return false;
		}
		// Called with the index of the item just appended.
		notifyItemInserted(items.size() - 1);
		return true;
	}

	/** Deletes a ToDo file with given position 
	 * @throws IOException if deletion failed
	 */
	void removeItem(int position) throws IOException {
		// The file is deleted first; if that throws IOException the item stays in the list.
		TodoManager.getInstance().deleteList(items.get(position));
		items.remove(position);
		notifyItemRemoved(position);
	}

	/** Returns ToDo list item on specific position */
	TodoListFile getItem(int position) {
		return items.get(position);
	}

	/** Returns list of all in-memory items */
	List<TodoListFile> getItems() {
		// Returns the live list, not a copy; changes made through it skip the change
		// notifications.
		return items;
	}

	/** Replaces ViewHolder values to position data */
	@Override
	public void onBindViewHolder(TodoViewHolder holder, int position) {
		final Context context = holder.itemView.getContext();
		final TodoListFile item = items.get(position);
		final TodoStore.Stats stats = item.stats;
		
		holder.nameView.setText(item.title);
		// Stats modified of 0, e.g. when the file could not be read, falls back to the file's own
		// timestamp.
		final long ms = stats.modified == 0 ? item.file.lastModified() : stats.modified;
		final String date = DateUtils.formatDateTime(context, ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		holder.modifiedView.setText(context.getString(R.string.metaitem_modified, date));
		holder.progressBar.setMax(stats.count);
		holder.progressBar.setProgress(stats.completed);
		holder.countsView.setText(context.getString(R.string.metaitem_counts, stats.completed, stats.count));
		// Lists with every item done, e.g. 3 of 3, are drawn at 25% opacity; an empty list (0 of
		// 0) counts as done too.
		float alpha = stats.completed == stats.count ? 0.25f : 1.0f;
		holder.nameView.setAlpha(alpha);
		holder.countsView.setAlpha(alpha);
		holder.modifiedView.setAlpha(alpha);
		holder.progressBar.setAlpha(alpha);
	}

	/** Creates a new item view */
	@Override
	public TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.meta_item, parent, false);
		return new TodoViewHolder(v);
	}

	/** Reloads stats of the item with given todo name and refreshes its view. */
	boolean reloadItemByTitle(String title) {
		int position = 0;
		for (TodoListFile tlf : items) {
			if (tlf.title.equals(title)) {
				tlf.updateStats();
				notifyItemChanged(position);
				return true;
			}
			position++;
		}
		return false;
	}

	/** Replaces item title in the list, preserving position. 
	 * @return true if file exists and was replaced ok, false otherwise.
	 */
	boolean replaceItem(String oldTitle, String newTitle) {
		int position = 0;
		for (TodoListFile tlf : items) {
			// The position is kept; the old entry is swapped for a freshly loaded list under
			// newTitle.
			if (tlf.title.equals(oldTitle)) {
				try {
					tlf = TodoManager.getInstance().getList(newTitle);
					if (tlf == null) {
						// If newTitle yields no list, the old entry stays and false is returned.
						return false;
					}
					tlf.updateStats();
					items.set(position, tlf);
				} catch (IOException e) {
					return false;
				}
				notifyItemChanged(position);
				return true;
			}
			position++;
		}
		return false;
	}
	
	/** Replaces all items with the new ones */
	void setItems(List<TodoListFile> items) {
		// Keeps the given list itself, so later outside changes to it show up here.
		this.items = items;
		notifyDataSetChanged();
	}

	/** Returns current number of TODO files */
	@Override
	public int getItemCount() {
		return items.size();
	}
}
