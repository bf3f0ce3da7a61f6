/*
 * Shows the books for one tag as a tree of books, chapters and sections. onCreate builds the tree
 * from the local books, chapters and sections tables through getBooks and binds it. It then calls
 * fetch, which downloads the tag's books, chapters and sections from the CMS, stores each set and
 * rebuilds the tree from the tables. Tapping a section opens TextAndLinkActivity with its text and
 * image.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obbevia.celapp.activity.ListActivityWithFooter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Book;
import com.obbevia.celapp.utils.db.types.Chapter;
import com.obbevia.celapp.utils.db.types.Section;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.view.TreeView;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListActivity extends ListActivityWithFooter {
	private TreeView.TreeViewAdapter adapter = null;
	private DBAccess dba = null;
	
	/**
	 * Groups chapters by book id, keeping input order within each group; chapters with book ids 1,
	 * 2, 1 give {1: [first, third], 2: [second]}.
	 */
	private Map<Integer, List<Chapter>> classifyChapters(List<Chapter> list) {
		Map<Integer, List<Chapter>> map = new HashMap<Integer, List<Chapter>>();
		for(Chapter c: list) {
			List<Chapter> l = map.get(c.getBookid()); 
			if (l == null) {
				l = new ArrayList<Chapter>();
				map.put(c.getBookid(), l);
			}
			l.add(c);
		}
		return map;
	}
	
	/**
	 * Same grouping as classifyChapters, keyed by chapter id.
	 */
	private Map<Integer, List<Section>> classifySections(List<Section> list) {
		Map<Integer, List<Section>> map = new HashMap<Integer, List<Section>>();
		for(Section c: list) {
			List<Section> l = map.get(c.getChapterid()); 
			if (l == null) {
				l = new ArrayList<Section>();
				map.put(c.getChapterid(), l);
			}
			l.add(c);
		}
		
		return map;
	}
	
	/**
	 * Reads the tag's books, then links chapters under books and sections under chapters. Chapters
	 * are read only when books exist, and sections only when chapters exist. A null title is
	 * inherited from the parent. Chapters get theirs before sections are linked, so a section
	 * under an untitled chapter receives the book title.
	 */
	List<Book> getBooks(String tag) throws Exception {
		String sel = "tag=?";
		String [] args =  new String [] {tag};
		List<Book> books = dba.readAllEntry("books", null, Book.class, sel, args, null,null,null);
		if (books != null && books.size() > 0) {
			// Chapters and sections are filtered by the same tag column as books.
			List<Chapter> chapters = dba.readAllEntry("chapters", null, Chapter.class, sel, args, null,null,null);
			if (chapters != null &&chapters.size() > 0) {
				Map<Integer, List<Chapter>> cmap = classifyChapters(chapters); 
				for(Book b: books) {
					List<Chapter> l = cmap.get(b.getId());
					if (l != null) {
						for(Chapter c: l) {
							b.addChild(c);
							if (c.getTitle() == null)
								c.setTitle(b.getTitle());
						}
					}
				}
				
				List<Section> sections = dba.readAllEntry("sections", null, Section.class, sel, args, null,null,null);
				if (sections != null && sections.size() > 0) {
					Map<Integer, List<Section>> smap = classifySections(sections); 
					// Sections attach to every tagged chapter, including chapters whose book was
					// not among the books read.
					for(Chapter c: chapters) {
						List<Section> l = smap.get(c.getId());
						if (l != null) {
							for(Section s: l) {
								c.addChild(s);
								if (s.getTitle() == null)
									s.setTitle(c.getTitle());
							}
						}
					}					
				}
			}
		}
		return books;
	}
	
	/**
	 * Requests the tag's books asynchronously. Its onComplete stores them, then issues the
	 * Chapters and Sections requests on the same args map with obj rewritten. Finally it rebuilds
	 * the tree into State so workload can set it on the adapter.
	 */
	private void fetch(String tag, boolean first) {
		class State {
			String tag;
			Map<String, String> args;
			List<Book> books = null;
			Context context = null;
		}
		final State s = new State();
		s.context = this.getApplicationContext();
		s.tag  = tag;
		
		ProgressDialog d = null;
		if (first) {
			d = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		
		Map<String,String> args= new HashMap<String, String>();
		args.put("tag",  tag);
		args.put("obj", "Books");
		s.args = args;
		
		CMSConnector.getInst().asyncRequest(d, this.getApplicationContext(), "get_taggeddata", args, new DefaultResponseListener() {
			@Override
			public void onComplete(JSONObject json, Object state) throws Exception {
				State s = (State) state;
				JSONArray data = json.getJSONArray("data");
				List<Book> books = ConvertJSONToLocal.toEntry(data, null, Book.class);
				dba.addAllEntry("books", null, books);
				
				// The shared args map is changed in place, so after this line it no longer holds
				// obj=Books.
				s.args.put("obj", "Chapters");
				CMSConnector.getInst().request("get_taggeddata", s.args, new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject json, Object state) throws Exception {
						State s = (State) state;
						JSONArray data = json.getJSONArray("data");
						List<Chapter> chapters = ConvertJSONToLocal.toEntry(data, null, Chapter.class);
						dba.addAllEntry("chapters", null, chapters);					
					}
				}, s, "GET");
				s.args.put("obj", "Sections");
				CMSConnector.getInst().request("get_taggeddata", s.args, new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject json, Object state) throws Exception {
						State s = (State) state;
						JSONArray data = json.getJSONArray("data");
						List<Section> sections = ConvertJSONToLocal.toEntry(data, null, Section.class);
						dba.addAllEntry("sections", null, sections);						
					}
				}, s, "GET");
				
				s.books = getBooks(s.tag);
			}			
		}, new NestedProcessResult<Object, Void>(null) {
			@Override
			protected Void workload(Object res, Object state) throws Exception {
				State s = (State) state;
				// Only a non-null list replaces the adapter's data.
				if (s.books != null)
					adapter.setItemData(s.books);
				return null;
			}
		}, s, "GET");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book);
		String tag = this.getIntent().getStringExtra("tag");
		TreeView tree = (TreeView) this.getListView();
		adapter = new TreeView.TreeViewAdapter(this.getApplicationContext(), tree.getItemLayoutId(), tree) {
			@Override
			public void onProperClick(int pos, TreeView.ResolvedItem r) {
				if (r.getItem() instanceof Section) {
					Section s = (Section) r.getItem();
					Bundle b = new Bundle();
					b.putString("main_text", s.getDescription());
					b.putString("link", null);
					b.putString("icon", s.getImg());
					b.putString("short_text", s.getTitle());
					if (s.getDescription() == null)
						b.putString("main_img", s.getImg());
					launchActivity(TextAndLinkActivity.class, false, b);
				}
			}
		};
		
		dba = DBAccess.getInst(this.getApplicationContext());
		List<Book> books = null;
		try {
			// A failed read is logged and leaves books null, which is still passed to setItemData
			// and makes fetch show the loading dialog.
			books = this.getBooks(tag);		
 		} catch(Exception e) {
 			Log.e("BookListActivity", e.getMessage(), e);
 		}
		adapter.setItemData(books);
		tree.setAdapter(adapter);
		
		fetch(tag, books == null || books.size() == 0);
	}
}
