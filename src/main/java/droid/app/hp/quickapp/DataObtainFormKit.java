/*
 * Loads a form description on a background thread and hands the parsed Form, or the exception, to
 * the callback through a Handler. The thread posts area and token to the provider URL, or reads
 * the bundled form.txt asset when no URL is given. An error reply is turned into an exception; any
 * other text goes to Form.parse. what 1 marks success and -1 failure.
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

public class DataObtainFormKit {

	public static void ObtainData(final Context context,final String dataProviderUrl,
			final InvokeCallBack2 callBack){
		// The no-argument Handler binds to the calling thread, which therefore needs a Looper;
		// both callbacks run on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callBack.onSuccess((Form) msg.obj);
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
						String fileName = "form.txt";
						InputStream fis = context.getResources().getAssets().open(fileName);		
						// The asset's full length is taken from available(), and a single read()
						// is expected to fill the buffer.
						int length = fis.available();
						byte [] buffer = new byte[length];      	
						fis.read(buffer);       
						result = EncodingUtils.getString(buffer, "UTF-8");
						fis.close();
					} 
					catch(Exception e)
					{
						// An unreadable asset is only printed; result keeps its initial value and
						// still goes through the checks below.
						e.printStackTrace();
					}
					
					System.out.println( result);
					
					Log.d("result", "result="+result);
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);// 抛出异常，由下面的catch捕获
						// The thrown exception carries the server's error message and is caught
						// just below, so it reaches onFail.
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.what = 1;
					msg.obj = Form.parse(result);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from both the success and the failure path, so each call ends in a single
				// callback.
				handler.sendMessage(msg);
			}
		}.start();
	
	}
	
	public interface InvokeCallBack2 {
		public void onSuccess(Form form);
		public void onFail(Exception e);
	}
}
