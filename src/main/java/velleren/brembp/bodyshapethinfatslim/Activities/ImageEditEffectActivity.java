/*
 * An Android screen that takes a body-edited bitmap left in a static field by one of three earlier
 * screens and shows it under layers of text stickers, image stickers and freehand paint, then
 * flattens the whole main layout into a JPEG. The bottom toolbar swaps option panels in and out of
 * view: the text and font panel, the sticker strip, or the drawing controls, each with its own
 * close button that brings the option row back. Text stickers are child views added to mainLayout,
 * while image stickers go into the single StickerView. Before a capture, every handle and border
 * is hidden so that only content reaches the file. After a successful save, the three static
 * bitmaps are cleared and the saved path is passed to the preview screen.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.Sticker.ImageSticker.DrawableSticker;
import velleren.brembp.bodyshapethinfatslim.Sticker.ImageSticker.StickerView;
import velleren.brembp.bodyshapethinfatslim.Sticker.Textsticker.TextStickerTapListener;
import velleren.brembp.bodyshapethinfatslim.Sticker.Textsticker.TextStickerView;
import velleren.brembp.bodyshapethinfatslim.touch.ZoomTouchListener;
import velleren.brembp.bodyshapethinfatslim.utils.FlagEntry;
import velleren.brembp.bodyshapethinfatslim.touchdraw.TouchDrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageEditEffectActivity extends AppCompatActivity {

    /**
     * Both lists are horizontal strips that are filled only when their panel is opened, not in
     * onCreate.
     */
    RecyclerView stickerListView, fontListView;

    /**
     * The bitmap most recently decoded from a sticker thumbnail tap; it is wrapped in a new
     * drawable each time.
     */
    Bitmap selectedBitmap;
    private File saveDirectory;

    /**
     * Asset paths under the sticker folder, already prefixed with the folder name, and indexed in
     * the same order as the first entries of imageItems.
     */
    String[] assetNames;
    String savedImagePath;

    DisplayImageOptions imageOptions, exactImageOptions;
    ImageLoader imageLoader;

    ImageAdapter imageAdapter;
    ArrayList<FlagEntry> imageItems = new ArrayList<>();

    String folderName;
    ImageView backButton,cancelFontButton,addTextButton,addStickerButton,saveButton,paintDrawButton,
            closeStickerButton,drawCancelButton,undoButton,redoButton,resetButton;
    /**
     * These fields are static, so every instance of this activity shares them and they outlive it;
     * any class that can see this one can reach them.
     */
    public static LinearLayout optionLayout,fontLayout,stickerHorizontalLayout;
    LinearLayout drawOptionsLayout;
    /**
     * The text sticker whose handles the colour and font controls act on; after deselectStickers
     * it refers to the last text sticker visited.
     */
    public static TextStickerView currentStickerView;
    public static StickerView stickerView;
    //Font selection
    int selectedFontIndex = 0;
    ArrayList<String> fontUris = new ArrayList<>();
    ArrayList<String> fontPaths = new ArrayList<>();
    FontAdapter fontAdapter;

    /**
     * Set only in addTextSticker, to the sticker just created.
     */
    public View selectedStickerView;
    /**
     * New text stickers are only ever appended here, never removed, so the list can hold stickers
     * that deselectStickers has already taken out of the layout.
     */
    ArrayList<TextStickerView> stickerViews = new ArrayList<>();

    RelativeLayout mainLayout;
    ColorSeekBar textColorSlider,paintColorSlider;
    ImageView savedProjectView;
    TouchDrawView drawView;
    SeekBar opacitySeek,brushSizeSeek;
    @Override
    public void onBackPressed() {
        // Confirms before leaving. "No" has an empty handler, so the dialog just closes and the
        // screen stays open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit without saving this projection?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing all three fields means a later instance of this screen will not
                        // find this image again in onCreate.
                        MakeSlimActivity.processedBitmap = null;
                        MakeTallShortActivity.processedBitmap = null;
                        MakeMeFatActivity.processedBitmap = null;
                        finish();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_effect);

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout saveLayout=findViewById(R.id.headerfull);
        mainLayout=findViewById(R.id.main_layout);
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
              // A tap on the empty background deselects everything: text sticker handles are
              // hidden and the image sticker border and icons are turned off. The same hiding
              // steps are repeated before saving and before painting.
              if (currentStickerView != null) {

                         currentStickerView.removeIcon.setVisibility(View.GONE);
                         currentStickerView.resizeIcon.setVisibility(View.GONE);
                        currentStickerView.editIcon.setVisibility(View.GONE);
                        currentStickerView.rotateIcon.setVisibility(View.GONE);
                       currentStickerView.editText.setFocusable(false);
                  }
              if(stickerView!=null){
                  stickerView.setShowBorder(false);
                  stickerView.setShowIcons(false);
                  stickerView.invalidate();
              }

                }
            });
        savedProjectView=findViewById(R.id.saved_projection);
        cancelFontButton=findViewById(R.id.cancel_font);
        // Fallback order is slim, then tall/short, then fat, so if more than one field is set the
        // slim result wins. If all three are null, the view is given null and shows no image.
        Bitmap bm = MakeSlimActivity.processedBitmap;
        if (bm == null) {
            bm = MakeTallShortActivity.processedBitmap;
            if (bm == null) {
                bm = MakeMeFatActivity.processedBitmap;
            }
        }
        savedProjectView.setImageBitmap(bm);
        ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
        zoomTouchListener.setZoomEnabled(false);
        savedProjectView.setOnTouchListener(zoomTouchListener);
        optionLayout=findViewById(R.id.option_layout);
        fontLayout=findViewById(R.id.font_layout);
        textColorSlider =  findViewById(R.id.colorSlider);
        textColorSlider.setColorSeeds(R.array.material_colors);
        textColorSlider.setBarHeight(10f);
        textColorSlider.setThumbHeight(50f);
        textColorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChangeListener(int bar,int thumb, int color) {
        // The colour applies only while the current text sticker shows removeIcon, the same rule
        // the font list uses.
        if (currentStickerView != null) {
            if (currentStickerView.removeIcon.getVisibility() == View.VISIBLE) {

               currentStickerView.editText.setTextColor(color);
            }
        }
            }
        });
        paintColorSlider =  findViewById(R.id.colorSliderpaint);
        paintColorSlider.setColorSeeds(R.array.material_colors);
        paintColorSlider.setBarHeight(8f);
        paintColorSlider.setThumbHeight(40f);
        paintColorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChangeListener(int bar, int thumb, int color) {

                // Unlike the text slider, this one needs no selection and always sets the brush
                // colour.
                drawView.setPaintColor(color);
            }
        });

        fontListView=findViewById(R.id.font_type_view);
        addTextButton=findViewById(R.id.addtext);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ImageEditEffectActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be cancelled, so only the add and cancel buttons close it.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.addtext_dialog);

                final EditText edit_addText = dialog.findViewById(R.id.edit_add_Text);
                Button addText_btn = dialog.findViewById(R.id.addtext_btn);
                addText_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!edit_addText.getText().toString().isEmpty()) {
                            dialog.cancel();
                            // The font list must be loaded first, because addTextSticker reads
                            // fontPaths.get(0) for the default typeface.
                            setupFontList();
                            addTextSticker(edit_addText.getText().toString());
                            fontLayout.setVisibility(View.VISIBLE);
                            optionLayout.setVisibility(View.GONE);
                        } else {
                            // Empty text only shows a toast; the dialog stays open so the user can
                            // type.
                            Toast.makeText(ImageEditEffectActivity.this, "Add Text", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ImageView cancel_btn = dialog.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        cancelFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
            }
        });

        stickerHorizontalLayout=findViewById(R.id.sticker_horizontal);
        closeStickerButton=findViewById(R.id.close_sticker);
        closeStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerHorizontalLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
            }
        });
        stickerView=findViewById(R.id.sticker_view);
        stickerListView=findViewById(R.id.sticker_list_view);
        addStickerButton=findViewById(R.id.addsticker);
        addStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerHorizontalLayout.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.GONE);
                // Assets are listed again and a new adapter is built on every tap.
                // loadStickerAssets also sets imageLoader, which onBindViewHolder needs, so it has
                // to run before the adapter is attached.
                loadStickerAssets("sticker");
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImageEditEffectActivity.this,RecyclerView.HORIZONTAL,false);
                stickerListView.setLayoutManager(linearLayoutManager);
                imageAdapter = new ImageAdapter();
                stickerListView.setAdapter(imageAdapter);
            }
        });
        saveDirectory = getAppFolder();
        saveButton=findViewById(R.id.save_img);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The placeholder text is blanked so it does not show up in the captured image.
                // This loop runs only when some text sticker has been selected at least once.
                if (currentStickerView != null) {
                    for (int i = 0; i < stickerViews.size(); i++) {
                        if (stickerViews.get(i).editText.getText().toString().equals("Double tap to add text")) {
                            stickerViews.get(i).editText.setText("");
                        }
                    }
                    currentStickerView.removeIcon.setVisibility(View.GONE);
                    currentStickerView.resizeIcon.setVisibility(View.GONE);
                    currentStickerView.editIcon.setVisibility(View.GONE);
                    currentStickerView.rotateIcon.setVisibility(View.GONE);
                    currentStickerView.editText.setFocusable(false);
                }
                if(stickerView!=null){
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    stickerView.invalidate();
                }
                // Handles and borders must be hidden before this call, because the capture draws
                // mainLayout exactly as it is shown on screen. If the save fails, nothing else
                // happens and the user stays on this screen.
                boolean resultSave= saveImage();
                if(resultSave) {
                    // The picker screen is closed through its static instance, so that going back
                    // from the preview does not return into the editing flow.
                    if (PickImageActivity.instance!= null) {
                        PickImageActivity.instance.finish();
                    }
                    MakeSlimActivity.processedBitmap = null;
                    MakeTallShortActivity.processedBitmap = null;
                    MakeMeFatActivity.processedBitmap = null;
                    Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ImageEditEffectActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("ImagePath", savedImagePath);
                    startActivity(intent);
                    finish();
                }
            }
        });
        drawOptionsLayout=findViewById(R.id.draw_options);
        paintDrawButton=findViewById(R.id.paint_draw);
        drawView=findViewById(R.id.draw_view);
        // Touches reach the paint layer only between a tap on the paint button and a tap on the
        // draw cancel button.
        drawView.setDrawEnabled(false);
        paintDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawOptionsLayout.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.GONE);
          if (currentStickerView != null) {

                    currentStickerView.removeIcon.setVisibility(View.GONE);
                    currentStickerView.resizeIcon.setVisibility(View.GONE);
                    currentStickerView.editIcon.setVisibility(View.GONE);
                    currentStickerView.rotateIcon.setVisibility(View.GONE);
                    currentStickerView.editText.setFocusable(false);
                }
           if(stickerView!=null){
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    stickerView.invalidate();
           }
                // Each time the paint panel opens, the colour is reset to this fixed value,
                // whatever position the paint slider was left at.
                drawView.setPaintColor(Color.parseColor("#F44336"));
                drawView.setDrawEnabled(true);
            }
        });
        undoButton=findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If undo throws IndexOutOfBoundsException, the exception is swallowed and the tap
                // has no effect; redo below works the same way.
                try
                {
                    drawView.undo();
                }
                catch (IndexOutOfBoundsException e)
                {
                }
            }
        });
        redoButton=findViewById(R.id.redo_btn);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    drawView.redo();
                }
                catch (IndexOutOfBoundsException e)
                {
                }
            }
        });
        resetButton=findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawView.clear();
            }
        });
        drawCancelButton=findViewById(R.id.draw_cancel);
        drawCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strokes already drawn stay visible; only new input is turned off.
                drawView.setDrawEnabled(false);
                drawOptionsLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
            }
        });
        opacitySeek=findViewById(R.id.opacity_seek);
        opacitySeek.setMax(255);
        opacitySeek.setProgress(125);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The progress range 0..255 is mapped to 0..1. For example, a progress of 125
                // gives 125/255 ≈ 0.49.
                drawView.setAlpha(progress/255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ignore
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignore
            }
        });
        // The starting alpha is set on its own here as 0.5, a little above the 0.49 that the seek
        // bar's initial 125 would produce.
        drawView.setAlpha(0.5f);
        brushSizeSeek=findViewById(R.id.brush_size_seek);
        // The range is 0..70 and the start is 25, to match the stroke width set on the next lines.
        // A progress of 0 passes a width of 0.
        brushSizeSeek.setMax(70);
        brushSizeSeek.setProgress(25);
        drawView.setStrokeWidth(25f);
        brushSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser)
            {
                drawView.setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {}
        });
    }
    /**
     * Binds imageItems to thumbnails, and on a tap decodes the chosen sticker at full size and
     * adds it to stickerView.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {


        public ImageAdapter() {
        }

        @Override
        public int getItemCount() {
            return imageItems.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ImageViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.pip_tiny);
            }
        }


        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // Every entry added by loadStickerAssets is enabled, so the exactImageOptions branch
            // is used only for entries created elsewhere with enabled set to false.
            FlagEntry entry = imageItems.get(position);
            if (entry.enabled) {
                imageLoader.displayImage(entry.label, holder.thumbnail, imageOptions);
            } else {
                imageLoader.displayImage(entry.label, holder.thumbnail, exactImageOptions);
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlagEntry entry = imageItems.get(position);

                    // The whole strip is redrawn before the sticker is added; position is the
                    // value captured when this row was last bound.
                    ImageAdapter.this.notifyDataSetChanged();
                    if (entry.enabled) {

                        try (InputStream ims = getAssets().open(assetNames[position])) {
                            selectedBitmap = BitmapFactory.decodeStream(ims);
                        }
                        catch (Exception e) {
                            selectedBitmap = BitmapFactory.decodeFile(entry.label.replace("file://", ""));
                        }
                        Drawable res = new BitmapDrawable(getResources(), selectedBitmap);
                        // Each tap adds a further sticker, even when the same image is already on
                        // the canvas.
                        stickerView.addSticker(new DrawableSticker(res));
                    }
                }
            });
        }


        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_image, parent, false);
            return new ImageViewHolder(v);
        }
    }
    /**
     * Renders mainLayout, with its text stickers, image stickers and paint, through the view
     * drawing cache, and returns a bitmap built from that cache.
     */
    public Bitmap captureMainLayout() {
        mainLayout.postInvalidate();
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();

        Bitmap cachedBitmap = mainLayout.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cachedBitmap);

        // The cache is destroyed only after createBitmap, so the bitmap that is returned is not
        // taken from a cache that has already been released. Drawing-cache mode stays enabled
        // afterwards.
        mainLayout.destroyDrawingCache();

        return bitmap;
    }
    /**
     * Returns true only when the capture, write and media scan request all complete without an
     * exception; any exception is printed and turns into false.
     */
    private boolean saveImage() {
        File mediaFile = null;
        if (saveDirectory != null) {
            if (saveDirectory.exists()) {
                // The name is made unique by the current time in milliseconds. If saveDirectory is
                // null or missing, mediaFile stays null, the getPath call below throws inside the
                // try, and the method returns false.
                mediaFile = new File(saveDirectory, "Bodyshaperetoucheditor_" + System.currentTimeMillis() + ".jpg");
            }
        }

        try {
            Bitmap bmp = trimTransparentEdges(captureMainLayout());
            // The path is stored before the write, so the preview intent can read it once the save
            // succeeds.
            savedImagePath = mediaFile.getPath();
            FileOutputStream outputStream = new FileOutputStream(mediaFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Asks the media scanner to index the new JPEG so that gallery apps can list it; no
            // completion callback is given.
            MediaScannerConnection.scanFile(ImageEditEffectActivity.this, new String[]{mediaFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        catch (Exception error) {
            error.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Crops away the outer border of pixels that exactly equal opaque Color.WHITE, using four
     * scans over a row-major copy of the pixels. Any other value, near-white or transparent
     * included, counts as content. If every pixel is white, no scan breaks, the bounds stay at
     * 0,0,width,height, and the full bitmap is returned uncropped.
     */
    static Bitmap trimTransparentEdges(Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
        sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The defaults cover the whole bitmap, and each scan below narrows one side only when it
        // finds a non-white pixel.
        int left = 0, top = 0, right = width, bottom = height;
        // Columns are scanned left to right, each one from top to bottom; the first column with
        // any non-white pixel becomes left.
        outerloop:
        for (int x = 0; x < sourceBitmap.getWidth(); x++) {
            for (int y = 0; y < sourceBitmap.getHeight(); y++) {
                if (pixels[x + (y * sourceBitmap.getWidth())] != Color.WHITE) {
                    left = x;
                    break outerloop;

                }
            }
        }

        // Rows are scanned from the top, starting at column left, because every column before left
        // is already known to be all white.
        outerloop:
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = left; x < sourceBitmap.getWidth(); x++) {
                if (pixels[x + (y * sourceBitmap.getWidth())] != Color.WHITE) {
                    top = y;


                    break outerloop;
                }
            }
        }

        // Columns are scanned from the right edge down to left, and only rows at or below top are
        // checked; right is set one past the column that is found.
        outerloop:
        for (int x = sourceBitmap.getWidth() - 1; x >= left; x--) {
            for (int y = sourceBitmap.getHeight() - 1; y >= top; y--) {
                if (pixels[x + (y * sourceBitmap.getWidth())] != Color.WHITE) {
                    right = x + 1;
                    break outerloop;

                }
            }
        }
        // Rows are scanned up from the bottom, as far as top, and bottom is set one past the last
        // row that holds content.
        outerloop:
        for (int y = sourceBitmap.getHeight() - 1; y >= top; y--) {
            for (int x = sourceBitmap.getWidth() - 1; x >= left; x--) {
                if (pixels[x + (y * sourceBitmap.getWidth())] != Color.WHITE) {
                    bottom = y + 1;
                    break outerloop;
                }
            }
        }
        // right and bottom are one past the last non-white column and row. For a 100x80 bitmap
        // whose non-white pixels span columns 10..89 and rows 5..74, the crop starts at (10,5)
        // and is 80 wide and 70 high.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, left, top, right - left, bottom - top);
        return bitmap;
    }
    /**
     * Lists font assets, each rendered with sample text in its own typeface, and highlights the
     * row at selectedFontIndex.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private List<String> fontPaths;
        String sampleText;

        public FontAdapter(ArrayList<String> path, String sampleText) {
            // The list is stored by reference. setupFontList passes the activity's fontPaths, so
            // when loadFontAssets clears and refills that list, this adapter sees the change.
            this.fontPaths = path;
            this.sampleText = sampleText;

        }

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }


        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            holder.previewText.setText(sampleText);
            holder.previewText.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), fontPaths.get(position)));

            // Backgrounds must be set in both branches, because a recycled row may still carry the
            // highlight drawable from another position.
            if (position == selectedFontIndex) {
                holder.previewText.setBackground(getResources().getDrawable(R.drawable.text_back));
            }else{
                holder.previewText.setBackground(null);
                holder.previewText.setBackgroundColor(Color.parseColor("#333333"));
            }
            holder.previewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is redrawn so that the highlight moves to the tapped row.
                    selectedFontPath = fontPaths.get(position);
                    selectedFontIndex = position;
                    FontAdapter.this.notifyDataSetChanged();
                    // The chosen font is stored in any case, but it is applied only when the
                    // current text sticker shows removeIcon.
                    if (currentStickerView.removeIcon.getVisibility() == View.VISIBLE) {
                        currentStickerView.editText.setTypeface(Typeface.createFromAsset(getAssets(), selectedFontPath));
                    }
                }
            });
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_font, parent, false);

            return new FontViewHolder(itemView);
        }


        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView previewText;

            public FontViewHolder(View view) {
                super(view);
                previewText = view.findViewById(R.id.tv_preview);
            }
        }
    }
    /**
     * Written only by a font row tap; the default font given to a new sticker is taken from
     * fontPaths.get(0), not from this field.
     */
    String selectedFontPath;

    /**
     * First deselects every existing text sticker, then adds a new TextStickerView as a child of
     * mainLayout and makes it the current one. fontPaths must already be filled, or get(0) throws.
     */
    public void addTextSticker(String text) {

        // This also drops any earlier text sticker whose text is empty and hides the keyboard,
        // before the new sticker takes focus.
        deselectStickers();
        currentStickerView = new TextStickerView(this);
        mainLayout.addView(currentStickerView);
        stickerViews.add(currentStickerView);
        currentStickerView.editText.setText(text);

        currentStickerView.editText.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths.get(0)));
        selectedStickerView = currentStickerView;
        currentStickerView.setOnClickListener(new TextStickerTapListener(this, currentStickerView));
    }

    /**
     * Any exception raised while loading or binding the fonts is printed and swallowed, which
     * leaves the font strip unchanged.
     */
    private void setupFontList() {
        try {
            loadFontAssets("applyfont/english");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
            fontListView.setLayoutManager(linearLayoutManager);
            fontAdapter = new FontAdapter(fontPaths, "ABC");
            fontListView.setAdapter(fontAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadFontAssets(String folder) {
        fontPaths.clear();
        fontUris.clear();
        String[] fontFiles;
        try {
            fontFiles = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
            fontFiles = null;
        }
        for (int i = 0; i < fontFiles.length; i++) {

            fontUris.add("assets://" + folder + "/" + fontFiles[i]);
            fontPaths.add(folder + "/" + fontFiles[i]);
        }
    }
    /**
     * Returns a folder named after the app string under the external storage root and creates it
     * if needed. If mkdirs fails, it falls back to the root itself; it returns null only when the
     * root is null.
     */
    private File getAppFolder() {

        File f = Environment.getExternalStorageDirectory();
        if (f != null) {
            File d = new File(f, getResources().getString(R.string.app_name));
            if (d != null) {
                if (!d.exists()) {
                    if (!d.mkdirs())
                        d = Environment.getExternalStorageDirectory();
                    return d;
                } else {
                    return d;
                }
            }
        }
        return null;
    }
    /**
     * Rebuilds imageItems from the asset folder, then adds files from the private directory made
     * from getFilesDir, the folder and folderName, and finally sets up the image loader.
     */
    public void loadStickerAssets(String folder) {
        try {
            assetNames = getAssets().list(folder);
        } catch (IOException e) {

        }
        imageItems.clear();
        // Each name is rewritten in place to its full asset path, for example "a.png" becomes
        // "sticker/a.png", so the click handler can pass it straight to getAssets().open.
        for (int i = 0; i < assetNames.length; i++) {
            assetNames[i] = folder + "/" + assetNames[i];
            imageItems.add(new FlagEntry("assets://" + assetNames[i], Boolean.TRUE));
        }

        // The directory is created when it is missing, so listFiles has a directory to read; an
        // empty directory adds no entries.
        File appFolder = new File(getFilesDir() + "/" + folder + "/" + folderName);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        File[] folders = appFolder.listFiles();
        for (File f : folders) {
            imageItems.add(new FlagEntry("file://" + f.getAbsolutePath(), Boolean.TRUE));
        }
        // imageLoader is assigned here and not in onCreate, so nothing can be bound in the sticker
        // strip until this method has run once.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();

    }
    /**
     * Builds two option sets, both cached in memory and decoded as ARGB_4444: imageOptions keeps
     * the original size and shows resource 0 while loading, and exactImageOptions scales exactly.
     * It then configures the global ImageLoader singleton with exactImageOptions as the default
     * and a weak-reference memory cache.
     */
    void initImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.NONE);
        builder.showImageOnLoading(0);
        builder.bitmapConfig(Bitmap.Config.ARGB_4444);
        imageOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.ARGB_4444);
        exactImageOptions = builder.build();

        // This local variable hides the field; the field itself is assigned by loadStickerAssets
        // once this method returns.
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(exactImageOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader.init(config);
    }
    /**
     * Walks the children of mainLayout and, for each TextStickerView, hides its handles, makes its
     * text non-editable and hides the keyboard. A sticker whose text is empty is removed from the
     * layout.
     */
    public void deselectStickers() {
        for (int count = 0; count < mainLayout.getChildCount(); count++) {

            if (mainLayout.getChildAt(count) instanceof TextStickerView) {
                currentStickerView = (TextStickerView) mainLayout.getChildAt(count);
                currentStickerView.removeIcon.setVisibility(View.GONE);
                currentStickerView.resizeIcon.setVisibility(View.GONE);
                currentStickerView.editIcon.setVisibility(View.GONE);
                currentStickerView.rotateIcon.setVisibility(View.GONE);
                currentStickerView.editText.setFocusable(false);
                currentStickerView.editText.setFocusableInTouchMode(false);
                currentStickerView.editText.setClickable(false);
                currentStickerView.editText.setSelected(false);
                currentStickerView.editText.setCursorVisible(false);
                // Stickers with empty text are removed here, so clearing a sticker's text and then
                // deselecting deletes it from the canvas.
                if (currentStickerView.editText.getText().toString().isEmpty()) {
                    mainLayout.removeView(currentStickerView);
                    // The next child has moved into this index.
                    count--;
                }
                // The keyboard is hidden once for each text sticker visited, each time using that
                // sticker's own window token.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(currentStickerView.getWindowToken(),0);
            }
        }

    }
}
