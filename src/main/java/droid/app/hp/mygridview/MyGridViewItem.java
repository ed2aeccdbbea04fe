/*
 * A RelativeLayout that serves as a grid item. It builds its own child views while being measured
 * and stacks them in onLayout. The constructors only keep the Context. After the superclass
 * measure, onMeasure records the size and calls init. init adds a title text and two price texts,
 * and onLayout places the children by their measured sizes.
 */
package droid.app.hp.mygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droid.app.hp.R;

/**
 * 自定义的GridView的Item组件
 */
public class MyGridViewItem extends RelativeLayout {
	
	/**
	 * Kept from the constructor so init can create child views and read colour resources later.
	 */
	private Context context;
	private ImageView picIv;//商品图片
	private TextView titleTv;//商品标题
	private TextView sellPriceTv;//商品的售价
	private TextView priceTv;//商品的原价
	
	private String goodsId;//商品id
	
	private int height;//当前item的高
	private int width;//当前item的宽
	
	public MyGridViewItem(Context context) {
		super(context);
		this.context = context;
	}

	public MyGridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyGridViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	private void init(){
		picIv = new ImageView(context);
		
		titleTv = new TextView(context);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the item's width and is
		// as tall as its text.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1,-2);
		titleParams.setMargins(5, 5, 5, 5);
		titleTv.setTextColor(context.getResources().getColor(R.color.gray));
		titleTv.getPaint().setFakeBoldText(true);//设置字体为加粗
		titleTv.setLayoutParams(titleParams);
		titleTv.setSingleLine(true);//设置只显示一行数据
		titleTv.setText("这是一件衣服");
		addView(titleTv);
		
		sellPriceTv = new TextView(context);
		RelativeLayout.LayoutParams sellPriceParams = new RelativeLayout.LayoutParams(-2,-2);
		sellPriceParams.setMargins(5, 5, 5, 5);
		sellPriceTv.setTextColor(context.getResources().getColor(R.color.orange_yellow));
		sellPriceTv.setLayoutParams(sellPriceParams);
		sellPriceTv.setText("111.1");
		addView(sellPriceTv);
		
		priceTv = new TextView(context);
		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(-2,-2);
		priceParams.setMargins(5, 5, 5, 5);
		priceTv.setTextColor(context.getResources().getColor(R.color.orange_yellow));
		priceTv.setLayoutParams(priceParams);
		priceTv.setText("222.2");
		addView(priceTv);
	}
	
	/**
	 * 测量自己的宽高，并调用init方法初始化组件
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure must run first so getMeasuredHeight and getMeasuredWidth report this
		// pass's size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.height = getMeasuredHeight();
		this.width = getMeasuredWidth();
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		System.out.println("l:"+l+" t:"+t+" r:"+r+" b"+b);
		
		// lengthY is the top edge for the next child and starts at the top passed in.
		int lengthY = t;
		
		for(int i=0;i<getChildCount();i++){
			View childView = getChildAt(i);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			System.out.println("l:"+l+" lengthY:"+lengthY+" childWidth+l:"+(childWidth+l)+" childHeight+t:"+(childHeight+t));
			// Each child starts at left l with its measured width, and its bottom is lengthY plus
			// its height plus t.
			childView.layout(l,lengthY,childWidth+l,lengthY+childHeight+(t));
			// With t=0 and heights 20 and 30, the first child spans 0 to 20, the second 20 to 50,
			// and a third would start at 30.
			lengthY = (childHeight);
		}
	}
	
}
