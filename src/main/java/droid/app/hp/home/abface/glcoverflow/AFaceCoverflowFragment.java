/*
 * Shows a horizontally scrolling cover-flow of products fetched from the server, and opens a
 * detail screen for the product the user taps. onCreateView sets up the image options and the
 * FancyCoverFlow, then calls loadAFaceProducts. Its worker thread posts either the parsed list or
 * the exception to handler, which appends to productList and binds a new ImageAdapter over that
 * same list. The adapter reports a huge count and maps positions back with a modulo, so the click
 * listener applies the same modulo to find the product. cur_index is shared between the selection
 * listener and AutoPlayTask; once startPlay runs, the task posts MSG_UPDATE so handlerChangeImg
 * moves the selection.
 */
package droid.app.hp.home.abface.glcoverflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.home.abface.GalleryItemDetail;
import droid.app.hp.home.abface.Product;
import droid.app.hp.widget.glfancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AFaceCoverflowFragment extends Fragment {
	// 自动滚动时间
	private ScheduledExecutorService scheduledExecutorService;
	private int count_drawble; // 图片资源数量
	// 更新图片
	private Handler handlerChangeImg;
	private static int MSG_UPDATE = 1;
	// 当前选中索引
	private int cur_index = 0;
	// 图像缓存技术ImageLoader的配置
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	private FancyCoverFlow fancyCoverFlow;
	private ImageAdapter adapter;
	// 产品列表
	private List<Product> productList = new ArrayList<Product>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aface_glcoverflow, container, false);
		context=view.getContext();
		
		// Created here so it is bound to the thread running onCreateView; AutoPlayTask runs on the
		// executor thread and must go through this handler to touch the view.
		handlerChangeImg = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == MSG_UPDATE) {
					fancyCoverFlow.setSelection(cur_index);
				}
			};
		};
		
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_pic_v)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic_v)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_pic_v)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
		imageLoader = ImageLoader.getInstance();
		
		fancyCoverFlow=(FancyCoverFlow)view.findViewById(R.id.fcf);
		fancyCoverFlow.setReflectionEnabled(false);//是否开启反射
		fancyCoverFlow.setReflectionRatio(0.1f);//反射高度比例
		fancyCoverFlow.setReflectionGap(0);//图标与反射距离
		fancyCoverFlow.setSpacing(-185);//图标重叠间距
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps cur_index in step with manual scrolling, so auto-play continues from the
				// item the user left selected.
				cur_index=position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions run far past the list length because the adapter reports
				// Integer.MAX_VALUE items; with 3 products, position 7 gives 7 % 3 = 1, the second
				// product.
				Product prod=productList.get(position%productList.size());
				Intent intent = new Intent();
				intent.setClass(context, GalleryItemDetail.class);
				// Product is passed directly as an extra, so it must be Serializable or Parcelable
				// for this putExtra call to compile.
				intent.putExtra("product", prod);
				startActivity(intent); 
			}
		});

		loadAFaceProducts();
		
		return view;
	}

	private class AutoPlayTask implements Runnable {
		@Override
		public void run() {
			// Wraps the index into 0..count_drawble-1 before posting, then advances it so the next
			// tick selects the following item; with 5 images and cur_index 5 it selects 0 and
			// leaves 1.
			cur_index %= count_drawble;
			    // 通过Message发送更新消息
			    Message msg = handlerChangeImg.obtainMessage(MSG_UPDATE);
			    handlerChangeImg.sendMessage(msg);
			    cur_index++;
		}
	}

	/**
	 * 开始自动轮播
	 */
	private void startPlay() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 1 second, then one every 4 seconds on the executor's single
		// thread; each call replaces the field, so stopPlay reaches only the latest executor.
		scheduledExecutorService.scheduleAtFixedRate(new AutoPlayTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * 停止自动轮播
	 */
	private void stopPlay() {
		// Requires startPlay to have run first, since the field stays null until then; shutdown
		// lets a running tick finish but schedules no more.
		scheduledExecutorService.shutdown();
	}

	@Override
	public void onStop() {
		// Stops the ImageLoader's pending work whenever the fragment leaves the screen.
		imageLoader.stop();
		super.onStop();
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				if(msg.obj instanceof List){
					// Appends to the existing list; the new adapter holds this same list object
					// rather than a copy.
					productList.addAll((List<Product>)msg.obj);
					adapter = new ImageAdapter(context,productList,options,imageLoader, 650, 300);
					fancyCoverFlow.setAdapter(adapter);
					// With more than two products the cover-flow opens on index 1, animated; with
					// one or two it keeps its default selection.
					if(productList.size()>2){
						fancyCoverFlow.setSelection(1, true);
					}
				}
				
			} else{
				// A negative what means the worker caught an exception and stored it in obj.
				Exception e=(Exception)msg.obj;
				UIHelper.ToastMessage(context, e.getMessage());
			}
		}
	};
	
	private void loadAFaceProducts(){
		Thread thread=new Thread(){
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				try{
					Map<String,String> paramters=new HashMap<String,String>();
					// Posts an empty parameter map to the list endpoint under the configured
					// service base address; this call blocks, which is why it runs off the main
					// thread.
					String result=NetTool.doPost(AppContext.getInstance().getServiceBaseAddress()+"rest/client/abface/show/list", paramters);
					Log.d("result", "result="+result);
					// A server error body becomes an exception carrying its message, which the
					// catch below forwards to handler for a toast.
					if(Entity.isErrorResp(result)){
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.obj=Product.parseList(result);
					// Any non-negative value selects the success branch in handler.
					msg.what = 1;
				}catch(Exception e){
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * 生成圆点
	 */
	private ImageView generatePageIndexImageView(){
		// Builds a wrap-content indicator dot with the banner_indicator background and zero
		// margins.
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		lp.setMargins(0, 0, 0, 0);  
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.banner_indicator);
		return imageView;
	}
	
}
