/*
 * Fetches a page of rows on a background thread and delivers the parsed DataModel, or the
 * exception, to the callback through a Handler. Area and token are posted to the provider URL.
 * When no URL is given, the bundled marker.txt asset is read instead. A reply recognised as an
 * error becomes an exception; other text goes to DataModel.parse, with what 1 for success and -1
 * for failure.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import droid.app.hp.AppContext;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class DataObtainKit {

	public static void ObtainData(final Context context,final String dataProviderUrl,
			final InvokeCallBack callBack){
		// Created on the calling thread, which must have a Looper; onSuccess and onFail run there,
		// not on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callBack.onSuccess((DataModel) msg.obj);
				} else if (msg.what == -1) {
					callBack.onFail((Exception) msg.obj);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        	tm.getDeviceId();
		        	Map<String,String> paramters = new HashMap<String,String>();
		        	paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					
					String result = "";
					
					// the page's data comes from its provider; the bundled asset only when it names none
					if (!StringUtils.isEmpty(dataProviderUrl)) {
						result = NetTool.doPost(dataProviderUrl, paramters);
					} else
					try
					{
						String fileName = "marker.txt";
						InputStream fis = context.getResources().getAssets().open(fileName);		
						// The buffer is sized from available() and filled by one read() call,
						// treating the asset as small enough to arrive whole.
						int length = fis.available();
						byte [] buffer = new byte[length];      	
						fis.read(buffer);       
						result = EncodingUtils.getString(buffer, "UTF-8");
						fis.close();
					} 
					catch(Exception e)
					{
						// A failed asset read is printed only; the unchanged result continues into
						// the error check and the parse.
						e.printStackTrace();
					}
					
					System.out.println( result);			
					
					Log.d("result", "result="+result);
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);// 抛出异常，由下面的catch捕获
						// Built from the server's error message and caught below, so the caller
						// sees it through onFail.
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.what = 1;
					// A JSONException from parsing also lands in the catch and becomes a failure
					// callback.
					msg.obj = DataModel.parse(result);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	
	}
	
	public interface InvokeCallBack {
		public void onSuccess(DataModel model);
		public void onFail(Exception e);
	}
}
