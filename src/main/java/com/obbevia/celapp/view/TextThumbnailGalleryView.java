/*
 * Shows a horizontal gallery of rows, each with a title, a description and a thumbnail, plus
 * optional left and right buttons that move the selection by one. XML attributes give the ids of
 * the row's child views, and holders look those children up through the gallery. The gallery
 * listens to its own selection to keep currentPosition, which the nav buttons step from. When data
 * is set, HolderAdapter queues one download request for all non-empty image URLs, and its handler
 * decodes each finished file into a shared thumbnail cache. When a row is bound, its holder finds
 * the URL's local file through UrlCache, reads the bitmap from the caches or decodes it, and shows
 * a placeholder while the URL is not cached.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevia.celapp.R;
import com.obbevia.celapp.adapter.GenericHolderAdapter;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.LinkedList;
import java.util.List;

public class TextThumbnailGalleryView extends Gallery implements AdapterView.OnItemSelectedListener {
    /**
     * Each id stays -1 when its attribute is absent or when the context-only constructor is used,
     * because only initOptions assigns these ids.
     */
    private int descId = -1;
    private int imgId = -1;
    private int rowId = -1;
    private int titleId = -1;
    private int navLeftId = -1;
    private int navRightId = -1;
    /**
     * Last position reported by onItemSelected. The nav buttons compute their target from it, and
     * it is -1 before the first selection.
     */
    private int currentPosition = -1;
    private HolderAdapter adapter = null;

    /**
     * This constructor skips initOptions, so no child ids are read and the gallery does not track
     * its own selection.
     */
    public TextThumbnailGalleryView(Context context) {
        super(context);
    }

    public TextThumbnailGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions(context, attrs);
    }

    public TextThumbnailGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOptions(context, attrs);
    }

    public int getDescId() { return descId; }
    public int getImgId() { return imgId; }
    public int getRowId() { return rowId; }
    public int getTitleId() { return titleId; }
    public int getNavLeftId() { return navLeftId; }
    public int getNavRightId() { return navRightId; }

    /**
     * Holders call these lookups once per inflated row in ViewHolder.init. They search only inside
     * the given row, and every caller null-checks the result, so a row layout may omit any of
     * these views.
     */
    public TextView getDescView(View oneItem) {
        return (TextView)oneItem.findViewById(descId);
    }
    public ImageView getImgView(View oneItem) {
        return (ImageView)oneItem.findViewById(imgId);
    }
    public TextView getTitleView(View oneItem) { return (TextView)oneItem.findViewById(titleId); }
    public Button getNavLeftButton(View oneItem) { return (Button)oneItem.findViewById(navLeftId); }
    public Button getNavRightButton(View oneItem) { return (Button)oneItem.findViewById(navRightId); }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Only the index is kept. The nav buttons read it to find the neighbouring position.
        currentPosition = pos;
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * This overload stores the typed adapter and then hands it to Gallery, so the base class
     * drives rows through the holders.
     */
    public void setAdapter(HolderAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    private void initOptions(Context context, AttributeSet attrs) {
        // Registering itself here is what keeps currentPosition in step with the selection.
        // Installing another selection listener later would stop that tracking.
        this.setOnItemSelectedListener(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextThumbnailGalleryView);
        int indexCount = typedArray.getIndexCount();
        // Only attributes that are actually present are visited. A value that resolves to no
        // resource id yields -1, and that case is logged.
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.TextThumbnailGalleryView_one_row_layout:
                    rowId = typedArray.getResourceId(attr, -1);
                    if (rowId == -1) Log.e("TextThumbnailGallery", "Invalid row_id attr value");
                    break;
                case R.styleable.TextThumbnailGalleryView_one_row_img_id:
                    imgId = typedArray.getResourceId(attr, -1);
                    if (imgId == -1) Log.e("TextThumbnailGallery", "Invalid img_id attr value");
                    break;
                case R.styleable.TextThumbnailGalleryView_one_row_desc_id:
                    descId = typedArray.getResourceId(attr, -1);
                    if (descId == -1) Log.e("TextThumbnailGallery", "Invalid desc_id attr value");
                    break;
                case R.styleable.TextThumbnailGalleryView_one_row_title_id:
                    titleId = typedArray.getResourceId(attr, -1);
                    if (titleId == -1) Log.e("TextThumbnailGallery", "Invalid title_id attr value");
                    break;
                case R.styleable.TextThumbnailGalleryView_nav_left_id:
                    navLeftId = typedArray.getResourceId(attr , -1);
                    if (navLeftId == -1) Log.e("TextThumbnailGallery", "Invalid nav_left_id attr value");
                    break;
                case R.styleable.TextThumbnailGalleryView_nav_right_id:
                    navRightId = typedArray.getResourceId(attr , -1);
                    if (navRightId == -1) Log.e("TextThumbnailGallery", "Invalid nav_right_id attr value");
                    break;
            }
        }
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
    }


    /** ===================================== INNER CLASSES ===================================== **/
    public static class ViewHolder extends GenericHolderAdapter.Holder<Item> {
        private TextView desc = null;
        private ImageView img = null;
        private TextView title = null;
        private TextThumbnailGalleryView topView = null;
        /**
         * Uses the same THUMBNAIL cache kind as HolderAdapter's download handler, so bitmaps
         * decoded after a download can be found here by file path.
         */
        private BitmapCache bmpCache = BitmapCache.getInst(getContext(), BitmapCache.THUMBNAIL);
        private UrlCache urlCache = UrlCache.getInst(getContext());

        private Button navLeftButton = null;
        private Button navRightButton = null;

        public ViewHolder(Context context, View one, TextThumbnailGalleryView top) {
            super(context, one);
            topView = top;
        }

        @Override public void onClick(View v) {
            // Compares with this row's own buttons by identity. Starting from currentPosition 3,
            // left selects 2 and right selects 4.
            if (v == navLeftButton) {
                topView.setSelection(topView.currentPosition - 1);
            } else if (v == navRightButton) {
                topView.setSelection(topView.currentPosition + 1);
            }
        }

        /**
         * Sets nav button visibility for the row's place in the list, then fills the text and
         * loads the thumbnail.
         */
        @Override public void updatePosition(List<? extends Item> data, int pos) {
            super.updatePosition(data, pos);
            Item i = data.get(pos);

            if (navRightButton != null) {
                // With 5 items, position 4 is the last one and hides the right button. Position 0
                // hides the left button, so a visible button always has a neighbour.
                if (data.size() == pos + 1) {
                    navRightButton.setVisibility(View.GONE);
                } else {
                    navRightButton.setVisibility(View.VISIBLE);
                }
            }

            if (navLeftButton != null) {
                if (pos == 0) {
                    navLeftButton.setVisibility(View.GONE);
                } else {
                    navLeftButton.setVisibility(View.VISIBLE);
                }
            }

            if (i != null) {
                if (desc != null) desc.setText(i.getDesc());
                if (title != null) title.setText(i.getTitle());
                if (img != null) {
                    try {
                        // Maps the image URL to a downloaded local file. A null result means the
                        // download has not finished, so the placeholder is shown instead.
                        String path = urlCache.findInCache(i.getImg());
                        if (path != null) { // hit
                            // Tries the memory cache first and then the disk cache. Only when both
                            // miss is the file decoded and added to the cache for later binds.
                            Bitmap bmp = bmpCache.getFromBitmapMemCache(path);
                            if (bmp == null) {
                                bmp = bmpCache.getFromBitmapDiskCache(path);
                            }
                            if (bmp == null) {
                                // Uses the same 30dp target size as the download handler, so a
                                // path always maps to a bitmap sampled the same way.
                                int d = Utils.getPixelFromDp(30);
                                bmp = ImageResizer.decodeSampledBitmapFromFile(path, d, d);
                                bmpCache.addToBitmapCache(path, bmp);
                            }
                            img.setImageBitmap(bmp);
                        } else { // miss
                            img.setImageResource(com.obbevia.celapp.utils.R.drawable.no_image);
                        }
                    } catch (Exception ex) {
                        // Any failure is only logged, and the ImageView keeps whatever image it
                        // showed before.
                        Log.e(TextThumbnailGalleryView.class.getSimpleName(), ex.getMessage(), ex);
                    }
                }
            }
        }

        /**
         * Resolves the child views once per holder through the gallery's ids. It also makes the
         * holder the click listener of whichever nav buttons exist.
         */
        @Override public void init() {
            View v = getView();
            desc = topView.getDescView(v);
            img = topView.getImgView(v);
            title = topView.getTitleView(v);

            navLeftButton = topView.getNavLeftButton(v);
            navRightButton = topView.getNavRightButton(v);
            if (navLeftButton != null)  navLeftButton.setOnClickListener(this);
            if (navRightButton != null) navRightButton.setOnClickListener(this);
        }
    }



    public static interface Item {
        public int getId();
        public String getDesc();
        public String getTitle();
        /**
         * The value returned here is both the download URL and the key for the UrlCache lookup.
         * Null or empty values are never requested.
         */
        public String getImg();
        public String getOnClickUrl();
    }


    public static class HolderAdapter extends GenericHolderAdapter<Item> {
        private TextThumbnailGalleryView view = null;

        /**
         * Runs for each finished download. It decodes the file at 30dp only when the path is not
         * already in the memory cache, to avoid decoding twice. Error responses are ignored, so
         * those rows keep the placeholder.
         */
        DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {
            public void handleResponse(DownloadService.Response resp) throws Exception {
                if (bmpCache.getFromBitmapMemCache(resp.path) == null) {
                    int d = Utils.getPixelFromDp(30);
                    Bitmap bmp = ImageResizer.decodeSampledBitmapFromFile(resp.path, d, d);
                    bmpCache.addToBitmapCache(resp.path, bmp);
                }
            }
            public void handleErrorResponse(DownloadService.Response resp) throws Exception {}
        };
        BitmapCache bmpCache = null;

        /**
         * Starts with no data. Rows and downloads come from setData.
         */
        public HolderAdapter(Context c, int oneViewId, TextThumbnailGalleryView v) {
            super(c, null, oneViewId);
            view = v;
            bmpCache = BitmapCache.getInst(c, BitmapCache.THUMBNAIL);
        }

        @Override public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        }

        /**
         * Stores the list first and then queues downloads, so the rows can bind and show
         * placeholders while the downloads run.
         */
        @Override public void setData(List<? extends Item> data) {
            super.setData(data);
            startImgDnlds(data);
        }

        /**
         * Copies the non-empty URLs into an array for one batch request. For items with URLs null,
         * "" and "a.png", only "a.png" is sent. When no URL remains, the method returns without a
         * request.
         */
        private void startImgDnlds(List<? extends Item> data) {
            List<String> imgs = new LinkedList<String>();
            for (Item i : data) {
                String u = i.getImg();
                if (u != null && !u.equals("")) {
                    imgs.add(u);
                }
            }
            if (imgs.size() == 0) return;
            String[] urls = new String[imgs.size()];
            int i = 0;
            for (String u : imgs) {
                urls[i] = u;
                i++;
            }
            try {
                DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls,
                        "some_tag" , handler, null);
            } catch (Exception e) {
                // A failure to queue the request is only logged, and the rows stay on the
                // placeholder.
                Log.e("TextThumbnailGalleryActivity", e.getMessage(), e);
            }
        }

        @Override public Holder<Item> createHolder(View v) {
            // Passes the gallery in, so each holder can resolve child views with its ids and move
            // its selection.
            return new ViewHolder(getContext(), v, view);
        }
    }
}
