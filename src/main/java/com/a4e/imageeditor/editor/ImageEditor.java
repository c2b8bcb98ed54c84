/*
 * Lets the user erase parts of an image by painting fully transparent strokes, with undo/redo,
 * pinch pan/zoom and a cursor that can sit above the finger. onCreate copies Chooser.editedBitmap,
 * and resetCanvas shrinks it to fit the view. baseBitmap holds strokes already baked in, while the
 * displayed editBitmap is rebuilt from baseBitmap plus the up-to-ten undoable paths. The touch
 * listener maps one-finger gestures into bitmap coordinates using the drawing view's zoom and
 * translation, and passes multi-touch to that view. Done renders the erase at full resolution,
 * hands it back through Chooser.editedBitmap on a background task and finishes.
 */
package com.a4e.imageeditor.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.a4e.imageeditor.Chooser;
import com.a4e.imageeditor.storage.SnapStorage;
import com.a4e.vsk.wastickerapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageEditor extends Activity{
  
  private Touch drawingView;
  private Brush brushView;
  private LinearLayout topBar;
  private RelativeLayout imageContainer;
  
  private ImageView undoButton;
  private ImageView redoButton;
  private ImageView doneButton;
  private SeekBar offsetSeekBar;
  private SeekBar widthSeekBar;
  
  private Point screenSize;

  private int viewWidth;
  private int viewHeight;
  
  /**
   * Fit-to-view working image; it is originalBitmap itself when no shrinking was needed.
   */
  private Bitmap scaledBitmap;
  private Bitmap originalBitmap;
  /**
   * Holds strokes that fell out of the undo history, baked in permanently.
   */
  private Bitmap baseBitmap;
  /**
   * The displayed image: baseBitmap with every path in undoPaths drawn over it.
   */
  private Bitmap editBitmap;
  private Bitmap resultBitmap;
  
  /**
   * Draws into editBitmap.
   */
  private Canvas drawCanvas;
  
  private Path currentPath;
  private float touchX;
  private float touchY;
  /**
   * 0 is idle, 1 is drawing with one finger, 2 is multi-touch pan/zoom.
   */
  private int touchMode;
  private int strokeWidth;
  /**
   * Counts moves of the current stroke, stopping at maxMoves.
   */
  private int moveCount;
  private int maxMoves = 20;
  /**
   * Vertical screen-pixel lift of the erase point, 0..350 from offsetSeekBar.
   */
  private int brushOffset = 0;
  
  /**
   * A stroke is committed only if one of its points fell inside the bitmap.
   */
  private boolean strokeInBounds;
  /**
   * Set once a stroke reaches maxMoves, so a second finger no longer switches to pan.
   */
  private boolean strokeLocked;
  /**
   * True only when the working bitmap is a shrunk copy, which makes renderResult scale the erase
   * back up.
   */
  private boolean scaled;
  
  /**
   * Stroke width in screen pixels, 20..170 from widthSeekBar.
   */
  private float brushSize = 70;
  private int maxUndo = 10;
  /**
   * Parallel lists: the path at index i is drawn with the width at index i, and each pair must be
   * added and removed together.
   */
  private ArrayList<Path> undoPaths = new ArrayList<Path>();
  private Vector<Integer> undoWidths = new Vector<Integer>();
  private ArrayList<Path> redoPaths = new ArrayList<Path>();
  private Vector<Integer> redoWidths = new Vector<Integer>();
  

   
  public ImageEditor() {
    touchMode = 0;
  }
  
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    setContentView(R.layout.activity_image_editor);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    SnapStorage.createDirectories(ImageEditor.this);


    currentPath = new Path();
    
    Display d = getWindowManager().getDefaultDisplay();
    screenSize = new Point();
    d.getSize(screenSize);

    bindViews();

    // Working on a mutable copy leaves the shared Chooser.editedBitmap untouched until the save
    // replaces it.
    originalBitmap = Chooser.editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    
    // Must follow bindViews, because resetCanvas needs viewWidth, viewHeight and the bound views.
    resetCanvas();
    this.updateBrush(screenSize.x/2, screenSize.y/2);
  }

 @Override
  protected void onDestroy(){
    super.onDestroy();
    redrawAll();
    // Frees each bitmap the activity holds and nulls the field.
    if(baseBitmap!=null)
    {
      baseBitmap.recycle();
      baseBitmap = null;
    }
    if(originalBitmap!=null)
    {
      originalBitmap.recycle();
      originalBitmap = null;
    }
    if(scaledBitmap!=null)
    {
      scaledBitmap.recycle();
      scaledBitmap = null;
    }
    if(editBitmap!=null)
    {
      editBitmap.recycle();
      editBitmap = null;
    }
    if(resultBitmap!=null)
    {
      resultBitmap.recycle();
      resultBitmap = null;
    }


  }
  
  @Override
  protected void onStop(){
    super.onStop();
  }

  @Override
  protected void onPause(){
    super.onPause();

  }
  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
  }


  /**
   * Maps a move to bitmap space and extends the path. For example, with zoom 2, translation
   * (100,50), touch (300,250) and offset 0, the point becomes (100,100).
   */
  private void extendStroke(Bitmap base, float x, float y)
  {
        
    //count moves; after maxMoves the stroke is locked against multi-touch
    if(moveCount<maxMoves)
    {
      moveCount++;
      
            if(moveCount==maxMoves)
      {
        strokeLocked=true;
      }
    }

    float scale = getZoom();

    //account for brush view offset
    y = y - brushOffset;
    
    PointF p = this.getTranslation();
    
    // Remove the pan, then undo the zoom; the int cast truncates toward zero.
    int newX = (int)((x-p.x)/scale);
    int newY = (int)((y-p.y)/scale);

    //check if inside bitmap for commit test
    if (strokeInBounds==false) {
      // The test is strict, so column 0 and row 0 do not count as inside. The flag is only ever
      // set here and is reset on ACTION_DOWN.
      if (newX>0 && newX < base.getWidth()) {
        if (newY>0 && newY < base.getHeight()) {
          strokeInBounds=true;
        }
      }
    }

    // Points outside the bitmap are still added; the canvas clips them when drawing.
    currentPath.lineTo(newX,newY);

  }
  
  private void startStroke(float x, float y) 
  {

    float scale = getZoom();

    //account for brush view offset
    y = y - brushOffset;

    //clear redo history
    if (redoPaths.size() > 0) {
      clearRedo();
    }
    
    PointF p = this.getTranslation();


    int x1 = (int)((x - p.x) / scale);
    int y1 = (int)((y - p.y) / scale);
    currentPath.moveTo(x1,y1);

    // Dividing by zoom keeps the stroke brushSize screen pixels wide: at zoom 2, a brush of 70
    // gives a width of 35 in the bitmap.
    strokeWidth = (int)(brushSize / scale);

  }

  /**
   * Moves the finished path into the undo history. When 10 are stored, the oldest is first drawn
   * into baseBitmap, so redrawAll still shows its erase after it is dropped.
   */
  private void commitStroke(){

    //check history is full
    if(undoPaths.size()>=maxUndo)
    {
      //rasterise oldest stroke
      commitOldest();
      //remove oldest stroke
      undoPaths.remove(0);
      undoWidths.remove(0);
    }

    //set undo and redo button states
    if(undoPaths.size()==0)
    {
      undoButton.setEnabled(true);
      redoButton.setEnabled(false);
    }

    //add stroke to lists
    undoWidths.add(strokeWidth);
    // The list now owns this Path object, so a fresh one is needed for the next stroke instead of
    // appending to it.
    undoPaths.add(currentPath);

    //reset current path
    currentPath = new Path();

  }

  /**
   * SRC mode with a transparent colour writes alpha 0, so pixels are erased instead of blended,
   * which is what the normal mode would do with a transparent colour. The whole path is redrawn on
   * each move.
   */
  private void drawCurrentStroke(){
    Paint paint = new Paint();
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(Color.TRANSPARENT);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    drawCanvas.drawPath(currentPath, paint);
    drawingView.invalidate();
  }
  
  
  /**
   * Produces resultBitmap at the original resolution. When scaled, a white full-size image has
   * DST_OUT applied with editBitmap stretched over it. That leaves white only where the edit was
   * erased, and this inverse mask then erases the same areas from a copy of the original.
   */
  private void renderResult(){
    
    if(scaled)
    {
      Bitmap invMask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
      Canvas canvas = new Canvas(invMask);
      Paint paint = new Paint();

      paint.setColor(Color.argb(255, 255,255,255));
      Rect resultRect=new Rect(0,0,editBitmap.getWidth(),editBitmap.getHeight());
      Rect originalRect=new Rect(0,0,originalBitmap.getWidth(),originalBitmap.getHeight());



      //fill with white
      canvas.drawRect(originalRect,paint);

      //remove low res mask area
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));          
      canvas.drawBitmap(editBitmap, resultRect, originalRect, paint);

      //create result bitmap - draw in original image
      resultBitmap =null;
      resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
      Canvas resultCanvas = new Canvas(resultBitmap);
      resultCanvas.drawBitmap(originalBitmap, 0, 0, null);

      //remove matching high res mask area                                   
      Paint maskPaint = new Paint();
      maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); 
      resultCanvas.drawBitmap(invMask, 0, 0, maskPaint);

      //cleanup
      if (invMask!=null && !invMask.isRecycled()){
        invMask.recycle();
      }
          
    }
    else
    {
            
      // Unscaled edits are already full size, so a copy is enough.
      resultBitmap = null;
      resultBitmap = editBitmap.copy(editBitmap.getConfig(), true);
    }
  }

  private void saveResult() {
    // Runs on the UI thread first, so resultBitmap exists before the task reads it.
    renderResult();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    new SaveTask(this).executeOnExecutor(executor);
    // The queued save still runs; the thread ends after it.
    executor.shutdown();
  }

  /**
   * Saves on a background thread behind a progress dialog and a touch-blocking window flag. It
   * holds the activity weakly, returns false when any exception is thrown, and always finishes the
   * activity afterwards.
   */
  private static class SaveTask extends AsyncTask<Void,Void,Boolean> {


    private final WeakReference<ImageEditor> activityRef;

    private ProgressDialog progressDialog;

    private SaveTask(ImageEditor activity) {
      activityRef = new WeakReference<ImageEditor>(activity);
      progressDialog = new ProgressDialog(activity);
      progressDialog.setMessage("Saving... please wait");
      progressDialog.setIndeterminate(true);
    }
    private void saveBitmap(Bitmap outputBM) {
      new File(SnapStorage.tempDir, "temp_" + System.currentTimeMillis() + ".png");
      // Chooser.editedBitmap is the hand-off to the screen that receives the result; resultBitmap
      // is then recycled.
      Chooser.editedBitmap = outputBM.copy(Bitmap.Config.ARGB_8888, true);
      outputBM.recycle();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        saveBitmap(activityRef.get().resultBitmap);
        return true;
      }
      catch (Exception e) {
        return false;
      }
    }

    @Override
    protected void onPreExecute() {
      activityRef.get().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
          WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean success) {
      progressDialog.dismiss();
      if (success) {
        // Touch is unblocked and RESULT_OK set only on success; after a failure the activity
        // finishes without a result.
        activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Intent intent = new Intent();
        activityRef.get().setResult(RESULT_OK, intent);
      }
      activityRef.get().finish();

    }
  }

  /**
   * Rebuilds editBitmap from baseBitmap and replays each undo path in order with its own width.
   * Clearing first matters: drawing baseBitmap normally would leave old pixels visible wherever
   * baseBitmap is itself transparent.
   */
  public void redrawAll() {

    drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
    int width;

    for (int i=0; i<undoPaths.size(); i++) {
      width = undoWidths.get(i);
      Paint paint = new Paint();
      paint.setColor(Color.TRANSPARENT);
      paint.setStyle(Paint.Style.STROKE);
      paint.setAntiAlias(true);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      paint.setStrokeWidth(width);
      drawCanvas.drawPath(undoPaths.get(i), paint);

    }

    drawingView.invalidate();
  }

  /**
   * The centre stays under the finger, and Brush draws the disc offset pixels higher. The radius
   * of half brushSize makes the disc diameter match the stroke width on screen.
   */
  public void updateBrush(float x, float y) 
  {
    brushView.offset = brushOffset;
    brushView.centerX = x;
    brushView.centerY = y;
    brushView.outerRadius = brushSize/2;
    brushView.invalidate();
  }

  /**
   * Draws only the oldest undo path (index 0) into baseBitmap; commitStroke removes it from the
   * lists afterwards.
   */
  public void commitOldest(){
    Canvas newCanvas = new Canvas(baseBitmap);

    int width;

    for (int i=0; i<1; i++) {
      width = undoWidths.get(i);
      Paint paint = new Paint();
      paint.setColor(Color.TRANSPARENT);
      paint.setStyle(Paint.Style.STROKE);
      paint.setAntiAlias(true);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      paint.setStrokeWidth(width);
      newCanvas.drawPath(undoPaths.get(i), paint);


    }

  }

  public PointF getTranslation() {
    return drawingView.getTransForm();
  }
  
  public float getZoom() {
    return drawingView.getCurrentZoom();
  }
  
  public void bindViews() {
    
    drawingView = findViewById(R.id.drawingImageView);
    brushView = findViewById(R.id.brushContainingView);
    topBar = findViewById(R.id.ll_top_bar);
    imageContainer = findViewById(R.id.rl_image_view_container);
    undoButton = findViewById(R.id.iv_undo);
    redoButton = findViewById(R.id.iv_redo);
    doneButton = findViewById(R.id.iv_done);
    offsetSeekBar = findViewById(R.id.sb_offset);
    widthSeekBar = findViewById(R.id.sb_width);
    // Fills the screen below the top bar, which works only if the bar's layout height is a
    // concrete pixel value.
    imageContainer.getLayoutParams().height=screenSize.y-topBar.getLayoutParams().height;
    viewWidth = screenSize.x;
    viewHeight =imageContainer.getLayoutParams().height;

    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        undo();
      }
    });

    redoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    
        redo();
      }
    });

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {saveResult();}
    });


    drawingView.setOnTouchListener(new TouchListener());

    // Progress 0..150 maps to brushSize 20..170, so the default of 70 sets progress 50.
    widthSeekBar.setMax(150);
    widthSeekBar.setProgress((int)brushSize-20);
    widthSeekBar.setOnSeekBarChangeListener(new WidthListener());

    offsetSeekBar.setMax(350);
    offsetSeekBar.setProgress(brushOffset);
    offsetSeekBar.setOnSeekBarChangeListener(new OffsetListener());

   
  }

  /**
   * Takes the most recently undone stroke, the last in the redo lists, back onto the undo lists,
   * and disables redo when that was the last one.
   */
  public void redo(){

    int recPosition = redoPaths.size();

    if (recPosition==0) {
      return;
    }

    if (recPosition==1) {
      redoButton.setEnabled(false);
    }
    recPosition--;
    
    undoPaths.add(redoPaths.remove(recPosition));
    undoWidths.add(redoWidths.remove(recPosition));


    if (!undoButton.isEnabled()) {
      undoButton.setEnabled(true);
    }

    redrawAll();
   
  }




    public void clearHistory(){

    undoButton.setEnabled(false);
    redoButton.setEnabled(false);

    undoPaths.clear();
    undoWidths.clear();
    redoPaths.clear();
    redoWidths.clear();
  }

  public void clearRedo(){


    redoButton.setEnabled(false);

    redoPaths.clear();
    redoWidths.clear();
  }



  /**
   * Returns a copy that fits the view, or the original itself if fitting would enlarge it. For
   * example, 4000x3000 with viewWidth 1080 becomes 1080x810 and sets scaled, and 3000x4000 with
   * viewHeight 1500 becomes 1125x1500. For 800x600 with viewWidth 1080, the original is returned
   * and scaled stays false.
   */
  public Bitmap scaleToFit() {
    float originalWidth = originalBitmap.getWidth();
    float originalHeight = originalBitmap.getHeight();
    float scaledWidth;
    float scaledHeight;
            
    //fit to the view width for landscape images, else to the view height
    if(originalWidth>originalHeight)
    {
      scaledWidth = viewWidth;
      scaledHeight = viewWidth*originalHeight/originalWidth;
    } else {
      scaledHeight = viewHeight;
      scaledWidth = viewHeight*originalWidth/originalHeight;
    }
      
    //keep the original if scaling would enlarge it
    if(scaledWidth>originalWidth || scaledHeight>originalHeight)
    {
      return originalBitmap;
    }
    else {
      final Bitmap outputBitmap = Bitmap.createBitmap((int)scaledWidth, (int)scaledHeight, Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(outputBitmap);
      float scale = scaledWidth / originalWidth;
      final Matrix transformation = new Matrix();


      // Works out to zero up to float rounding, because in both branches scaledHeight equals
      // originalHeight times scale.
      float translateY = (scaledHeight-(originalHeight*scale))/2;
      transformation.postTranslate(0,translateY);
      // preScale after postTranslate means points are scaled first and then shifted.
      transformation.preScale(scale, scale);
      final Paint paint = new Paint();
      paint.setFilterBitmap(true);
      canvas.drawBitmap(originalBitmap, transformation, paint);
      scaled = true;
      return outputBitmap;
    }
  }
  
  /**
   * Rebuilds every working bitmap from originalBitmap. baseBitmap is a mutable copy of the fitted
   * image, and editBitmap is a blank bitmap of the same size with that copy drawn in. The history
   * is cleared because the old paths belong to the previous bitmaps.
   */
  public void resetCanvas() {
    scaled=false;
    if(scaledBitmap!=null)
    {
      scaledBitmap.recycle();
      scaledBitmap = null;
    }
    if(editBitmap!=null)
    {
      editBitmap.recycle();
      editBitmap = null;
    }
    drawCanvas=null;
    scaledBitmap = scaleToFit();

    baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
    editBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    drawCanvas = new Canvas(editBitmap);
    drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
    drawingView.setImageBitmap(editBitmap);

    clearHistory();
    drawingView.setPan(false);
    brushView.invalidate();
  }


  /**
   * Moves the newest stroke to the redo lists, disables undo when it was the last one, and redraws
   * without it.
   */
  public void undo(){

    int recPosition = undoPaths.size();

    if (recPosition==0) {
      return;
    }

    if (recPosition==1) {
      undoButton.setEnabled(false);
    }
    recPosition--;
    
    redoPaths.add(undoPaths.remove(recPosition));
    redoWidths.add(undoWidths.remove(recPosition));


    if (!redoButton.isEnabled()) {
      redoButton.setEnabled(true);
    }

    redrawAll();
    
  }

 /**
  * Shifts centerY by the change in offset, so the disc, drawn at centerY minus offset, stays put
  * while the dot moves. Going from 0 to 100, for example, moves the dot 100 pixels below the disc.
  */
 public void updateBrushOffset(){
    int newOffset = brushOffset;
    float offset = newOffset-brushView.offset;
    brushView.centerY+=offset;
    brushView.offset=newOffset;
    brushView.invalidate();
  }
 public void updateBrushSize() {
    brushView.outerRadius = (brushSize/2);
    brushView.invalidate();
 }

  private class TouchListener implements View.OnTouchListener {
        
    
    
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {

            

      int action = event.getAction();
            
            
      // One finger draws; once the stroke is locked, extra fingers keep drawing instead of
      // panning.
      if (event.getPointerCount()== 1 || strokeLocked) {
                
        if (action == MotionEvent.ACTION_DOWN) {
                
          strokeInBounds = false;
          // The down event also goes to drawingView.
          drawingView.onTouchEvent(event);
          touchMode = 1;
                    
          if (moveCount>0) {
            moveCount=0;
          }
          strokeLocked=false;
          startStroke(event.getX(), event.getY());
          updateBrush(event.getX(), event.getY());

        } else if (action == MotionEvent.ACTION_MOVE) {
          if(touchMode == 1){
            touchX = event.getX();
            touchY = event.getY();
                    
            updateBrush(touchX, touchY);
            extendStroke(editBitmap, touchX, touchY);
            drawCurrentStroke();
                    
          }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
          // Lifting a finger ends the stroke, which is kept only if some point landed inside the
          // bitmap.
          if(touchMode == 1 && strokeInBounds){
            commitStroke();
          }
          strokeLocked=false;
          moveCount=0;
          touchMode = 0;
        }
                
      } else {
        //multi-touch - pan and scale mode
        if (moveCount>0) {
          redrawAll();
          currentPath.reset();
          moveCount=0;
        }
        drawingView.onTouchEvent(event);
        touchMode = 2;
      }
            
      // Any finger lift ends the current mode, in both branches.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
        touchMode = 0;
      }
            
      return true;
    }
  }


  private class OffsetListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      // Progress is used directly as a pixel offset.
      brushOffset = progress;        
      ImageEditor.this.updateBrushOffset();
    }
    
    
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    
    }
    
    
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    
    }
    
  }

  private class WidthListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      // Adds the seekbar's 20-pixel minimum, so progress 0 gives a brush of 20.
      brushSize = progress + 20;
      updateBrushSize();
    }
    
    
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    
    
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    
  }


  }
