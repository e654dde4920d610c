/*
 * Shows one card per ListFile in a RecyclerView, with the list's name, its modification time and a
 * progress bar of completed against total items. The adapter holds the shown lists in mFiles. Its
 * delete, reload, add and rename methods change that list (deleteFile and the file-loading methods
 * also go through ListDir) and then send the matching notify call, so only the affected row is
 * redrawn. Taps and long presses reach the listeners through ItemViewHolder, along with the
 * ListFile at the row's current position.
 */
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

public class MetaListAdapter extends RecyclerView.Adapter<MetaListAdapter.ItemViewHolder> {

	/**
	 * Starts empty so the view can bind before setFiles. setFiles keeps the caller's list object
	 * itself, so the caller and the adapter share it.
	 */
	private List<ListFile> mFiles = new ArrayList<>(0);
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	MetaListAdapter(OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
		this.onItemClickListener = clickListener;
		this.onItemLongClickListener = longClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(View view, ListFile listFile);
	}

	public static interface OnItemLongClickListener {
		public void onItemLongClick(View view, ListFile listFile);
	}

	@Override
	public MetaListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CardView cView = (CardView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.meta_item, parent, false);
		return new ItemViewHolder(cView);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		Context aContext = holder.itemView.getContext();
		ListFile listFile = mFiles.get(position);
		ListJSON.ListDetails details = listFile.listDetails;

		holder.nameView.setText(listFile.displayName);

		long mtime = listFile.listDetails.mtime;
		if (mtime == 0) {
			// no stored modification time, use the file's instead
			mtime = listFile.backingFile.lastModified();
		}
		String dateStr = DateUtils.formatDateTime(aContext, mtime,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		holder.modifiedView.setText(aContext.getString(R.string.metaitem_modified, dateStr));

		holder.progressView.setMax(listFile.listDetails.count);
		holder.progressView.setProgress(listFile.listDetails.completed);

		holder.countsView.setText(aContext.getString(R.string.metaitem_counts,
					details.completed, details.count));

		// Lists with every item done are dimmed to a quarter opacity; an empty list (0 of 0) also
		// counts as done and is dimmed.
		float alpha = (details.completed == details.count ? 0.25f : 1.f);
		holder.nameView.setAlpha(alpha);
		holder.countsView.setAlpha(alpha);
		holder.modifiedView.setAlpha(alpha);
		holder.progressView.setAlpha(alpha);
	}

	@Override
	public int getItemCount() {
		return mFiles.size();
	}

	void setFiles(List<ListFile> registeredFiles) {
		mFiles = registeredFiles;
		notifyDataSetChanged();
	}

	List<ListFile> getFiles() {
		return mFiles;
	}

	ListFile getFile(int position) {
		return mFiles.get(position);
	}

	/**
	 * The file is renamed on disk first; if that throws, the row and mFiles stay unchanged.
	 */
	void deleteFile(int position) throws IOException {
		ListDir.getInstance().deleteFile(mFiles.get(position));
		mFiles.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Refreshes the first row whose display name matches; returning false tells the caller the
	 * list is not shown yet, so it can use addFile instead.
	 */
	boolean reloadFile(String displayName) {
		int num = mFiles.size();
		ListFile f;
		for (int i=0; i < num; i++) {
			f = mFiles.get(i);
			if (f.displayName.equals(displayName)) {
				f.loadDetails();
				notifyItemChanged(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the new list at the end without re-sorting, so it can sit out of creation order
	 * until the next full reload.
	 */
	boolean addFile(String name) {
		ListFile f;
		try {
			f = ListDir.getInstance().getFile(name);
		} catch (IOException ex) {
			return false;
		}
		if (f == null) {
			return false;
		}

		f.loadDetails();
		mFiles.add(f);
		notifyItemInserted(mFiles.size() - 1);
		return true;
	}

	/**
	 * Puts a freshly loaded ListFile for toName in the same row as fromName. It returns false when
	 * fromName is not shown or no file exists under toName.
	 */
	boolean renameFile(String fromName, String toName) {
		int num = mFiles.size();
		ListFile f, loaded;
		for (int i=0; i < num; i++) {
			f = mFiles.get(i);
			if (!f.displayName.equals(fromName)) continue;

			try {
				loaded = ListDir.getInstance().getFile(toName);
			} catch (IOException ex) {
				return false;
			};
			if (loaded == null) {
				return false;
			}

			loaded.loadDetails();
			mFiles.set(i, loaded);
			notifyItemChanged(i);
			return true;
		}
		return false;
	}

	/**
	 * Non-static so it can reach mFiles and the adapter's listeners.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {
		TextView nameView, countsView, modifiedView;
		ProgressBar progressView;

		ItemViewHolder(CardView itemView) {
			super(itemView);

			nameView = itemView.findViewById(R.id.metaitem_name);
			countsView = itemView.findViewById(R.id.metaitem_counts);
			modifiedView = itemView.findViewById(R.id.metaitem_modified);
			progressView = itemView.findViewById(R.id.metaitem_progress);

			// Listeners are attached only when they are set, which lets onClick and onLongClick
			// call them without null checks.
			if (onItemClickListener != null) {
				itemView.setOnClickListener(this);
			}

			if (onItemLongClickListener != null) {
				itemView.setOnLongClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition returns -1 while the row is being removed or rebound, and the
			// check avoids indexing mFiles with it.
			int position = getAdapterPosition();
			if (position < 0) return;

			onItemClickListener.onItemClick(v, mFiles.get(position));
		}

		// the long click event is always consumed
		@Override
		public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			if (position < 0) return true;

			onItemLongClickListener.onItemLongClick(v, mFiles.get(position));
			return true;
		}
	}
}
