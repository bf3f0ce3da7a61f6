/*
 * Keeps an ordered list of file-backed images for gallery adapters, plus observers to call when it
 * changes. Adding or clearing images does not notify, so callers call notifyObservers afterwards.
 */
package com.obbevia.celapp.utils;

import com.obbevia.celapp.utils.db.types.HasFile;

import java.util.ArrayList;
import java.util.List;

public class BitmapBundle {
	public interface Observer {
		public void notifyDataSetChanged();
	}

	private List<Observer> observerList = new ArrayList<Observer>();
	private List<HasFile> imageList = new ArrayList<HasFile>();

	public void addObserver(Observer o) {
		observerList.add(o);
	}

	public void removeObserver(Observer o) {
		observerList.remove(o);
	}

	public synchronized void addImage(HasFile image) {
		imageList.add(image);
	}

	public synchronized void removeAllImages() {
		imageList.clear();
	}

	public void notifyObservers() {
		for (Observer o : observerList) {
			o.notifyDataSetChanged();
		}
	}
	
	public synchronized HasFile getHasFile(int pos) { return imageList.get(pos); }
    public int getCount() { return imageList.size(); }

    /**
     * Null entries are skipped, and observers are not notified.
     */
    public void addImgsToBundle(HasFile[] imgs) {
        for(HasFile f : imgs) {
            if(f!=null) addImage(f);
        }
    }
}
