/*
 * Shows a photo centred in the view and stretches a band of it wider or taller. setBitmap fits the
 * photo into 95% of the view, records where it sits on screen and caches the fitted copy as
 * "original". setStretchType then builds the line handles and the square guide over that area.
 * setStretchFactor takes the segments marked by the line handles and moves them into bitmap
 * coordinates. It then rebuilds the shown bitmap from the cached original with stitchHorizontal or
 * stitchVertical, so factors never stack up. The calls must come in that order, because each step
 * uses state the previous one sets.
 */
package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.utils.BitmapScaler;

public class FatSlimImgView extends View {

    private Paint strokePaint;
    /**
     * The image that onDraw paints; it starts as the pointer resource and is replaced by the
     * fitted photo or a stitched result.
     */
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    /**
     * On-screen bounds of the fitted photo, set in setBitmap and passed to both handle objects in
     * setStretchType.
     */
    private RectF bitmapRect;
    private float stretchFactor;
    private LineHandles overlay;
    private int stretchType;
    /**
     * Shared store that keeps the unstretched fitted photo under "original", so each stretch
     * starts again from it.
     */
    private BitmapCache cache;
    private boolean selectionVisible;
    private ScaleDragHandle shapeGuide;
    private RectF[] stretchRects;
    private int rectSize = 200;
    /**
     * Moves view coordinates into bitmap coordinates by subtracting the photo's top-left corner:
     * with left 25, a segment edge at x 125 becomes 100.
     */
    private Matrix translateMatrix;

    public FatSlimImgView(Context context) {
        super(context);
        initView(context);
    }

