package com.cyvilix.chromakeystudio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for folders and media files. Only file items become selected; folder clicks are
 * passed to the listener.
 */
public class MediaBrowserAdapter extends RecyclerView.Adapter {
	/**
	 * Value for the selectedPosition when nothing is selected.
	 */
	public static final int NO_SELECTION = -1;

	private static final String VIEW_TYPE_TAG = "column-view-type";

	/**
	 * Context from which it has been called.
	 */
	private Context context;

	/**
	 * Items shown in the list.
	 */
	private ArrayList<BrowserItem> items;

	/**
	 * Listener for folder and item selection.
	 */
	private SelectionListener listener;

	/**
	 * Position of the selected item, -1 if none selected.
	 */
	private int selectedPosition;


	/**
	 * Constructor for the class.
	 *
	 * @param context Context from which it has been called.
	 * @param listener Selection listener.
	 */
	public MediaBrowserAdapter(Context context, SelectionListener listener) {
		super();

		this.context = context;
		this.listener = listener;
		// Nothing is selected until a file item is clicked.
		selectedPosition = NO_SELECTION;
	}

	/**
	 * Inflates the view holder for a browser item.
	 *
	 * @param parent ViewGroup to which the new view will be attached to.
	 * @param type Type of the view.
	 */
	public ItemViewHolder inflateItemView(ViewGroup parent, int type) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_browser, parent, false);
		// This lets items take focus when moving through the grid with a keyboard or D-pad.
		rootView.setFocusable(true);
		return new ItemViewHolder(rootView);
	}

	/**
	 * Bind the view holder to display the item at the specified position.
	 *
	 * @param holder Holder to bind views to.
	 * @param position Position of the item in the list.
	 */
	public void bindItem(ItemViewHolder holder, int position) {

		BrowserItem item = items.get(position);
		holder.nameView.setText(item.name);
		// The selected state is reset first because holders are reused. A reused view would
		// otherwise keep the previous row's selection.
		holder.selectionBackground.setSelected(false);

		if(item.isFolder) {
			holder.thumbnail.setImageResource(R.drawable.thumb_folder);
		} else {
			// Folders never show the selected state.
			if(position == selectedPosition)
				holder.selectionBackground.setSelected(true);

			// A loaded thumbnail comes first; otherwise a placeholder for the item's type is
			// shown.
			if(item.thumbnail != null) {
				holder.thumbnail.setImageBitmap(item.thumbnail);
			} else if (item.type == BrowserItem.TYPE_IMAGE) {
				holder.thumbnail.setImageResource(R.drawable.thumb_image);
			} else if (item.type == BrowserItem.TYPE_VIDEO) {
				holder.thumbnail.setImageResource(R.drawable.thumb_video);
			}
		}
	}

	/**
	 * Returns the number of items in the adapter.
	 */
	@Override
	public int getItemCount() {
		// A null list counts as empty, as while a load is in progress.
		if(items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	/**
	 * Returns the view type of the item.
	 *
	 * @param position Item position.
	 */
	@Override
	public int getItemViewType(int position) {
		if(items == null) {
			return BrowserItem.TYPE_IMAGE;
		} else {
			return items.get(position).type;
		}
	}

	/**
	 * Creates a view holder for a browser item.
	 *
	 * @param parent ViewGroup to which the new view will be attached to.
	 * @param viewType Type of the view to create.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateItemView(parent, viewType);
	}

	/**
	 * Called before each child view is displayed on screen to associate it with its data.
	 *
	 * @param holder Holder to bind views to.
	 * @param position Position of the item to display.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from inflateItemView, so the cast holds.
		bindItem((ItemViewHolder)holder, position);
	}

	/**
	 * View holder for an individual browser item.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Background for the selection.
		 */
		View selectionBackground;

		/**
		 * Item's thumbnail.
		 */
		ImageView thumbnail;

		/**
		 * Item's name.
		 */
		TextView nameView;


		/**
		 * Constructor for the row.
		 * @param itemView View with the row contents.
		 */
		ItemViewHolder(View itemView) {
			super(itemView);

			selectionBackground = itemView.findViewById(R.id.layout_item_background);
			thumbnail = itemView.findViewById(R.id.image_thumbnail);
			nameView = itemView.findViewById(R.id.tv_name);
			itemView.setOnClickListener(this);
		}

		/**
		 * Called when a list item is touched.
		 *
		 * @param view View that has been clicked.
		 */
		@Override
		public void onClick(View view) {

			// check if there is a valid set of list items
			if (items == null)
				return;

			// get the position of the item clicked
			int position = getAdapterPosition();
			BrowserItem item = items.get(position);

			// A file click updates the selection both here and in the listener. A folder click
			// leaves selectedPosition unchanged.
			if (!item.isFolder) {
				selectedPosition = position;
				listener.onItemSelected(position);
				MediaBrowserAdapter.this.notifyDataSetChanged();
			} else {
				listener.onFolderSelected(item.path, item.name, position);
			}
		}
	}

	/**
	 * Listener for folder and item selection.
	 */
	interface SelectionListener {

		/**
		 * Called when a folder is selected.
		 *
		 * @param path Folder path.
		 * @param name Folder name.
		 * @param position Position of the folder in the list.
		 */
		void onFolderSelected(String path, String name, int position);

		/**
		 * Called when an item is selected.
		 *
		 * @param position Position of the item in the list.
		 */
		void onItemSelected(int position);

		/**
		 * Called when the selection is cleared.
		 */
		void onSelectionCleared();
	}

	/**
	 * Sets the adapter list of items.
	 *
	 * @param items Items to show.
	 */
	public void setItems(ArrayList<BrowserItem> items) {
		// null is accepted and shows an empty grid.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns the selected item from the list.
	 */
	public BrowserItem getSelectedItem(){
		// This throws for NO_SELECTION or when items is null. Call it only while a file is
		// selected.
		return items.get(selectedPosition);

	}
	/**
	 * Sets the selected position.
	 *
	 * @param position Position of the selected item, or NO_SELECTION.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
