/*
 * Builds a footer menu from the application-wide MenuManager and dispatches clicks on its items.
 * During XML construction, attributes supply the layout and child view ids, and then a row is
 * inflated for each menu item flagged both main and in-footer. Items with children also get a
 * hidden container of sub-item rows, recorded in containerMap and childMap. Every row's views
 * carry their MenuItem as tag and this view as click listener. onClick reads the tag, and
 * handleMenuItemClick either toggles the sub-item container or launches the item's activity
 * through the master, so setMaster must be called before a leaf item is clicked.
 */
package com.obbevia.celapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.R;
import com.obbevia.lib.utils.MenuManager;
import com.obbevia.lib.utils.MenuManager.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawerFooterView extends LinearLayout implements View.OnClickListener {
	
	// mapping from the given menu item id to the list of views that are
	// associated to it as children menu items
	private Map<String,List<View>> childMap = new HashMap<String,List<View>>();
	
	// mapping from the given menu item id to the containing view that is
	// associated to the list of all children of the given menu item id
	private Map<String,View> containerMap = new HashMap<String,View>();
	private Activity master = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Resource ids read from XML attributes, -1 when not supplied. Item, sub-item and sub-item
	 * container layouts are inflated without a check, so those attributes must be set whenever
	 * matching menu items exist.
	 */
	int itemLayoutId = -1;
	int itemTextId = -1;
	int itemIconId = -1;
	int itemClickedIconId = -1;
	int subItemLayoutId = -1;
	int subItemTextId = -1;
	int subItemContainerId = -1;
	int containerId = -1;
	int containerLayoutId = -1;
	
    private MenuItem lastMenuItem = null;
    
	/**
	 * Code-only construction reads no attributes and builds no rows.
	 */
	public DrawerFooterView(Context context) {
		super(context);
	}
	public DrawerFooterView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initOptions(context,attrs);
	}
	
	public void setMaster(Activity act)
	{
		this.master = act;
	}
	/**
	 * Inflates one sub-item row into the container, sets its title when the text view exists, and
	 * tags it and wires its click listener. It then appends the row and returns it so the caller
	 * can record it in childMap.
	 */
	private View populateSubMenuItems(Context context, ViewGroup container,MenuItem subMenuItem)
	{
		// attachToRoot false makes inflate return the row itself rather than the container, which
		// is why the row is added explicitly below.
		View subItem = inflater.inflate(subItemLayoutId,container , false);
        TextView text = (TextView)subItem.findViewById(subItemTextId);
        if (text != null)
        {
              text.setText(subMenuItem.title);
        }   				
        
        // The row's root must be a ViewGroup for this cast; depth 5 covers the row and its
        // descendants up to five levels below it.
        propagateTagToChildren((ViewGroup)subItem, subMenuItem,5);
        setChildrenOnClickListener((ViewGroup)subItem, this, 5);
        container.addView(subItem);
        return subItem;
	}
	private void populateMenuItems(Context context)
	{
        // Menu items come from the shared MenuManager reached through R.app_specific, not from
        // XML, so every footer instance lists the same items.
        MenuManager mgr = R.app_specific.menuManager;
		Iterator<MenuItem> iter = mgr.getAllMenuItemIterator();
        ViewGroup containerLayout = this;
        ViewGroup containerView = this;

        // With container_layout_id set, rows go into an inflated wrapper added to this view;
        // otherwise they go straight into this view.
        if (containerLayoutId != -1)
        {
            containerLayout = (ViewGroup)inflater.inflate(this.containerLayoutId, this,false);
            addView(containerLayout);
            containerView = containerLayout;
        }

        // With container_id set, rows go into that descendant of the wrapper, or of this view when
        // there is no wrapper.
        if (this.containerId != -1)
		{
                containerView = (ViewGroup)containerLayout.findViewById(this.containerId);
        }
		// go through all the items
		while(iter.hasNext())
        {
              MenuItem menuItem = iter.next();
              // Only main, in-footer items get a row here; sub-items appear only through their
              // parent's children array below.
              if (menuItem.isMain && menuItem.inFooter)
              {
                  View curView = inflater.inflate(itemLayoutId, containerView, false);
                  TextView text = (TextView)curView.findViewById(itemTextId);
                  if (text != null)
                  {
                        text.setText(menuItem.title);
                  }
                  ImageView img = (ImageView)curView.findViewById(itemIconId);
                  if (img != null)
                  {
                        // The menu icon becomes the image view's background, not its source
                        // drawable.
                        img.setBackgroundResource(menuItem.icon);
                  }
                  Log.e("populate", "Setting title " + menuItem.title);
                  containerView.addView(curView);
                  // Tag and listener on the whole row subtree let onClick recover the MenuItem
                  // whichever nested view receives the touch.
                  propagateTagToChildren((ViewGroup)curView, menuItem,5);
                  setChildrenOnClickListener((ViewGroup)curView, this, 5);

                  if (menuItem.children != null && menuItem.children.length > 0)
                  {
                        // now we populate the sub items as well
                        View container = inflater.inflate(subItemContainerId, containerView, false);
                        // we will show and hide the container as appropriate
                        container.setVisibility(View.GONE);
                        // containerMap is keyed by item id and read by handleMenuItemClick to
                        // toggle visibility; a repeated id replaces the earlier container.
                        containerMap.put(menuItem.id, container);
                        
                        for(int i=0;i<menuItem.children.length;i++)
                        {
                              String subitemId = menuItem.children[i];
                              // Children are stored as ids and resolved through the manager; each
                              // id must name a known item, since populateSubMenuItems reads its
                              // title directly.
                              MenuItem subMenuItem = mgr.getMenuItem(subitemId);
                              
                              View subItem = populateSubMenuItems(context,(ViewGroup)container, subMenuItem);
	        				
                              // childMap gathers the sub-item rows per parent id, creating the
                              // list when the first child is added.
                              List<View> children = childMap.get(menuItem.id);	        				
                              if (children == null)
                              {
                                    children = new ArrayList<View>();
                                    childMap.put(menuItem.id, children);
                              }
	        				children.add(subItem);
                        }
                        // The container is added after its parent row, so it sits directly below
                        // that row in the child order.
                        containerView.addView(container);
                  }
        		
          }
	        		
        }
	}
	
	/**
	 * The inflater must exist before populateMenuItems runs. The menu is built only after the
	 * loop, because the attributes arrive in no fixed order and every id must be known first.
	 */
	private void initOptions(Context context, AttributeSet attrs)
	{
		inflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
                com.obbevia.celapp.R.styleable.DrawerFooterView);
		final int N = a.getIndexCount();
	    for (int i = 0; i < N; i++) {
	         int attr = a.getIndex(i);
	         switch (attr)
	         {
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_item_layout_id:
	        		itemLayoutId = a.getResourceId(attr, -1);
	        		break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_item_text_id:
	        		itemTextId = a.getResourceId(attr, -1);
	        		break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_item_icon_id:
	        		itemIconId = a.getResourceId(attr, -1);
	        		break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_item_clicked_icon_id:
        			this.itemClickedIconId = a.getResourceId(attr, -1);
        			break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_sub_item_layout_id:
	        		subItemLayoutId = a.getResourceId(attr, -1);
	        		break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_sub_item_text_id:
	        		subItemTextId = a.getResourceId(attr, -1);
	        		break;
	        	case com.obbevia.celapp.R.styleable.DrawerFooterView_sub_item_container_id:
	        		subItemContainerId = a.getResourceId(attr, -1);
        			break;

                case com.obbevia.celapp.R.styleable.DrawerFooterView_container_id:
                	containerId = a.getResourceId(attr,-1);
                	break;
                case com.obbevia.celapp.R.styleable.DrawerFooterView_container_layout_id:
                    containerLayoutId = a.getResourceId(attr,-1);
                    break;
	         }
        
	    }
	    a.recycle();
	    this.populateMenuItems(context);
		
	}
	/**
	 * The parent and its descendants up to depth levels below it get the listener; for example,
	 * depth 1 covers the parent and its direct children, and depth 0 or less does nothing.
	 */
	private void setChildrenOnClickListener(ViewGroup parent,View.OnClickListener listenerObj, int depth)
	{
		if (depth > 0)
		{
			parent.setOnClickListener(listenerObj);
			for(int childPos=parent.getChildCount()-1;childPos >= 0;childPos--)
			{
				View child = parent.getChildAt(childPos);
				child.setOnClickListener(listenerObj);
				if(child instanceof ViewGroup)
				{
					setChildrenOnClickListener((ViewGroup)child, listenerObj, depth-1);
				}
			}
		}
	}

	/**
	 * Uses the same depth rule as setChildrenOnClickListener, setting the MenuItem as tag instead
	 * of the listener.
	 */
	private void propagateTagToChildren(ViewGroup parent,Object tag, int depth)
	{
		if (depth > 0)
		{
			parent.setTag(tag);
			
			for(int childPos=parent.getChildCount()-1;childPos >= 0;childPos--)
			{
				View child = parent.getChildAt(childPos);
				child.setTag(tag);
				if (child instanceof ViewGroup)
				{
					propagateTagToChildren((ViewGroup)child, tag, depth-1);
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on views whose tag is missing or is not a MenuItem are ignored.
		Object tag = v.getTag();
		if (tag != null && tag instanceof MenuItem)
		{
            if (this.lastMenuItem != null)
            {
                this.handleMenuItemClick(lastMenuItem);
            }

            MenuItem menuItem = (MenuItem)tag;
            if (menuItem.isMain && menuItem.children != null && menuItem.children.length > 0)
            {
                this.lastMenuItem = menuItem;
            }
            this.lastMenuItem = null;
            this.handleMenuItemClick(menuItem);
            // The search starts at the clicked view, so the clicked-state icon shows only when
            // that view is, or contains, the view with item_clicked_icon_id.
            ImageView clickedIcon = (ImageView)v.findViewById(this.itemClickedIconId);
            if (clickedIcon != null)
            {
                clickedIcon.setVisibility(View.VISIBLE);
            }


		}
	}

    /**
     * A main item with children only expands or collapses its sub-item container; every other item
     * navigates.
     */
    private void handleMenuItemClick(MenuItem menuItem)
    {
        boolean main = menuItem.isMain;
		boolean hasChildren =  (menuItem.children != null && menuItem.children.length > 0);

        if (main && hasChildren)
        {
            // just expand / contract
            View container = this.containerMap.get(menuItem.id);
            // Toggle: GONE becomes VISIBLE, and any other state becomes GONE.
            if (container.getVisibility() == View.GONE)
            {
                container.setVisibility(View.VISIBLE);
            }
            else
            {
                container.setVisibility(View.GONE);
            }
        }
        else
        {

            Class<?> clazz = menuItem.toOpen;
            // MENU_ID in the master's launch intent names the item that opened it; clicking that
            // same item again does nothing.
            String curMenuLaunchMenuId = this.master.getIntent().getStringExtra("MENU_ID");
            if (curMenuLaunchMenuId == null || !curMenuLaunchMenuId.equals(menuItem.id))
            {
                // The master must implement ActivityInterfaceWithFooter for this cast to succeed.
                ActivityInterfaceWithFooter act = (ActivityInterfaceWithFooter)this.master;
                act.setGoHome(menuItem.isHome);
                // finishCurrent decides whether the master closes. A 'more' item keeps it open
                // when the master is the home activity. An onHomeOrMore item keeps it open when
                // the master is home or the optional more activity.
                boolean finishCurrent = true;
                Class<?> home = R.app_specific.menuManager.getHome();
                Class<?> more = R.app_specific.menuManager.getMore();
                if(menuItem.isMore)
                {
                    if(home.isInstance(this.master))
                    {
                        finishCurrent=false;
                    }
                }
                else
                {
                    if(menuItem.onHomeOrMore)
                    {
                        if(home.isInstance(this.master) ||( more!=null && more.isInstance(this.master)))
                        {
                            finishCurrent=false;
                        }
                    }
                }
                // A home item that should close the master just finishes it without launching
                // anything. For example, a home item without onHomeOrMore, clicked from any
                // activity, takes this branch.
                if (menuItem.isHome && finishCurrent)
                {
                    this.master.finish();
                }
                else
                {
                    // The item's own args are copied first, so MENU_ID, HEADER_TEXT, TAG_ICON and
                    // TAG_TEXT written afterwards replace any arg of the same name.
                    Bundle args = new Bundle();
                    if (menuItem.args != null)
                    {

                        Iterator<String> argsIter = menuItem.args.keySet().iterator();
                        while(argsIter.hasNext())
                        {
                            String curKey = argsIter.next();
                            String curKeyVal = menuItem.args.get(curKey);
                            args.putString(curKey, curKeyVal);
                        }

                    }
                    args.putString("MENU_ID", menuItem.id);
                    args.putString("HEADER_TEXT",menuItem.header);
                    args.putInt("TAG_ICON", menuItem.tagIcon);
                    args.putString("TAG_TEXT", menuItem.tagText);
                    act.launchActivity(clazz,finishCurrent,args);
                }
            }
            else
            {
                //we are already in the same view
            }
        }

    }
}
