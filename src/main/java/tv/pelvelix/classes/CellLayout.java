/*
 * Keeps one adapter view holder per item as a child view, in adapter order, so holder index, child
 * index and adapter position coincide. setAdapter creates the holders, and an observer keeps them
 * in step with change notifications. selectPage hides the old page's holders, shows and binds the
 * new page's, and scrolls by whole view widths. onMeasure sizes the square cells from the
 * available width and height. onLayout places each page one measured width to the right of the
 * previous one, so scrolling to page * width brings a page into view. Every holder starts
 * invisible, so a page must be selected before anything shows.
 */
package tv.pelvelix.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

import tv.pelvelix.R;
import tv.pelvelix.view.playlist.adapter.MobileRecyclerViewAdapter;

/**
 * Layout that shows the adapter items in pages. Each page has a first row
 * of larger cells followed by rows of smaller cells; pages are placed side
 * by side horizontally and switched by scrolling.
 */
public class CellLayout extends ViewGroup {
    /**
     * Set by setAdapter and null until then. While it is null, getItemCount reports 0, so nothing
     * is measured or laid out.
     */
    MobileRecyclerViewAdapter adapter;
    /**
     * Gap in pixels between cells and between rows. The attribute constructors replace it with the
     * cell_spacing attribute, which gives 0 when the attribute is absent.
     */
    private int spacing=2;

    /**
     * Child index drawn last, so the focused cell paints over its neighbours; requestChildFocus
     * updates it.
     */
    private int focusedPosition =0;
    /**
     * Copied from the view's size in the first global layout pass. width is the horizontal
     * distance between pages when scrolling.
     */
    private int height;
    private int width;

    /**
     * Entry i holds the view for adapter position i, which is also child i, because addViewHolder
     * appends to both lists together.
     */
    ArrayList<MobileRecyclerViewAdapter.ChannelViewHolder> holderList =new ArrayList<>(10);
    int firstRowCountOfCells= 5;
    int othersRowsCountOfCells=7;
    int countRows;
    int firstLineSize =0;
    int otherLineSize=0;
    /**
     * -1 until the first selectPage call. While it is -1, the observer and the layout listener
     * skip all page work.
     */
    int currentPage=-1;
    /**
     * Highest page index selectPage will move to; hasNext compares against it.
     */
    int maxPages=0;
    int maxCountItemOnPage;
    private RecyclerView.AdapterDataObserver observer;

    public CellLayout(Context context) {
        super(context);
        countRows=3;
        // With 3 rows this is 5 + 7 * 2 = 19 items per page.
        maxCountItemOnPage=firstRowCountOfCells+othersRowsCountOfCells*(countRows-1);
        init();
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        countRows=3;
        maxCountItemOnPage=firstRowCountOfCells+othersRowsCountOfCells*(countRows-1);
        initAttrs(context,attrs);
        init();
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        countRows=3;
        maxCountItemOnPage=firstRowCountOfCells+othersRowsCountOfCells*(countRows-1);
        initAttrs(context,attrs);
        init();
    }

