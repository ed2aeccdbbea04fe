/*
 * Grid of apps that tiles an optional texture bitmap behind its cells and acts as a drag source. A
 * long press records the pressed position, hands the item's MyApp to the DragController set
 * through setDragger, and hides that cell, so setDragger must be called before any long press.
 * When a drag ends without success on anything other than a DeleteZone, onDropCompleted asks the
 * ApplicationsAdapter to show the item again, using the stored position.
 */
package droid.app.hp.widget.drager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import droid.app.hp.R;
import droid.app.hp.apps.AppsDragerAct;
import droid.app.hp.apps.MyApp;

public class AllAppsGridView extends GridView implements
		android.widget.AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DragSource {
	private Bitmap mTexture;
	private Paint mPaint;
	private int mTextureWidth;
	private int mTextureHeight;
	private DragController mDragger;

	private AppsDragerAct mAppsDragerAct;

	public AllAppsGridView(Context context) {
		super(context);
	}

	public AllAppsGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public AllAppsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Only this constructor reads the texture, from attribute index 0 of the styleable; a
		// resource id of 0 leaves mTexture null, so draw and isOpaque fall back to plain GridView
		// behaviour.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AllAppsGridView, defStyle, 0);
		int resource = a.getResourceId(0, 0);
		if (resource != 0) {
			mTexture = BitmapFactory.decodeResource(getResources(), resource);
			mTextureWidth = mTexture.getWidth();
			mTextureHeight = mTexture.getHeight();
			mPaint = new Paint();
			mPaint.setDither(false);
		}
		a.recycle();
	}

	/* (non-Javadoc)
	 * @see android.view.View#isOpaque()
	 */
	@Override
	public boolean isOpaque() {
		// Reports opaque only when a texture is present and has no alpha channel, since the tiles
		// then cover the whole view.
		boolean opaque = mTexture != null && !mTexture.hasAlpha();
		return opaque;
	}

	@Override
	protected void onFinishInflate() {
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	@Override
	public void draw(Canvas canvas) {
		final Bitmap texture = mTexture;
		final Paint paint = mPaint;

		if (texture != null) {
			final int width = getWidth();
			final int height = getHeight();

			final int textureWidth = mTextureWidth;
			final int textureHeight = mTextureHeight;

			// Tiles from the top-left corner in texture-sized steps until the view is covered; for
			// example, a width of 480 with a 100-pixel texture draws at x = 0, 100, 200, 300 and
			// 400, with the last tile clipped. The cells are drawn afterwards by super.draw, so
			// they sit on top.
			for (int x = 0; x < width; x += textureWidth) {
				for (int y = 0; y < height; y += textureHeight) {
					canvas.drawBitmap(texture, x, y, paint);
				}
			}
			super.draw(canvas);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	// DragSource --BEGIN--
	/* (non-Javadoc)
	 * @see droid.app.hp.widget.drager.DragSource#onDropCompleted(android.view.View, boolean)
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		ApplicationsAdapter ada = (ApplicationsAdapter) getAdapter();

		// A drop on a DeleteZone is left to its dialog, which restores the item itself on cancel;
		// any other failed drop makes the hidden item visible again.
		if (!success
				&& !target.getClass().getName()
						.equals(DeleteZone.class.getName())) {
			ada.showDropItem(dragSourcePosition);
		}
	}

	/**
	 * 设置act
	 * 
	 * @param workspaceAct
	 */
	public void setDragerAct(AppsDragerAct workspaceAct) {
		this.mAppsDragerAct = workspaceAct;
	}

	private int dragSourcePosition;

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		this.dragSourcePosition = position;
		// Child indexes count from the first visible item, so position 7 with first visible
		// position 4 is child 3.
		View itemView = this.getChildAt(position - this.getFirstVisiblePosition());

		final MyApp app = (MyApp) this.getAdapter().getItem(position);

		mDragger.startDrag(view, this, app, DragController.DRAG_ACTION_MOVE);
		((ApplicationsAdapter) this.getAdapter()).hideDropItem();
		itemView.setVisibility(View.INVISIBLE);
		return false;
	}

	public int getDragSourcePosition() {
		return dragSourcePosition;
	}
	// DragSource --END--
}
