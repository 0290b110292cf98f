/*
 * Lays out square image cells in a grid for a list of URL strings and hides itself while that list
 * is empty. Cell size comes from the width passed to onLayout, so the cells are first built on the
 * first layout pass, and setUrlList rebuilds at once only after that pass. refreshViews sets this
 * view's height through its layout params, creates one RatioImageView per shown URL and places
 * each one by its index. Subclasses load images in onImageBound, open previews in onPreview, and
 * can take over a single image through interceptPlacement and layoutImage.
 */
package com.ixmevex.firemodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.firemodule.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class NineGridLayout extends ViewGroup {

    protected Context context;

    /**
     * Gap in pixels between cells and between rows. The XML attribute is read as a dimension,
     * which converts it to pixels, while setSpacing stores its value as given.
     */
    private float spacing = 3f;

    /**
     * When false, at most nine cells are shown, and the ninth carries a "+n" overlay for the rest.
     * When true, every URL gets a cell and the grid adds rows.
     */
    private boolean showAll = false;

    /**
     * Stays true until the first onLayout, which is when a width first becomes known; until then
     * setUrlList only stores the URLs.
     */
    private boolean firstLayout = true;
    // user settings
    private List<String> urlList = new ArrayList<>();

    // for layout
    private int rowCount;
    private int columnCount;
    /**
     * Side length of one square cell, derived from the width in onLayout.
     */
    private int itemSize;
    private int viewWidth;

    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        spacing = ta.getDimension(R.styleable.NineGridLayout_sapcing, 3f);
        ta.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The list is still empty during construction, so the view starts hidden until setUrlList
        // receives a non-empty list.
        if (safeSize(urlList) == 0) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        viewWidth = w;
        int parentWidth = w;
        // Three cells and two gaps fill the width: at width 300 and spacing 3, itemSize is (300 -
        // 6) / 3 = 98.
        itemSize = (int) ((parentWidth - spacing * 2) / 3);
        // Views are built only on the first pass. Later passes update itemSize but leave the
        // placed cells as they are, which is why setUrlList rebuilds them itself.
        if (firstLayout) {
            refreshViews();
            firstLayout = false;
        }
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Replaces the shown urls; the views are rebuilt right away only after the first layout.
     */
    public void setUrlList(List<String> urlList) {
        // A null or empty list hides the view and keeps the previous URLs.
        if (safeSize(urlList) == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.urlList.clear();
        // Copying keeps the shown URLs independent of later changes to the caller's list.
        this.urlList.addAll(urlList);
        if (!firstLayout) {
            refreshViews();
        }
    }

    public void refreshViews() {
        // Rebuilds from scratch, so calling this twice does not duplicate cells.
        removeAllViews();
        int urlsSize = safeSize(urlList);
        if (urlsSize > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        // A single URL skips the grid shape: this view becomes one cell tall, and the image is
        // laid out as an itemSize square at the top left.
        if (urlsSize == 1) {
            String url = urlList.get(0);
            RatioImageView imageView = createImageView(0, url);
            // init just one imageView
            LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = itemSize;
            setLayoutParams(layoutParams);
            imageView.layout(0, 0, itemSize, itemSize);
            // If interceptPlacement returns false, the square image is added as it is and
            // onImageBound is not called for it. If it returns true, the image goes through
            // placeImage, which lays it out in cell 0 and calls onImageBound.
            if (!interceptPlacement(imageView, url, viewWidth)) {
                addView(imageView);
            } else {
                placeImage(imageView, 0, url, false);
            }
        } else {
            // The grid shape must be known before the height is set and before placeImage asks
            // getGridPosition for a cell.
            computeGrid(urlsSize);
            adjustHeight();
            for (int i = 0; i < urlsSize; i++) {
                String url = urlList.get(i);
                // Index 8 is the ninth cell. With more than nine URLs it gets the overlay and the
                // loop stops there; with exactly nine it is placed plainly.
                if (!showAll) {
                    if (i < 8) {
                        placeImage(createImageView(i, url), i, url, false);
                    } else {
                        // the ninth cell shows the count of the remaining images
                        if (urlsSize > 9) {
                            placeImage(createImageView(i, url), i, url, true);
                            return;
                        } else {
                            placeImage(createImageView(i, url), i, url, false);
                        }
                    }
                } else {
                    placeImage(createImageView(i, url), i, url, false);
                }
            }
        }
    }

    /**
     * Sets this view's height to fit the computed rows and the spacing between them.
     */
    private void adjustHeight() {
        int singleHeight = itemSize;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Rows plus the gaps between them: three rows of 98 with spacing 3 give 98 * 3 + 3 * 2 =
        // 300.
        params.height = (int) (singleHeight * rowCount + spacing * (rowCount - 1));
        setLayoutParams(params);
    }

    private RatioImageView createImageView(int index, String url) {
        RatioImageView iv = new RatioImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener captures index and url when the view is created, so each cell reports its
        // own position.
        iv.setOnClickListener(v -> handleClick(index, url, v));
        return iv;
    }

    private void handleClick(int index, String url, View iv) {
        // The internal list itself is passed, not a copy.
        onPreview(index, url, urlList);
    }

    /**
     * place an imageView to the exact position based on index
     */
    private void placeImage(RatioImageView iv, int index, String url, boolean showMore) {
        // Recomputed from viewWidth with the same formula that onLayout uses for itemSize.
        int singleWidth = (int) ((viewWidth - spacing * 2) / 3);
        int[] position = getGridPosition(index);
        // Each column or row step is one cell plus one gap: with cell width 98 and spacing 3,
        // column 2 starts at 202 and ends at 300.
        int leftMargin = (int) ((spacing + singleWidth) * position[1]);
        int topMargin = (int) ((spacing + singleWidth) * position[0]);
        int right = leftMargin + singleWidth;
        int bottom = topMargin + singleWidth;
        iv.layout(leftMargin, topMargin, right, bottom);
        addView(iv);

        if (showMore) {
            int visibleSize = safeSize(urlList);
            // The overlay counts the URLs beyond nine cells, so twelve URLs show "+3".
            int picNum = visibleSize - 9;
            if (picNum > 0) {
                TextView tv = new TextView(context);
                tv.setText(String.format(Locale.CHINESE, "+%d", picNum));
                tv.setTextColor(0xffffffff);
                // A top padding of half a cell minus one line height of size 30 text moves the
                // label toward the middle of the cell.
                tv.setPadding(0, singleWidth / 2 - textHeight(30), 0, 0);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(0xff000000);
                // An alpha of 120 out of 255 leaves the image visible beneath the dark background.
                tv.getBackground().setAlpha(120);
                tv.layout(leftMargin, topMargin, right, bottom);
                addView(tv);
            }
        }
        // Called after the image is attached and laid out, so the subclass can load into it.
        onImageBound(iv, url);
    }

    /**
     * get image position by index in the list
     */
    private int[] getGridPosition(int index) {
        int[] position = new int[2];
        // Searches for row i and column j where i * columnCount + j equals index; with two
        // columns, index 3 gives row 1, column 1. An index outside the grid leaves {0, 0}.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if ((i * columnCount + j) == index) {
                    position[0] = i;
                    position[1] = j;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * compute grid parameters
     */
    private void computeGrid(int length) {
        // Shape by count: 1 to 3 URLs fill one row of that many columns, 4 form a 2 by 2 grid, and
        // 5 or 6 form 2 rows of 3.
        if (length <= 3) {
            rowCount = 1;
            columnCount = length;
        } else if (length <= 6) {
            rowCount = 2;
            columnCount = 3;
            if (length == 4) {
                columnCount = 2;
            }
        } else {
            columnCount = 3;
            // Seven or more URLs use three columns. With showAll the row count rounds up, so ten
            // URLs give 4 rows; otherwise the grid stays 3 by 3.
            if (showAll) {
                rowCount = length / 3;
                if (length % 3 > 0) {
                    rowCount ++;
                }
            } else {
                rowCount = 3;
            }
        }
    }

    protected abstract void onPreview(int index, String url, List<String> urlList);

    protected abstract void onImageBound(RatioImageView image, String url);

    /**
     * Receives the view width, and its result chooses between the two single-image paths in
     * refreshViews.
     */
    protected abstract boolean interceptPlacement(RatioImageView image, String url, int width);

    /**
     * For subclasses: gives the image a fixed size at the top left and makes this view exactly
     * viewHeight tall.
     */
    protected void layoutImage(RatioImageView recycleView, int viewWidth, int viewHeight) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        recycleView.setLayoutParams(layoutParams);
        recycleView.layout(0, 0, viewWidth, viewHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = viewHeight;
        setLayoutParams(params);
    }

    /**
     * Treats null and empty the same way, as size 0.
     */
    private int safeSize(List<String> list) {
        if (list == null || list.size() == 0)
            return 0;
        return list.size();
    }

    @SuppressWarnings("SameParameterValue")
    private int textHeight(float tvSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(tvSizePx);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Height of one text line, from the font's ascent to its descent, rounded up to whole
        // pixels.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }
}