    /**
     * Also turns on custom drawing order, without which getChildDrawingOrder is not consulted. The
     * one-argument constructor does not call this method.
     */
    public void initAttrs(Context context, AttributeSet attrs)  {
        setChildrenDrawingOrderEnabled(true);
        setClipToPadding(false);
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.CellLayout , 0, 0);
        try {
            spacing = a.getDimensionPixelSize(R.styleable.CellLayout_cell_spacing, 0);

        } finally {
            a.recycle();
        }
    }

    private void init()    {

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, for the first layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // gets called after layout has been done but before display.
                height = getHeight();
                width = getWidth();
                requestLayout();
                // A page selected before the view had a size was scrolled with width 0, so this
                // moves it to its real offset.
                if(currentPage!=-1)
                    scrollTo(currentPage*width,getScrollY());
            }
        });
    }

    public int getLastVisibleEl()   {
        // Exclusive end index, which can exceed the item count on the last page: page 1 gives 19
        // to 38.
        return currentPage*maxCountItemOnPage+maxCountItemOnPage;
    }

    public int getFirstVisibleEl() {
        // Before any page is selected this gives -19, since currentPage is -1.
        return currentPage*maxCountItemOnPage;
    }

    public int getItemCount() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getItemCount();
        }
    }

    public void setAdapter(MobileRecyclerViewAdapter adapter) {
        // The old observer is detached so that the previous adapter no longer drives this layout.
        if(this.adapter!=null)  {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter=adapter;
        // The argument must not be null, since the observer is registered on it directly.
        adapter.registerAdapterDataObserver(observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Creates holders only for items that have none yet. Holders are never removed
                // when the item count drops; the page on screen hides those past the end.
                if(holderList.size() < CellLayout.this.adapter.getItemCount()) {
                    for(int i= holderList.size(); i< CellLayout.this.adapter.getItemCount(); i++) {
                        addViewHolder(CellLayout.this.adapter.onCreateViewHolder(CellLayout.this, 0));

                    }
                }
                maxPages=(CellLayout.this.adapter.getItemCount()-1)/maxCountItemOnPage;

                // Skipped before the first selectPage, when nothing is on screen yet.
                if(currentPage >=0) {
                    for (int i = currentPage * maxCountItemOnPage; i < currentPage*maxCountItemOnPage+maxCountItemOnPage; i++) {
                        if(i< CellLayout.this.adapter.getItemCount()) {
                            holderList.get(i).itemView.setVisibility(VISIBLE);
                            CellLayout.this.adapter.onBindViewHolder(holderList.get(i), i);
                        } else if(i< holderList.size()) {
                            holderList.get(i).itemView.setVisibility(INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Rebinds only positions that have a holder. The loop stops at the end of
                // holderList even if the range goes further, and it does not check which page is
                // shown.
                for(int i=0;positionStart<holderList.size()&&i<itemCount;i++,positionStart++)    {
                    CellLayout.this.adapter.onBindViewHolder(holderList.get(positionStart),positionStart);
                    holderList.get(positionStart).itemView.invalidate();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // New items get holders only through onChanged, so a full change notification is
                // needed after items are added. The range callbacks from here on do no work of
                // their own.
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        });

        // Each new holder starts invisible. setAdapter selects no page, so the caller must call
        // selectPage to show anything.
        for(int i=0;i<adapter.getItemCount();i++)    {
            addViewHolder(this.adapter.onCreateViewHolder(this,0));
        }
        // This is the index of the last page, not a count: 40 items give 2, which means pages 0 to
        // 2, and 38 items give 1.
        maxPages=(adapter.getItemCount()-1)/maxCountItemOnPage;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last drawing slot. With 10 children and child 3
        // focused, slot 9 draws child 3 and slot 3 draws child 9; every other slot keeps its own
        // child.
        if (i == childCount - 1) {
            return focusedPosition;
        }
        if (i == focusedPosition) {
            return childCount - 1;
        }
        return i;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Recording the index and then invalidating makes the next draw put the newly focused cell
        // on top.
        focusedPosition = indexOfChild(child);
        super.requestChildFocus(child, focused);
        invalidate();
    }

    public void nextPage() {
        selectPage(currentPage+1,true);
    }

    public boolean hasNext() {
        // Before any page is selected currentPage is -1, so this is true even for an empty
        // adapter. An empty adapter's maxPages is (0 - 1) / 19 = 0 by integer division.
        return currentPage+1<=maxPages;
    }

    public boolean hasPrev()    {
        return currentPage-1>=0;
    }

    public void prevPage() {
        selectPage(currentPage-1,true);
    }
    private void addViewHolder(MobileRecyclerViewAdapter.ChannelViewHolder holder)   {
        // Invisible until selectPage shows the page the holder belongs to.
        holderList.add(holder);
        holder.itemView.setVisibility(INVISIBLE);
        addView(holder.itemView);
    }

    public void selectPage(int newPage, boolean animation)  {
        // The equality check runs before clamping. So nextPage on the last page clamps back to the
        // same index, then hides, rebinds and refocuses that page again.
        if(currentPage==newPage)
            return;
        if(newPage<0)
            newPage=0;
        if(newPage>maxPages)
            newPage=maxPages;

        // Only the holders of the page being left are hidden; holders of all other pages are
        // already invisible.
        if(currentPage >=0)    {
            for(int i=currentPage * maxCountItemOnPage; i<holderList.size()&&i<currentPage*maxCountItemOnPage+maxCountItemOnPage; i++) {
                holderList.get(i).itemView.setVisibility(INVISIBLE);
            }
        }
        currentPage = newPage;

        for(int i=currentPage * maxCountItemOnPage; i<holderList.size()&&i<currentPage*maxCountItemOnPage+maxCountItemOnPage; i++) {
            holderList.get(i).itemView.setVisibility(VISIBLE);
            adapter.onBindViewHolder(holderList.get(i),i);
            // The first cell of the new page takes focus, which through requestChildFocus also
            // moves it to the top of the drawing order.
            if(i== currentPage * maxCountItemOnPage) {
                holderList.get(i).itemView.requestFocus();
            }
        }
        if (animation)                    {
            startAnimation(getAnimation(currentPage * width));
        }
        else    {

            // Before the first layout, width is still 0; the global layout listener repeats this
            // scroll once the size is known.
            scrollTo(currentPage * width,getScrollY());
        }
    }

    public boolean hasPage() {
        // True once there are more than maxCountItemOnPage items.
        return maxPages>0;
    }

    private Animation getAnimation(int xDelta)  {
        // fromX is captured when the animation is built, before it starts running.
        final int fromX = getScrollX();
        // Runs on this view itself, and each frame scrolls the content instead of transforming it.
        // Moving from page 2 to page 1 with width 1000 starts at fromX 2000, and halfway through
        // the scroll is at 2000 + (1000 - 2000) * 0.5 = 1500.
        Animation anim = new Animation()    {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Page 0 scrolls from the current offset back to 0. Any other page scrolls from the
                // offset shown when the move began to currentPage * width.
                if(currentPage==0)
                    CellLayout.this.scrollTo((int)(getScrollX()*(1.0f-interpolatedTime)),getScrollY());
                else
                    CellLayout.this.scrollTo((int)(fromX+(currentPage*width-fromX)*interpolatedTime),getScrollY());
            }
        };
        anim.setDuration(250);
        return anim;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth;
        int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (measureWidthMode == MeasureSpec.AT_MOST
                || measureWidthMode == MeasureSpec.EXACTLY) {
            newWidth = MeasureSpec.getSize(widthMeasureSpec);

        } else {
            // With no width constraint the layout asks for 50 pixels per first-row cell, 250 in
            // all. With no height constraint it asks for 30 per row, 90 in all.
            newWidth = 50 * firstRowCountOfCells;
        }

        int actualWidth = newWidth
                - getPaddingLeft() - getPaddingRight();

        int heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY || heightMode==MeasureSpec.AT_MOST)
            heightSize=MeasureSpec.getSize(heightMeasureSpec);
        else
            heightSize=30*countRows;

        int actualHeight=heightSize-  getPaddingTop()-getPaddingBottom();

        // Wider than tall: sizes come from the width with six gaps reserved, then shrink if the
        // first row plus two smaller rows do not fit the height.
        if(actualWidth>actualHeight)    {
            float freeWidth=actualWidth-spacing*6;
            firstLineSize=(int)(freeWidth/5.0f);
            otherLineSize=(int)(freeWidth/7.0f);
            if(firstLineSize+2*otherLineSize>actualHeight)    {//адаптация по высоте
                // The excess is split 0.4 to the first row and 0.3 to each of the two other rows,
                // which adds up to the whole excess. Width 1000 and spacing 2 give 988 / 5 = 197
                // and 988 / 7 = 141, total 479. With height 400 the excess is 79, giving 165 and
                // 117, total 399.
                double excess=firstLineSize+2*otherLineSize-actualHeight;
                firstLineSize=(int)(firstLineSize-0.4*excess);
                otherLineSize=(int)(otherLineSize-0.3*excess);
            }
        } else    {
            // Taller than wide: each row fills the width with its own gaps, 4 for the first row
            // and 6 for the others. The height is not checked here.
            firstLineSize=(actualWidth-spacing*(firstRowCountOfCells-1))/firstRowCountOfCells;
            otherLineSize=(actualWidth-spacing*(othersRowsCountOfCells-1))/othersRowsCountOfCells;

        }

        //measuring childs

        int cCount = getItemCount();
        for(int i=0;i<cCount;i++)   {
            // Child i is the holder for adapter position i, so its position within its page
            // decides its size.
            View child = getChildAt(i);

            // The first five children of each page get the large size, the others otherLineSize.
            // All cells are square.
            if(i%maxCountItemOnPage<firstRowCountOfCells)  {
                int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        firstLineSize, MeasureSpec.EXACTLY);

                int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        firstLineSize, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                child.requestLayout();
            }
            else    {
                int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        otherLineSize, MeasureSpec.EXACTLY);

                int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        otherLineSize, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                child.requestLayout();
            }
        }


        // The reported size includes the padding; only the cell sizes were computed without it.
        setMeasuredDimension(newWidth, heightSize);
    }

    private int getLeftItemPadding()    {
        int actualWidth = getMeasuredWidth()
                - getPaddingLeft() - getPaddingRight();
        // Centres a full 7-cell row using half the width left after seven cells and six gaps, plus
        // the left padding. The 5-cell first row starts from the same edge.
        return (actualWidth-otherLineSize * othersRowsCountOfCells-spacing*(othersRowsCountOfCells-1)) /2+getPaddingLeft();
    }

    private int getTopItemPadding() {
        int actualHeight = getMeasuredHeight()
               - getPaddingTop() - getPaddingBottom()-firstLineSize;
        // Centres the first row plus countRows - 1 smaller rows and their countRows - 1 gaps. It
        // can be negative: the sizes 165 and 117 in a 400 pixel height with spacing 2 give (400 -
        // 165 - 234 - 4) / 2 = -1.
        return (actualHeight-otherLineSize*(countRows-1)-spacing*(countRows-1))/2+getPaddingTop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount=getItemCount();
        int baseTopOfElement=getTopItemPadding();
        int baseLeftOfElement=getLeftItemPadding();
        int countRowsIt=0;
        // Counts children from 1, so right after a row break currPositionElement /
        // maxCountItemOnPage is the page of the next child.
        int currPositionElement=1;
        int prevElementWidth;
        for(int i=0;i<cCount;i++)   {
            View child= getChildAt(i);
            prevElementWidth=child.getMeasuredWidth()+baseLeftOfElement;
            // Cells are square, so the measured width also serves as the bottom offset.
            child.layout(baseLeftOfElement,baseTopOfElement,child.getMeasuredWidth()+baseLeftOfElement,child.getMeasuredWidth()+baseTopOfElement);
            // Breaks the row after the 5th child of each page (counting from 1) and then after
            // every 7th: 5, 12, 19, then 24, 31, 38 and so on.
            int positionOnPage=(currPositionElement-1)%maxCountItemOnPage+1;
            if(positionOnPage==firstRowCountOfCells||((positionOnPage-firstRowCountOfCells)>0&&((positionOnPage -firstRowCountOfCells)%othersRowsCountOfCells==0)))  {
                // The next row begins one gap below this child, the last cell of the row just
                // finished.
                baseTopOfElement=child.getMeasuredWidth()+baseTopOfElement+spacing;
                // The page offset is the count of children placed so far divided by 19, times the
                // measured width. After the 19th child this is 1, so the next row starts one full
                // width to the right, on page 1.
                baseLeftOfElement=(currPositionElement/maxCountItemOnPage)*getMeasuredWidth()+getLeftItemPadding();
                countRowsIt++;
                // After countRows rows, the top goes back to the first row's position.
                if(countRowsIt==countRows)   {
                    countRowsIt=0;
                    baseTopOfElement=getTopItemPadding();
                }
            }
            else {
                // Within a row, the next cell starts one gap after this cell's right edge.
                baseLeftOfElement= prevElementWidth +spacing;
            }
            currPositionElement++;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Parameters of any other type are passed to generateLayoutParams(ViewGroup.LayoutParams)
        // when a child is added with them.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    /**
     * Per-child layout information associated with CellLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The top position of the child.
         */
        int top = 0;
        /**
         * The left position of the child.
         */
        int left = 0;
        /**
         * The width of the child.
         */
        int width = 1;
        /**
         * The height of the child.
         */
        int height = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Missing cell_height and cell_width give -1, not the field defaults of 1, and all four
         * values are read as plain integers rather than dimensions.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CellLayout);
            left  = a.getInt(R.styleable.CellLayout_cell_left, 0);
            top = a.getInt(R.styleable.CellLayout_cell_top, 0);
            height  = a.getInt(R.styleable.CellLayout_cell_height, -1);
            width  = a.getInt(R.styleable.CellLayout_cell_width, -1);

            a.recycle();
        }

        /**
         * The cell fields are copied only from another CellLayout.LayoutParams; any other source
         * leaves them at their defaults.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                left   = lp.left;
                top    = lp.top;
                height = lp.height;
                width    = lp.width;
            }
        }

        /**
         * Both dimensions are MATCH_PARENT, the value a child added without parameters receives.
         */
        public LayoutParams() {
            this(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
