/*
 * Shows a tree as a flat list in which each row is indented by depth and marked with a fold or
 * open icon. setItemData wraps each top-level Item, and recursively all of its descendants, into
 * ResolvedItem objects that start folded at depth 1. Only the top-level rows enter the adapter's
 * list. Clicking a row with children either inserts its direct children right after it or removes
 * all of its visible descendants. Clicking a row whose children are null is passed to
 * onProperClick. XML attributes supply the row layout, the child view ids, the two icons and the
 * per-level indent.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevia.celapp.R;
import com.obbevia.celapp.adapter.GenericHolderAdapter;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeView extends ListView {
    private int itemLayoutId = -1;
    private int itemTextId = -1;
    private int itemImgId = -1;
    private int openIconId = -1;
    private int foldedIconId = -1;
    private int statusImgId = -1;
    /**
     * Indent per depth level, in pixels. It stays -1 until the unit_padding attribute is read.
     */
    private float unitPadding = -1;

    public TreeView(Context context) {
        super(context);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public int getItemLayoutId() { return itemLayoutId; }
    public TextView getTextView(View oneItem) {
        return (TextView)oneItem.findViewById(itemTextId);
    }
    public ImageView getImgView(View oneItem) {
        return (ImageView)oneItem.findViewById(itemImgId);
    }
    public ImageView getStatusView(View oneItem) {
        return (ImageView)oneItem.findViewById(statusImgId);
    }
    public int getFoldedIconId() { return foldedIconId; }
    public int getOpenIconId() { return openIconId; }
    /**
     * The fraction is dropped, so 10.5px becomes 10.
     */
    public int getUnitPadding() { return (int)unitPadding; }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TreeView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.TreeView_item_layout_id:
                    itemLayoutId = typedArray.getResourceId(attr, -1);
                    if (itemLayoutId == -1) Log.e("TreeView", "Invalid item_layout_id attr value");
                    break;
                case R.styleable.TreeView_item_text_id:
                    itemTextId = typedArray.getResourceId(attr, -1);
                    if (itemTextId == -1) Log.e("TreeView", "Invalid item_text_id attr value");
                    break;
                case R.styleable.TreeView_item_img_id:
                    itemImgId = typedArray.getResourceId(attr, -1);
                    if (itemImgId == -1) Log.e("TreeView", "Invalid item_icon_id attr value");
                    break;
                case R.styleable.TreeView_status_img_id:
                    statusImgId = typedArray.getResourceId(attr, -1);
                    if (statusImgId == -1) Log.e("TreeView", "Invalid status_img_id attr value");
                    break;
                case R.styleable.TreeView_open_icon_id:
                    openIconId = typedArray.getResourceId(attr, -1);
                    if (openIconId == -1) Log.e("TreeView", "Invalid open_icon_id attr value");
                    break;
                case R.styleable.TreeView_folded_icon_id:
                    foldedIconId = typedArray.getResourceId(attr, -1);
                    if (foldedIconId == -1) Log.e("TreeView", "Invalid folded_icon_id attr value");
                    break;
                case R.styleable.TreeView_unit_padding:
                    // getDimension converts the dimension to pixels. When it returns the -1
                    // default, the indent falls back to 4dp.
                    unitPadding = typedArray.getDimension(attr, -1);
                    if (unitPadding == -1) {
                        Log.e("TreeView", "Invalid unitPadding attr value");
                        unitPadding = Utils.getPixelFromDp(4);
                    }
                    break;
            }
        }

        typedArray.recycle();
    }


    /** ===================================== INNER CLASSES ===================================== **/
    public static interface Item {
        public String getTitle();
        public String getImg();
        public List<TreeView.Item> getChildren();
    }

    /**
     * Wraps an Item with its depth and fold state. The whole subtree is built eagerly when the
     * object is created: a top-level item is depth 1, its children depth 2, and their children
     * depth 3.
     */
    public static class ResolvedItem {
        private int depth = 0;
        private Item item;
        /**
         * null when getChildren returns null. An empty list from the item gives an empty list
         * here.
         */
        private List<ResolvedItem> children = null;
        /**
         * New nodes start folded, so a parent's children are inserted folded the first time it is
         * opened.
         */
        private boolean isFolded = true;
        
        public ResolvedItem(Item item, int d) {
            this.item = item;
            depth = d;
            List<Item> cs = item.getChildren();
            if (cs != null) {
                children = new ArrayList<ResolvedItem>();
                for (Item c : cs) {
                    ResolvedItem r = new ResolvedItem(c, d+1);
                    children.add(r);
                }
            }
        }

        public int getDepth() {return depth;}
        public Item getItem() {return item;}
        public List<ResolvedItem> getChildren() { return children; }
        public boolean getIsFolded() {return isFolded;}
        public void setIsFolded(boolean v) {isFolded = v;}
    }

    public static class ViewHolder extends GenericHolderAdapter.Holder<ResolvedItem> {
        private TextView text = null;
        private ImageView img = null;
        private ImageView status = null;
        private TreeView root = null;

        public ViewHolder(Context c, View row, TreeView root) {
            super(c, row);
            this.root = root;
        }

        @Override public void init() {
            text = root.getTextView(getView());
            img = root.getImgView(getView());
            status = root.getStatusView(getView());
        }

        @Override public void onClick(View v) {

        }

        /**
         * Indents only through the status icon's left padding and keeps its other paddings. With
         * unitPadding 10 and depth 2, the left padding becomes 20px. The status view is used
         * without a null check, so every row layout must contain it.
         */
        @Override public void updatePosition(List<? extends ResolvedItem> data, int pos) {
            super.updatePosition(data, pos);
            ResolvedItem r = data.get(pos);
            int lp = status.getPaddingLeft();
            int rp = status.getPaddingRight();
            int bp = status.getPaddingBottom();
            int tp = status.getPaddingTop();
            lp = root.getUnitPadding() * r.getDepth();
            status.setPadding(lp, tp, rp, bp);
            Item i = r.getItem();
            if (text != null) text.setText(i.getTitle());
            // Rows with null or empty children get no visible icon. INVISIBLE, unlike GONE, keeps
            // the icon's space in the layout.
            if (r.getChildren() == null || r.getChildren().size() == 0) {
                status.setImageResource(root.getFoldedIconId());
                status.setVisibility(View.INVISIBLE);
            } else {
                status.setVisibility(View.VISIBLE);
                if (r.getIsFolded()) {
                    status.setImageResource(root.getFoldedIconId());
                } else {
                    status.setImageResource(root.getOpenIconId());
                }
            }
        }
    }

    public abstract static class TreeViewAdapter extends GenericHolderAdapter<ResolvedItem> {
        private TreeView rootView = null;

        /**
         * Makes the adapter the list's item click listener, so every click goes through
         * onItemClick.
         */
        public TreeViewAdapter(Context c, int oneItemId, TreeView rootView) {
            super(c, null, oneItemId);
            this.rootView = rootView;
            rootView.setOnItemClickListener(this);
        }

        @Override public Holder<ResolvedItem> createHolder(View v) {
            return new ViewHolder(getContext(), v, rootView);
        }

        /** Called when an item without children is clicked. **/
        public abstract void onProperClick(int position, ResolvedItem r);

        /**
         * Only null children count as a leaf here. A row with an empty children list is drawn like
         * a leaf, but clicking it only toggles its fold flag and never reaches onProperClick.
         */
        @Override public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            ResolvedItem r = getData().get(pos);
            if (r.getChildren() == null) {
                onProperClick(pos, r);
            } else if (r.getIsFolded()) {
                openChildren(pos, r);
            } else {
                foldChildren(pos, r);
            }
        }

        /**
         * Replaces all rows with the top-level items only, each at depth 1 and folded.
         */
        public void setItemData(List<? extends Item> list) {
            List<ResolvedItem> rlist = new LinkedList<ResolvedItem>();
            for (Item i : list) {
                ResolvedItem r = new ResolvedItem(i, 1);
                rlist.add(r);
            }
            setData(rlist);
        }

        public void openChildren(int position, ResolvedItem r) {
            // Edits the adapter's list in place, so the data must be a mutable list, such as the
            // LinkedList from setItemData.
            List<ResolvedItem> list = (List<ResolvedItem>)getData();
            List<ResolvedItem> cs = r.getChildren();
            // Both branches insert the children right after the parent. Opening a parent at
            // position 2 with three children puts them at positions 3, 4 and 5. Only direct
            // children are inserted, and deeper levels appear once their own parent is opened.
            if (position == list.size()-1) { // just extend list
                list.addAll(cs);
            } else { // insertAt()
                list.addAll(position+1,cs);
            }
            r.setIsFolded(false);
            notifyDataSetChanged();
        }

        /**
         * Removes every row after pos up to the next row at the same depth or shallower, so open
         * descendants are removed too. For example, with the parent at pos 2 and depth 1, rows of
         * depth 2 and 3 are removed and the next depth-1 row stops the loop. Removed rows are
         * folded, so opening the parent again shows its children folded.
         */
        public void foldChildren(int pos, ResolvedItem r) {
            List<ResolvedItem> list = (List<ResolvedItem>)getData();
            int d = r.getDepth();
            Iterator<ResolvedItem> iter = list.iterator();
            int i = 0;
            while (iter.hasNext()) {
                ResolvedItem ri = iter.next();
                // Counts through the first pos+1 rows, the parent included, before any row is
                // tested.
                if (i++ < pos+1) continue;

                if (d >= ri.getDepth()) break;
                ri.setIsFolded(true);
                iter.remove();
            }
            r.setIsFolded(true);
            notifyDataSetChanged();
        }

    }
}
