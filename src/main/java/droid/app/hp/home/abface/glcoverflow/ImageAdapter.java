/*
 * Feeds product icons to the FancyCoverFlow as an endless, wrapping sequence. Every position is
 * reduced modulo the list size, so the list repeats. Each item is an ImageView sized from the
 * configured width and height; it shows a placeholder background, then any bitmap HttpImageManager
 * returns for the product's icon URL.
 */
package droid.app.hp.home.abface.glcoverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.DensityUtil;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.home.abface.Product;
import droid.app.hp.widget.glfancycoverflow.FancyCoverFlowAdapter;

import java.util.List;

public class ImageAdapter extends FancyCoverFlowAdapter {
	private Context mContext;
	private HttpImageManager mHttpImageManager;
	
    /**
     * Held by reference, not copied, so products the owner appends to this list show up here.
     */
    private List<Product> prodList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	
	/**
	 * Defaults used by the four-argument constructor; both values pass through DensityUtil.dip2px
	 * before becoming layout sizes.
	 */
	private int mImgWidth = 300;
	private int mImgHeight = 400;

    public ImageAdapter(Context context,List<Product> prodList,DisplayImageOptions options,ImageLoader imageLoader) {
    	this.prodList=prodList;
    	this.options = options;
    	this.imageLoader = imageLoader;
        mContext = context;
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHttpImageManager = ((AppContext) context.getApplicationContext()).getHttpImageManager();
    }
    
    public ImageAdapter(Context context,List<Product> prodList,DisplayImageOptions options,ImageLoader imageLoader,int imgWidth,int imgHeight) {
    	this.prodList=prodList;
    	this.options = options;
    	this.imageLoader = imageLoader;
        mContext = context;
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHttpImageManager = ((AppContext) context.getApplicationContext()).getHttpImageManager();
    }

    @Override
    public int getCount() {
    	// 循环滚动：有数据时返回极大值
    	return prodList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
    	// Position 10 with 4 products returns product 10 % 4 = 2; needs a non-empty list.
    	return prodList.get(position%prodList.size());
    }

    @Override
    public long getItemId(int position) {
    	// Ids repeat every list-size positions, so every copy of a product shares one id.
    	return position%prodList.size();
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) { 
		// Reuses the recycled view when one is passed and treats it as an ImageView; otherwise it
		// inflates item_gallery_image, whose root must be an ImageView for the cast.
		ImageView imageView=(ImageView)reusableView;
		if (imageView == null) {
			imageView = (ImageView) mInflater.inflate( R.layout.item_gallery_image,null);
		}
		String imgUrl=prodList.get(position%prodList.size()).getIconPath();
		Log.d("------", "imgUrl="+imgUrl);
		// Relative icon paths are resolved against UrlConfig.baseUrl; anything starting with http,
		// https included, is used as is.
		if(!imgUrl.startsWith("http")){
			imgUrl=UrlConfig.baseUrl+imgUrl;
		}
		Uri uri	= null;
		// A parse failure leaves uri null, which skips loading and keeps only the placeholder.
		try{
			uri=Uri.parse(imgUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				(int)DensityUtil.dip2px(mContext, mImgWidth),
				(int)DensityUtil.dip2px(mContext, mImgHeight)));
		// Set before the load so a recycled view does not keep the previous product's picture
		// while the new one is fetched.
		imageView.setBackgroundResource(R.drawable.no_pic_v);
		if(uri!=null){
			// A non-null bitmap is shown at once; on null, this code leaves the placeholder in
			// place.
			Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, imageView));
			if(bitmap != null){
				imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			}
		}
        
        return imageView;
    }

}
