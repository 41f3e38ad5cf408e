/*
 * Implements a drawing view that paints finger strokes into a background bitmap and layers
 * movable, scalable, rotatable pictures over it. The host activity's isPic flag picks the mode: at
 * 1, touches edit the picture at index lastBitmap and onDraw shows its handles; otherwise touches
 * build a stroke that touch_up commits into the background through canvas. Events flow from
 * onTouchEvent to motionEvent and the touch_* helpers, which only update shared state such as mX,
 * mY and the scaling and rotating flags. onDraw then copies that state into the selected
 * BitmapObj, so positions and sizes change only when the view redraws.
 */
package com.selvitix.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvitix.Entity.BitmapObj;
import com.selvitix.Entity.Bitmaps;
import com.selvitix.Util.ActionItem;
import com.selvitix.Util.LogService;
import com.selvitix.Util.QuickAction;
import com.selvitix.medicalpaint.PaintActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

public class CustomImage extends View {

	public PorterDuffXfermode clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	/**
	 * mPath is the live stroke shown on screen; undoPath records the same stroke so drawUndoPath
	 * can redraw it with another paint when a long press turns out to be a picture selection.
	 */
	private Path mPath = new Path();
	private Path undoPath = new Path();
	private float pX = 0;
	private float pY = 0;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint mBitmapPaint;
	Paint paint;
	/**
	 * In drawing mode the last stroke point; in picture mode the top-left where the selected
	 * picture goes, or the raw touch point while scaling or rotating.
	 */
	private float mX, mY;
	/**
	 * Moves shorter than this in both axes add no path segment and do not update mX, mY.
	 */
	private final float TOUCH_TOLERANCE = 10;
	private Paint delPaint;
	QuickAction quickAction;
	ActionItem actionItem;
	/**
	 * Index into bitmaps of the selected picture, or -1 when there is none.
	 */
	public int lastBitmap = -1;
	int width, height;
	private Rect rectDelete;
	private boolean isScalling = false, isRotating = false;
	Bitmap deleteBitmap, rotateBitmap, scaleBitmap;
	private Paint cPaint;
	public Bitmaps bitmaps = new Bitmaps();
	public BitmapObj bitmapObj;
	public Rect rect;
	public long startT = 0, endT = 0, time = 0;
	/**
	 * contains is set by touch_start when a touch hits any picture or handle; hasmoved is set once
	 * a move reaches 20 px and stops a pending long press; isinside marks a touch on the delete
	 * handle.
	 */
	boolean contains = false, hasmoved = false, isinside = false;
	private Paint rPaint;
	PaintActivity paintActivity;
	private Float rotateVal;
	private Rect rectrotate;
	private Rect rectscale;
	/**
	 * Bottom-right corner held fixed while scaling; touch_move only changes mX, mY, so the
	 * rectangle between them sets the new size. Example: width 200, scale touch at x=40 gives
	 * tempx 240; dragging to x=0 makes the width 240.
	 */
	private float tempx;
	private float tempy;
	private RandomAccessFile randomAccessFile;
	private Timer t = new Timer();
	private TimerTask timerTask;
	/**
	 * Set by the Remove action so the next picture-mode onDraw skips copying mX, mY into the
	 * selected picture once.
	 */
	protected boolean inDelete;

	public CustomImage(PaintActivity c) {
		super(c);
		init(c);
	}

