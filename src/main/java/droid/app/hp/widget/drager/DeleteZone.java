/*
 * Trash target that appears while an app is dragged and lets the user remove that app from their
 * account. onDragStart shows and animates the zone, gives its screen rectangle to the DragLayer,
 * remembers the drag source and hides the adapter's drop item; onDragEnd reverses this and tells
 * the grid adapter to show the dragged cell. A drop opens a confirmation dialog. Confirming posts
 * a removal request on a background thread, and the result returns through a Handler that updates
 * the grid, the local database and a package-local broadcast. setDragerAct and setDragController
 * must be called first, because the dialog and the delete region use them.
 */
package droid.app.hp.widget.drager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.stmt.DeleteBuilder;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.apps.AppsDragerAct;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.ShortCutStartDBTool;
import droid.app.hp.repository.BaseApp;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DeleteZone extends ImageView implements DropTarget, DragController.DragListener {

	private static final int ORIENTATION_HORIZONTAL = 1;

	private static final int ANIMATION_DURATION = 200;
	private static final int TRANSITION_DURATION = 250;

	private final int[] mLocation = new int[2];
	private final RectF mRegion = new RectF();

	private Context mContext;
	private AnimationSet mInAnimation;
	private Animation mHandleInAnimation;
	private AnimationSet mOutAnimation;
	private Animation mHandleOutAnimation;

	private AppsDragerAct mDragerAct;

	private View mHandle;

	private DragLayer mDragLayer;

	private boolean mTrashMode;

	int mLeft;
	int mRight;
	int mTop;
	int mBottom;

	private TransitionDrawable mTransition;

	private int mOrientation;

	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DeleteZone, defStyle, 0);
		// Attribute index 0 selects the orientation; createAnimations treats any value other than
		// 1 as vertical.
		mOrientation = a.getInt(0, ORIENTATION_HORIZONTAL);
		a.recycle();
	}

	public DeleteZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeleteZone(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The background must be a TransitionDrawable, because drag enter and exit drive it.
		mTransition = (TransitionDrawable) getBackground();
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Accepts every drop, whatever its position or payload.
		return true;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	private void showDeleteDialog(final DragSource source, final MyApp info) {
		// The dialog belongs to mDragerAct, so setDragerAct must be called before any drop.
		final Dialog dialog = new Dialog(mDragerAct, R.style.MyDialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("提示");

		TextView msg = (TextView) dialog.findViewById(R.id.msg);
		msg.setText("是否卸载应用程序\"" + info.getAppName() + "\"?");

		Button buttonOk = (Button) dialog.findViewById(R.id.dialog_button_ok);
		buttonOk.setText("卸载");
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming hands the app to removeUserApp, which shows a progress dialog and
				// does the network work off the main thread.
				removeUserApp(info);
			}
		});

		Button buttonCancel = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		buttonCancel.setText("取消");
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling a drag that came from the grid shows the dragged cell again, at the
				// position the grid recorded on long press.
				if (source.getClass().getName()
						.equals(AllAppsGridView.class.getName())) {
					AllAppsGridView gridView = (AllAppsGridView) source;
					ApplicationsAdapter ada = (ApplicationsAdapter) gridView
							.getAdapter();
					ada.showDropItem(gridView.getDragSourcePosition());
				}
			}
		});

	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		MyApp info = (MyApp) dragInfo;
		showDeleteDialog(source, info);
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// reverseTransition flips the background between its two layers, so enter and exit
		// alternate; onDragStart resets it so that each drag starts on the first layer.
		mTransition.reverseTransition(TRANSITION_DURATION);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		mTransition.reverseTransition(TRANSITION_DURATION);
	}

	private DragSource mDragSource;

	@Override
	public void onDragStart(View v, DragSource source, Object info,
			int dragAction) {
		// Stored for onDragEnd and the removal Handler, which both read it without a null check,
		// so onDragStart must run before either of them.
		mDragSource = source;

		final MyApp appInfo = (MyApp) info;
		// A null payload skips showing the zone but still records the source and hides the drop
		// item.
		if (appInfo != null) {
			mTrashMode = true;
			createAnimations();

			final int[] location = mLocation;
			// The region is in screen coordinates and is taken at drag start, so it matches where
			// the zone is now.
			getLocationOnScreen(location);

			mRegion.set(location[0], location[1], location[0] + getWidth(),
					location[1] + getHeight());

			mDragLayer.setDeleteRegion(mRegion);
			mTransition.resetTransition();
			startAnimation(mInAnimation);

			if (mHandle != null) {
				// The handle slides out while the zone slides in; setFillAfter on its out
				// animation keeps it at the end position.
				mHandle.startAnimation(mHandleOutAnimation);
			}
			setVisibility(View.VISIBLE);
		}
		
		if (source.getClass()
				.getName()
				.equals(AllAppsGridView.class
						.getName())) {
			AllAppsGridView gridView = (AllAppsGridView) source;
			ApplicationsAdapter ada = (ApplicationsAdapter) gridView
					.getAdapter();
			ada.hideDropItem();
		}
	}

	@Override
	public void onDragEnd() {
		// Only a drag that entered trash mode hides the zone again and clears the delete region.
		if (mTrashMode) {
			mTrashMode = false;
			mDragLayer.setDeleteRegion(null);
			startAnimation(mOutAnimation);

			if (mHandle != null) {
				mHandle.startAnimation(mHandleInAnimation);
			}

			setVisibility(View.GONE);
		}

		// Runs at the end of every drag, including after a drop here, so the grid adapter is
		// refreshed each time.
		if (mDragSource.getClass()
				.getName()
				.equals(AllAppsGridView.class
						.getName())) {
			AllAppsGridView gridView = (AllAppsGridView) mDragSource;
			ApplicationsAdapter ada = (ApplicationsAdapter) gridView
					.getAdapter();
			ada.showDropItem(gridView.getDragSourcePosition());
		}
	}

	/**
	 * Each animation is created once and then reused; the orientation read at construction decides
	 * the axis.
	 */
	private void createAnimations() {
		if (mInAnimation == null) {
			mInAnimation = new FastAnimationSet();
			final AnimationSet animation = mInAnimation;
			animation.setInterpolator(new AccelerateInterpolator());
			animation.addAnimation(new AlphaAnimation(0.0f, 1.0f));

			// A horizontal zone fades in while sliding from one full width to its right; a
			// vertical zone slides up from one full height below.
			if (mOrientation == ORIENTATION_HORIZONTAL) {
				animation.addAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f));
			} else {
				animation.addAnimation(new TranslateAnimation(
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f));
			}
			animation.setDuration(ANIMATION_DURATION);
		}

		if (mHandleInAnimation == null) {
			if (mOrientation == ORIENTATION_HORIZONTAL) {
				// The handle moves on the other axis from the zone: vertically for a horizontal
				// zone and horizontally otherwise.
				mHandleInAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
			} else {
				mHandleInAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			}
			mHandleInAnimation.setDuration(ANIMATION_DURATION);
		}

		if (mOutAnimation == null) {
			mOutAnimation = new FastAnimationSet();
			final AnimationSet animation = mOutAnimation;
			animation.setInterpolator(new AccelerateInterpolator());
			animation.addAnimation(new AlphaAnimation(1.0f, 0.0f));

			if (mOrientation == ORIENTATION_HORIZONTAL) {
				animation.addAnimation(new FastTranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f));
			} else {
				animation.addAnimation(new FastTranslateAnimation(
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f));
			}

			animation.setDuration(ANIMATION_DURATION);
		}

		if (mHandleOutAnimation == null) {
			if (mOrientation == ORIENTATION_HORIZONTAL) {
				mHandleOutAnimation = new FastTranslateAnimation(
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
			} else {
				mHandleOutAnimation = new FastTranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			}
			// Keeps the handle off its place after it slides out, until mHandleInAnimation moves
			// it back.
			mHandleOutAnimation.setFillAfter(true);
			mHandleOutAnimation.setDuration(ANIMATION_DURATION);
		}
	}

	public void setDragerAct(AppsDragerAct dockAct) {
		this.mDragerAct = dockAct;
	}

	public void setDragController(DragLayer dragController) {
		this.mDragLayer = dragController;
	}

	public void setHandle(View view) {
		mHandle = view;
	}

	private ProgressDialog pd;

	/**
	 * Built with shareInterpolator false, and reports that it changes only the transformation
	 * matrix and never the view's bounds.
	 */
	private static class FastAnimationSet extends AnimationSet {
		FastAnimationSet() {
			super(false);
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * Reports bounds and matrix changes the same way as FastAnimationSet, for a single
	 * translation.
	 */
	private static class FastTranslateAnimation extends TranslateAnimation {
		public FastTranslateAnimation(int fromXType, float fromXValue,
				int toXType, float toXValue, int fromYType, float fromYValue,
				int toYType, float toYValue) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType,
					fromYValue, toYType, toYValue);
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * Created in a field initializer, so messages are handled on the thread that constructs the
	 * view; both outcomes first close the progress dialog.
	 */
	private Handler removeUserAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case FAIELD_REMOVED_APP:
				UIHelper.ToastMessage(mContext, "移除失败!");
				break;
			case SUCCEED_REMOVED_APP:
                // On success msg.obj is the removed MyApp; on failure it holds the exception,
                // which is not read here.
                final MyApp removedApp = (MyApp)msg.obj;
	            if (mDragSource.getClass()
	        			.getName()
	        			.equals(AllAppsGridView.class
	        					.getName())) {
	        		AllAppsGridView gridView = (AllAppsGridView) mDragSource;
	        		ApplicationsAdapter ada = (ApplicationsAdapter) gridView
	        				.getAdapter();
	        		// The adapter removal and the success toast happen only when the drag came
	        		// from an AllAppsGridView; the database cleanup and the broadcast run for any
	        		// source.
	        		ada.remove(removedApp);
	        		UIHelper.ToastMessage(mContext, "移除成功!");
                }
	           
	            //将userApp从数据库中移除
	            try{
	            	// Deletes the app's shortcut records, then the BaseApp rows that match the
	            	// current user, area and appId; an SQLException is printed and the broadcast
	            	// is still sent.
	            	ShortCutStartDBTool.deleteByMyApp(removedApp,mContext);
	            	DeleteBuilder<BaseApp, Integer> deleter = AppContext.getInstance().getDataBaseHelper().getBaseAppDao().deleteBuilder();
	            	deleter.where().eq("user", AppContext.getUserAccount()).and().eq("area", AppContext.getArea()).and().eq("appId", removedApp.getAppId());
	            	deleter.delete();
	            }catch(SQLException e){
	            	e.printStackTrace();
	            }

	            // setPackage limits the "PACKAGE_REMOVED" broadcast to receivers inside this
	            // application.
	            Intent removeIntent = new Intent("PACKAGE_REMOVED");
				removeIntent.putExtra("app", removedApp);
				removeIntent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(removeIntent);
				break;
			default:
				break;
			}
		}
	};
	
	//移除用户添加的app
	private static final int FAIELD_REMOVED_APP = -2;
	private static final int SUCCEED_REMOVED_APP = 2;
	/**
	 * Runs the network request off the main thread; the Handler then receives SUCCEED_REMOVED_APP
	 * with the app, or FAIELD_REMOVED_APP with the exception.
	 */
	private void removeUserApp(final MyApp app){
		startProgressDialog("移除中,请稍后...");
		new Thread() {
			@Override
			public void run() {
				Message msg = removeUserAppHandler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("app", app.getAppId());
					paramters.put("type", app.getAppType().name());
					paramters.put("token", AppContext.getToken());
					paramters.put("area", AppContext.getArea());
					// Posts the app id, app type name, token and area as parameters to the
					// service's userApp remove endpoint.
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/userApp/remove",
							paramters);
					Log.d("result","result="+result);
					// An error response is turned into an exception that carries its message, so
					// it takes the failure path.
					if (Entity.isErrorResp(result)) {
						ErrorResp errorResp = ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.what = SUCCEED_REMOVED_APP;
					msg.obj = app;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = FAIELD_REMOVED_APP;
					msg.obj = e;
				}
				removeUserAppHandler.sendMessage(msg);
			}
		}.start();
	}
	private void startProgressDialog(String msg) {
		// The message is set only when the dialog is built; stopProgressDialog clears pd, so the
		// next call builds a new dialog with the new text.
		if (pd == null) {
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
		}
		pd.show();
	}
	
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