    public FatSlimImgView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public FatSlimImgView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pointer);
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#00FF6767"));
        strokePaint.setStrokeWidth(5f);
        strokePaint.setStyle(Paint.Style.STROKE);

        cache = BitmapCache.getInstance();
    }


    /**
     * Cuts the source into the given column rectangles and places them side by side, scaling only
     * the inner pieces horizontally. For example, widths 100, 200 and 100 with factor 1.2 keep
     * both end pieces at 100 and widen the middle to 240, giving 440 in total.
     */
    public Bitmap stitchHorizontal(Bitmap bmp,RectF[] rects,float scaleFactor) {
        int height = bmp.getHeight();
        Matrix transform = new Matrix();
        RectF[] scaledRects = new RectF[rects.length];
        for(int i = 0; i < rects.length; i++){
            // The first and last pieces keep scale 1, so only the inner ones are stretched; with
            // two or fewer rectangles nothing changes size.
            if(i!=0 && i<rects.length-1){
                transform.setScale(scaleFactor,1f);
            }else{
                transform.setScale(1f,1f);
            }
            RectF inputRect = rects[i];
            RectF scaledRect = new RectF();
            transform.mapRect(scaledRect,inputRect);
            scaledRects[i] = scaledRect;
        }

        // First pass sums the mapped widths to size the output before any pixels are copied.
        float width = 0;
        for(RectF rect:scaledRects){
            width+=Math.round(rect.width());
        }


        // The output keeps the source height. Each width is rounded as its piece is, so no piece
        // is cut off.
        Bitmap result = Bitmap.createBitmap((int)width, height, Bitmap.Config.ARGB_8888);
        Canvas stitchCanvas = new Canvas(result);
        stitchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int scaleOffset = 0;
        Bitmap scaled = null;
        for(int i = 0; i< scaledRects.length; i++){
            if(i!=0 && i<scaledRects.length-1){
                transform.setScale(scaleFactor,1f);
            }else{
                transform.setScale(1f,1f);
            }
            RectF rect = rects[i];
            // Crops this piece from the source in bitmap coordinates and applies the scale to it
            // in one step, with filtering on.
            scaled = Bitmap.createBitmap(bmp,(int)rect.left,(int)rect.top,(int)rect.width(),(int)rect.height(),transform,true);
            stitchCanvas.drawBitmap(scaled,scaleOffset,0,null);
            scaleOffset += scaled.getWidth();
        }
        if(scaled!=null){
            if(!scaled.isRecycled()){
                scaled.recycle();
            }
        }
        System.gc();
        return result;
    }

    /**
     * Shows the cached unstretched photo again, dropping any stretch already applied.
     */
    public void updateStretch(){
        bitmap = cache.getBitmap("original");
        invalidate();
    }

    public void setShowGuides(boolean visible){
        this.selectionVisible = visible;
        invalidate();
    }


    /**
     * Same as stitchHorizontal but with row rectangles stacked top to bottom, scaling only the
     * inner pieces vertically.
     */
    public Bitmap stitchVertical(Bitmap bmp,RectF[] rects,float scaleFactor) {
        int width = bmp.getWidth();
        Matrix transform = new Matrix();
        RectF[] scaledRects = new RectF[rects.length];
        transform.setScale(1f,scaleFactor);
        for(int i = 0; i < rects.length; i++){
            if(i!=0 && i<rects.length-1){
                transform.setScale(1f,scaleFactor);
            }else{
                transform.setScale(1f,1f);
            }
            RectF inputRect = rects[i];
            RectF scaledRect = new RectF();
            transform.mapRect(scaledRect,inputRect);
            scaledRects[i] = scaledRect;
        }

        int height = 0;
        for(RectF rect:scaledRects){
            height += Math.round(rect.height());
        }

        // Each height is rounded as its piece is, so no piece is cut off.
        Bitmap result = Bitmap.createBitmap((int)width, height, Bitmap.Config.ARGB_8888);
        Canvas stitchCanvas = new Canvas(result);
        stitchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int scaleOffset = 0;
        Bitmap scaled = null;
        for(int i = 0; i< scaledRects.length; i++){
            if(i!=0 && i<scaledRects.length-1){
                transform.setScale(1f,scaleFactor);
            }else{
                transform.setScale(1f,1f);
            }
            RectF rect = rects[i];
            scaled = Bitmap.createBitmap(bmp,(int)rect.left,(int)rect.top,(int)rect.width(),(int)rect.height(),transform,true);
            stitchCanvas.drawBitmap(scaled,0,scaleOffset,null);
            scaleOffset += scaled.getHeight();
        }

        if(scaled!=null) {
            if (!scaled.isRecycled()) {
                scaled.recycle();
            }
        }
        System.gc();
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The bitmap is centred using its current size, so a stretched result grows evenly about
        // the centre, while bitmapRect stays at the unstretched bounds.
        if (bitmap != null) {
            int xOffset = (viewWidth / 2) - (bitmap.getWidth() / 2);
            int yOffset = (viewHeight / 2) - (bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, xOffset, yOffset, null);
        }
        if (bitmapRect != null) {
            if (selectionVisible) {
                canvas.drawRect(bitmapRect, strokePaint);
            }
        }

        // the shape guide is only active for stretch type 303
        if (stretchType == 303) {
            if (shapeGuide != null) {
                shapeGuide.drawHandle(canvas);
            }
        }
        if (overlay != null) {
            if (selectionVisible) {
                overlay.drawLines(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is kept for centring in onDraw and for the 95% fit box in setBitmap.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event goes to the line handles, but only to the square guide when the type is 303.
        if (stretchType == 303) {
            if (shapeGuide != null) {
                shapeGuide.onTouch(e);
            }
        }
        if (overlay != null) {
            overlay.onTouch(e);
        }
        invalidate();

        // Returns true so the view receives the whole gesture, including moves and the release.
        return true;
    }


    public void setBitmap(Bitmap b) {
        // Fits the photo inside 95% of the view, so a 1000 by 800 view gives a 950 by 760 box; the
        // view must already be measured or the box is empty.
        int boundary = (int) (0.95f * viewWidth);
        int boundaryHeight = (int) (0.95f * viewHeight);
        bitmap = BitmapScaler.cropOrFit(b, boundary, boundaryHeight, BitmapScaler.ScaleMode.FIT);

        // A blank bitmap the size of the fitted photo, stored in the cache as "temp".
        Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        int rectLeft = (getWidth() / 2) - (bitmap.getWidth() / 2);
        int rectTop = (getHeight() / 2) - (bitmap.getHeight() / 2);
        bitmapRect = new RectF(rectLeft, rectTop, rectLeft + bitmap.getWidth(), rectTop + bitmap.getHeight());

        cache.putBitmap("original", bitmap);
        cache.putBitmap("temp", temp);

        translateMatrix = new Matrix();
        translateMatrix.setTranslate(-bitmapRect.left,-bitmapRect.top);
    }


    public void setStretchFactor(float factor) {
        // Factors outside 0.75 to 1.25 are ignored and the current image stays, though a redraw is
        // still requested.
        if (factor <= 1.25f && factor >= 0.75f) {
            this.stretchFactor = factor;
            // Always starts from the cached original, so a factor of 1.2 after 1.1 gives 1.2, not
            // 1.32.
            Bitmap source = cache.getBitmap("original");
            // 301 stretches vertically, 302 horizontally
            switch (stretchType){
                case 302:
                    // Segments come from the line handles in view coordinates, so setStretchType
                    // must have been called first.
                    stretchRects = overlay.getSegments();
                    RectF[] localStretchRects = new RectF[stretchRects.length];
                    for(int i = 0; i < stretchRects.length; i++){
                        RectF temp = new RectF();
                        // Maps each segment into bitmap pixels before cutting, since the stitch
                        // methods index the source bitmap directly.
                        translateMatrix.mapRect(temp,stretchRects[i]);
                        localStretchRects[i] = temp;
                    }
                    bitmap = stitchHorizontal(source, localStretchRects, stretchFactor);
                    break;
                case 301:
                    stretchRects = overlay.getSegments();
                    RectF[] localStretchRects1 = new RectF[stretchRects.length];
                    for(int i = 0; i < stretchRects.length; i++){
                        RectF temp = new RectF();
                        translateMatrix.mapRect(temp,stretchRects[i]);
                        localStretchRects1[i] = temp;
                    }
                    bitmap = stitchVertical(source,localStretchRects1,stretchFactor);
                    break;
                default:
                    break;
            }

        }
        invalidate();
    }

    public void setStretchType(int stretchType) {
        this.stretchType = stretchType;
        // A new overlay and guide are built on each call, so handle positions from an earlier type
        // are lost; bitmapRect should already be set by setBitmap.
        overlay = new LineHandles(getContext(), bitmapRect,this.stretchType);
        // The guide starts as a square with sides of rectSize (200) centred in the view.
        shapeGuide = new ScaleDragHandle(getContext(), new Rect((getWidth() / 2) - (rectSize / 2), (getHeight() / 2) - (rectSize / 2), (getWidth() / 2) + (rectSize / 2), (getHeight() / 2) + (rectSize / 2)), bitmapRect);
        invalidate();
    }

}