	public CustomImage(PaintActivity c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	public CustomImage(PaintActivity c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init(c);
	}

	/**
	 * Builds the paints and the Remove popup, resets picture state if the host reports a cancel,
	 * and takes the handle icons from the host.
	 */
	private void init(PaintActivity c) {
		this.paintActivity = c;
		delPaint = new Paint();
		delPaint.setColor(Color.TRANSPARENT);
		delPaint.setXfermode(null);
		delPaint.setAlpha(0);
		delPaint.setAntiAlias(true);
		delPaint.setDither(true);
		delPaint.setStyle(Paint.Style.STROKE);
		delPaint.setStrokeJoin(Paint.Join.ROUND);
		delPaint.setStrokeCap(Paint.Cap.ROUND);
		quickAction = new QuickAction(c, 0);
		actionItem = new ActionItem(2, "Remove");
		quickAction.addActionItem(actionItem);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				inDelete = true;
				isinside = false;
				if (bitmaps.size() == 1) {
					bitmaps.clear();
					lastBitmap = -1;
					bitmaps = new Bitmaps();
					paintActivity.isPic = -1;
					invalidate();
					paintActivity.seekBar.setMax(100);
					paintActivity.seekBar.setProgress(15);
					paint.setAlpha(255);
					setPaint(paint);

				} else {
					paintActivity.isPic = -1;

					bitmaps.remove(lastBitmap);
					invalidate();
					lastBitmap = bitmaps.size() - 1;

				}

			}
		});
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		LogService.log("in init", "in init");
		rPaint = new Paint();
		rPaint.setDither(true);
		rPaint.setColor(Color.GRAY);
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeJoin(Paint.Join.ROUND);
		rPaint.setStrokeCap(Paint.Cap.ROUND);
		rPaint.setStrokeWidth(3);

		cPaint = new Paint();
		cPaint.setDither(true);
		cPaint.setColor(Color.LTGRAY);
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setStrokeJoin(Paint.Join.ROUND);
		cPaint.setStrokeCap(Paint.Cap.ROUND);
		cPaint.setStrokeWidth(3);
		cPaint.setStyle(Paint.Style.FILL);
		// A cancelled value of 1 clears all pictures; setting it to -1 makes the reset happen only
		// once.
		if (c.cancelled == 1) {
			lastBitmap = -1;
			bitmaps.clear();
			c.cancelled = -1;
			c.isPic = -1;
			c.nopictures = true;
			c.edited = false;
		}
		rotateBitmap = paintActivity.rotateBitmap;

		deleteBitmap = paintActivity.deleteBitmap;
		scaleBitmap = paintActivity.scaleBitmap;
	}

	public void setPaint(Paint p) {
		paint = p;
		LogService.log("in setPaint", "paint = " + paint);
	}
	/**
	 * Draws the recorded stroke into the background one pixel wider than the current stroke, then
	 * clears it; needs canvas from onSizeChanged and paint from setPaint.
	 */
	public void drawUndoPath(Paint p) {
		p.setStrokeWidth(paint.getStrokeWidth()+1);
		canvas.drawPath(undoPath, p);
		invalidate();
		undoPath.reset();
	}

	public void setBitmap(Bitmap bitmap, Bitmap.Config bitmapConfig) throws Exception {

		// Copy the pixels through a memory-mapped temp file to rebuild the bitmap with the target config
		File f = new File("/mnt/sdcard/sample/temp.txt");
		f.getParentFile().mkdirs();
		randomAccessFile = new RandomAccessFile(f, "rw");

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		FileChannel channel = randomAccessFile.getChannel();
		// The mapped region is width*height*4 bytes, sized for 4-byte pixels; e.g. 100x50 maps
		// 20000 bytes.
		MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);

		bitmap.copyPixelsToBuffer(map);
		// The caller's bitmap is recycled here and cannot be drawn afterwards.
		bitmap.recycle();

		this.bitmap = Bitmap.createBitmap(width, height, bitmapConfig);

		((Buffer) map).position(0);

		// copyPixelsToBuffer left the position at the end of the data; the rewind above makes this
		// copy read from the start.
		this.bitmap.copyPixelsFromBuffer(map);
		channel.close();

		randomAccessFile.close();
	}

	/**
	 * Centres the new picture using the view size from onSizeChanged, e.g. 800x600 view and
	 * 400x300 picture gives a 200x150 picture at (300,225), and selects it in picture mode with
	 * the seek bar at full alpha.
	 */
	public void addBitmap(Bitmap bitmap) {

		bitmapObj = new BitmapObj();
		// New pictures start at half size; originalBitmap keeps the full size for later scaling.
		bitmapObj.bitmap = getResizedBitmap(bitmap, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getConfig());
		bitmapObj.originalBitmap = bitmap;
		bitmapObj.pX = width / 2 - bitmapObj.bitmap.getWidth() / 2;
		bitmapObj.pY = height / 2 - bitmapObj.bitmap.getHeight() / 2;
		mX = bitmapObj.pX;
		mY = bitmapObj.pY;
		// The rect uses the full-size dimensions and the handle rects are copied from the last
		// draw; onDraw replaces all of them on the next picture-mode frame.
		bitmapObj.rect = new Rect((int) bitmapObj.pX, (int) bitmapObj.pY, (int) bitmapObj.pX + bitmap.getWidth(),
				(int) bitmapObj.pY + bitmap.getHeight());
		bitmapObj.rectscale = rectscale;
		bitmapObj.rectrotate = rectrotate;
		bitmapObj.rectDelete = rectDelete;
		bitmapObj.rectrotateVal = 0f;
		bitmapObj.isRotate = isRotating;
		bitmaps.add(bitmapObj);
		lastBitmap = bitmaps.size() - 1;
		paintActivity.isPic = 1;
		paintActivity.seekBar.setProgress(255);
		paintActivity.nopictures = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(bitmap, 0, 0, mBitmapPaint);

		if (paintActivity.isPic == 1) {

			// Rebuilds the hit areas from mX, mY: scale handle at top-left, rotate at top-right,
			// delete at bottom-left, each 40x40. Example: mX=100, mY=50, width 200 gives scale
			// (70,30,110,70) and rotate (300,30,340,70).
			if (bitmaps.size() != 0) {
				rect = new Rect((int) mX, (int) mY, (int) mX + bitmaps.get(lastBitmap).bitmap.getWidth(),
						(int) mY + bitmaps.get(lastBitmap).bitmap.getHeight());
				rectscale = new Rect((int) mX - 30, (int) mY - 20, (int) mX + 10, (int) mY + 20);
				rectrotate = new Rect((int) (mX + bitmaps.get(lastBitmap).bitmap.getWidth()), (int) mY - 20, (int) (mX
						+ bitmaps.get(lastBitmap).bitmap.getWidth()) + 40, (int) mY + 20);
				rectDelete = new Rect((int) mX - 30, (int) (mY + bitmaps.get(lastBitmap).bitmap.getHeight()),
						(int) mX + 10, (int) (mY + bitmaps.get(lastBitmap).bitmap.getHeight() + 40));
			}
			// Each picture is drawn rotated about its own centre with its own alpha; save and
			// restore keep one rotation from affecting the next.
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null) {
					canvas.save();
					canvas.rotate(bitmaps.get(i).rectrotateVal,
							bitmaps.get(i).pX + bitmaps.get(i).bitmap.getWidth() / 2,
							bitmaps.get(i).pY + bitmaps.get(i).bitmap.getHeight() / 2);
					mBitmapPaint.setAlpha(bitmaps.get(i).alpha);
					canvas.drawBitmap(bitmaps.get(i).bitmap, bitmaps.get(i).pX, bitmaps.get(i).pY, mBitmapPaint);
					canvas.restore();
				}
			}

			if (bitmaps.size() == 0)
				;
			else {

				if (bitmaps.get(lastBitmap).bitmap != null) {
					bitmaps.get(lastBitmap).rectscale = rectscale;
					bitmaps.get(lastBitmap).rectrotate = rectrotate;
					bitmaps.get(lastBitmap).rectDelete = rectDelete;

					if (isScalling) {
						rect = new Rect((int) mX, (int) mY, (int) tempx, (int) tempy);
						int w = Math.abs(rect.width());
						int h = Math.abs(rect.height());

						// Zero sizes are skipped because Bitmap.createBitmap rejects a zero width
						// or height; abs keeps the size positive when the finger crosses the fixed
						// corner.
						if (w != 0 && h != 0) {

							// Always resizes from originalBitmap, which is never scaled, so repeated
							// scaling does not compound resampling loss.
							bitmaps.get(lastBitmap).bitmap = getResizedBitmap(bitmaps.get(lastBitmap).originalBitmap, h, w,
									bitmaps.get(lastBitmap).bitmap.getConfig());

						}
					}
					if (isRotating) {

						// Ratio of horizontal to vertical offset between the bitmap centre and the
						// touch point; the width and height halves are integer divisions done
						// before they are added to the float positions.
						Float average=(bitmaps.get(lastBitmap).pX + bitmaps.get(lastBitmap).bitmap.getWidth() / 2 - mX) / (bitmaps
								.get(lastBitmap).pY
								+ bitmaps.get(lastBitmap).bitmap.getHeight() / 2 - mY);
						// Angle of the touch point around the bitmap centre, scaled by 360 / PI
						rotateVal = -(float) Math.atan(average) * 114.59156f;
						// Example: centre (200,150) and touch (250,100) give average -1, atan
						// -0.785 and rotateVal 90; the picture loop above already ran, so the new
						// angle shows on the next frame.
						bitmaps.get(lastBitmap).rectrotateVal = rotateVal;
						bitmaps.get(lastBitmap).isRotate = isRotating;
					} else if (!inDelete) {
						// In plain move mode mX, mY is the finger minus half the picture size, so
						// the picture stays centred under the finger.
						bitmaps.get(lastBitmap).pX = mX;
						bitmaps.get(lastBitmap).pY = mY;
					} else
						inDelete = false;
					bitmaps.get(lastBitmap).rect = rect;
					bitmaps.get(lastBitmap).rectscale = rectscale;
					bitmaps.get(lastBitmap).rectrotate = rectrotate;
					bitmaps.get(lastBitmap).rectDelete = rectDelete;

					// Handle icons are drawn at the same offsets as the hit rects built above.
					canvas.drawBitmap(scaleBitmap, bitmaps.get(lastBitmap).pX - 30, bitmaps.get(lastBitmap).pY - 20,
							cPaint);

					canvas.drawBitmap(deleteBitmap, bitmaps.get(lastBitmap).pX - 30, bitmaps.get(lastBitmap).pY
							+ bitmaps.get(lastBitmap).bitmap.getHeight(), cPaint);
					canvas.drawBitmap(rotateBitmap, bitmaps.get(lastBitmap).pX
							+ bitmaps.get(lastBitmap).bitmap.getWidth(), bitmaps.get(lastBitmap).pY - 20, cPaint);

				}
			}
			// mBitmapPaint is shared with the background draw, so the last picture's alpha is
			// undone.
			mBitmapPaint.setAlpha(255);
		} else {
			// Drawing mode: pictures appear without handles, above committed strokes but below the
			// live stroke.
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i).bitmap != null) {
					canvas.save();
					canvas.rotate(bitmaps.get(i).rectrotateVal,
							bitmaps.get(i).pX + bitmaps.get(i).bitmap.getWidth() / 2,
							bitmaps.get(i).pY + bitmaps.get(i).bitmap.getHeight() / 2);
					mBitmapPaint.setAlpha(bitmaps.get(i).alpha);
					canvas.drawBitmap(bitmaps.get(i).bitmap, bitmaps.get(i).pX, bitmaps.get(i).pY, mBitmapPaint);
					canvas.restore();
				}
			}

			mBitmapPaint.setAlpha(255);
			canvas.drawPath(mPath, paint);

		}
	}

	/**
	 * Starts both paths and hit-tests every picture and handle; the last matching index wins,
	 * which is the picture drawn on top.
	 */
	private void touch_start(float x, float y) {

		mPath.reset();
		mPath.moveTo(x, y);
		undoPath.reset();
		undoPath.moveTo(x, y);
		mX = x;
		mY = y;

		if (bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i).rect.contains((int) x, (int) y)) {
					contains = true;
					lastBitmap = i;
				}
				if (bitmaps.get(i).rectscale.contains((int) x, (int) y)) {
					contains = true;
					lastBitmap = i;
				}

				if (bitmaps.get(i).rectrotate.contains((int) x, (int) y)) {
					contains = true;
					lastBitmap = i;
				}
				if (bitmaps.get(i).rectDelete.contains((int) x, (int) y)) {
					contains = true;
					lastBitmap = i;
				}

			}
		}
		// A touch that misses every picture and handle leaves picture mode, so later touches draw
		// strokes.
		if (!contains)
			paintActivity.isPic = -1;
		if (paintActivity.isPic == 1) {
			if (bitmaps.size() > 0) {
				// Default is moving: e.g. a 200x100 picture touched at (300,200) gets mX=200,
				// mY=150; the handle checks below override this for scaling or rotating.
				mX = x - bitmaps.get(lastBitmap).bitmap.getWidth() / 2;
				mY = y - bitmaps.get(lastBitmap).bitmap.getHeight() / 2;

				for (int i = 0; i < bitmaps.size(); i++) {

					if (bitmaps.get(i).rect.contains((int) x, (int) y)) {

						lastBitmap = i;
					}

					if (bitmaps.get(i).rectscale.contains((int) x, (int) y)) {
						lastBitmap = i;
						isScalling = true;
						mX = x;
						mY = y;
						tempx = mX + bitmaps.get(lastBitmap).bitmap.getWidth();
						tempy = mY + bitmaps.get(lastBitmap).bitmap.getHeight();

					}
					if (bitmaps.get(i).rectrotate.contains((int) x, (int) y)) {
						mX = x;
						mY = y;

						lastBitmap = i;
						isRotating = true;
					}

				}
			}
		}

	}

	/**
	 * In picture mode the distance is measured from the top-left the picture would take, matching
	 * what mX, mY hold there.
	 */
	private void touch_move(float x, float y) {

		float dx, dy;

		if (paintActivity.isPic == 1) {

			if (bitmaps.size() > 0) {

				float temX = x - bitmaps.get(lastBitmap).bitmap.getWidth() / 2;
				float temY = y - bitmaps.get(lastBitmap).bitmap.getHeight() / 2;
				dx = Math.abs(temX - mX);
				dy = Math.abs(temY - mY);

			} else {
				dx = Math.abs(x - mX);
				dy = Math.abs(y - mY);
			}
		} else {
			dx = Math.abs(x - mX);
			dy = Math.abs(y - mY);
		}

		if (dx >= 20 || dy >= 20)
			hasmoved = true;

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			// Quadratic segments through the previous point ending at the midpoint smooth the
			// stroke, e.g. mX=0, x=20 ends at 10; picture-mode touches also extend the paths,
			// which touch_up clears.
			undoPath.quadTo(mX, mY, ((mX + x) / 2), ((mY + y) / 2));
			mPath.quadTo(mX, mY, ((mX + x) / 2), ((mY + y) / 2));

			if (paintActivity.isPic == 1) {

				if (bitmaps.size() > 0) {

					// Scaling and rotating track the raw finger; moving tracks the picture's
					// top-left.
					if (isScalling || isRotating) {

						mX = x;
						mY = y;

					} else {
						mX = x - bitmaps.get(lastBitmap).bitmap.getWidth() / 2;
						mY = y - bitmaps.get(lastBitmap).bitmap.getHeight() / 2;

					}

				} else {
					mX = x;
					mY = y;

				}
			} else {
				mX = x;
				mY = y;

			}

		}
	}

	/**
	 * Ends the stroke at the last point and commits it to the background only in drawing mode; in
	 * picture mode it clears the handle flags and resyncs mX, mY to the selected picture so the
	 * next draw does not shift it.
	 */
	private void touch_up() {

		mPath.lineTo(mX, mY);
		mPath.moveTo(mX, mY);
		undoPath.lineTo(mX, mY);
		undoPath.moveTo(mX, mY);

		if (paintActivity.isPic != 1) {
			canvas.drawPath(mPath, paint);

		}
		mPath.reset();
		if (paintActivity.isPic == 1) {
			if (isScalling)
				isScalling = false;

			if (isRotating)
				isRotating = false;

			if (bitmaps.size() > 0) {
				mX = bitmaps.get(lastBitmap).pX;
				mY = bitmaps.get(lastBitmap).pY;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		isinside = false;
		if (paintActivity.isPic == 1) {
			if (bitmaps.size() > 0) {
				for (int i = 0; i < bitmaps.size(); i++) {
					if (bitmaps.get(lastBitmap).rectDelete.contains((int) x, (int) y)) {
						isinside = true;
						quickAction.show(this, (int) bitmaps.get(lastBitmap).pX - rectDelete.width(),
								(int) bitmaps.get(lastBitmap).pY + bitmaps.get(lastBitmap).bitmap.getHeight(), true);

						break;
					}
				}
				if (!isinside)
					motionEvent(event, x, y);
				return true;
			}
		}
		motionEvent(event, x, y);
		return true;
	}

	/**
	 * Routes each action to the touch_* helpers; ACTION_DOWN in drawing mode pauses the host video
	 * and marks the work edited.
	 */
	private void motionEvent(MotionEvent event, float x, float y) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (paintActivity.isPic == -1) {
				paintActivity.pauseVideo();
				paintActivity.edited = true;
			}
			touch_start(x, y);
			// Drops a long press still pending from an earlier touch.
			if (timerTask != null)
				timerTask.cancel();

			if (paintActivity.isPic != 1) {
				if (!bitmaps.isEmpty() && bitmaps.size() > 0) {
					if (contains) {
						if (bitmaps.get(lastBitmap).rect.contains((int) x, (int) y)) {

							// A press held on a bitmap without moving selects it for editing
							timerTask = new TimerTask() {

								@Override
								public void run() {
									if (!hasmoved) {
										// The timer runs on its own thread, so view and seek bar
										// changes are posted to the view's handler.
										getHandler().post(new Runnable() {

											@Override
											public void run() {

												// Redraws the stroke made during the press with
												// delPaint, then enters picture mode: stroke paint
												// alpha 0, seek bar on the 0-255 alpha range, and
												// mX, mY on the picture so it does not jump.
												drawUndoPath(delPaint);
												paintActivity.isPic = 1;
												paint.setAlpha(0);
												paintActivity.seekBar.setMax(255);
												paintActivity.seekBar.setProgress(255);
												setPaint(paint);
												mX = bitmaps.get(lastBitmap).pX;
												mY = bitmaps.get(lastBitmap).pY;

												invalidate();
											}
										});
									}
									if (timerTask != null)
										timerTask.cancel();

								}
							};
							if (t != null && timerTask != null)
								t.scheduleAtFixedRate(timerTask, 500, 10);

							contains = false;

						}
					}

				}
			}
			// touch_start only ever sets contains, so both flags are cleared here for the next
			// press.
			hasmoved = false;
			contains = false;
			break;

		}
		case MotionEvent.ACTION_MOVE: {

			// With the eraser on, the view is redrawn during moves only while a video is shown.
			touch_move(x, y);
			if (paintActivity.isEraser) {
				if (paintActivity.isVideo) {
					invalidate();
				}
			} else {
				invalidate();
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// width and height feed the centring in addBitmap.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Strokes committed in touch_up and drawUndoPath are drawn into the background bitmap
		// through this canvas, so setBitmap must run before the first size change.
		canvas = new Canvas(bitmap);

	}

	/**
	 * Scales bm to newWidth x newHeight with filtering by drawing it through a scale matrix, e.g.
	 * 400x300 to 200x150 scales by 0.5 on both axes; note height comes before width in the
	 * arguments, and a null config falls back to ARGB_8888.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, Bitmap.Config targetConfig) {

		Paint bitpaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		LogService.log("customimage", "targetconfig: "+targetConfig);
		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, targetConfig==null?Bitmap.Config.ARGB_8888:targetConfig);
		Canvas c = new Canvas(resizedBitmap);
		c.drawBitmap(bm, matrix, bitpaint);
		return resizedBitmap;
	}

	/**
	 * Applies a seek-bar value (0-255 in picture mode) to the selected picture; ignored when
	 * nothing is selected.
	 */
	public void setBitmapAlpha(int progress) {
		if (lastBitmap != -1) {
			bitmaps.get(lastBitmap).alpha = progress;
			invalidate();
		}

	}

	/**
	 * Cancelling the timer discards any pending long-press task and stops its thread.
	 */
	public void onDestroy() {
		if (t != null)
			t.cancel();

	}
}
