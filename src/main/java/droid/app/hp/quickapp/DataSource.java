/*
 * Fetches data for one numbered source on a background thread and returns the parsed
 * DataSourceModel, or the exception, through a Handler to the callback. The id is posted with area
 * and token to the source URL. Without a URL, the id picks the bundled asset instead: id 3 reads
 * dataSource3.txt. Error replies become exceptions; other text goes to DataSourceModel.parse. The
 * handler's what is 1 for success and -1 for failure.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.mapapi.map.Marker;

import droid.app.hp.AppContext;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class DataSource {

	public static void ObtainData(final Context context,final String dataSourceUrl,final String actionType,final int id,final List<Marker>markerList
			,final OnBtnClickListener onBtnClickListener,
			final InvokeCallBack1 callBack){
		// The no-argument Handler attaches to the calling thread's Looper, so ObtainData must be
		// called from a thread that has one, and the callbacks run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callBack.onSuccess((DataSourceModel) msg.obj);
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
					// Sent as its decimal string, for example 3 becomes "3".
					paramters.put("id", String.valueOf(id));
					
					String result = "";
					
					// the page's data comes from its provider; the bundled asset only when it names none
					if (!StringUtils.isEmpty(dataSourceUrl)) {
						result = NetTool.doPost(dataSourceUrl, paramters);
					} else
					try
					{
						// The asset name depends on id, so an id with no matching asset makes
						// open() throw; that is printed here and the failure shows up only later,
						// in the checks and parse below.
						String fileName = "dataSource"+id+".txt";
						InputStream fis = context.getResources().getAssets().open(fileName);		
						int length = fis.available();
						byte [] buffer = new byte[length];      	
						fis.read(buffer);       
						result = EncodingUtils.getString(buffer, "UTF-8");
						fis.close();
					} 
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					Log.d("result", "result="+result);
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);// 抛出异常，由下面的catch捕获
						// The thrown exception holds the server's error message and is caught
						// below, reaching the caller through onFail.
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.what = 1;
					msg.obj = DataSourceModel.parse(result);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Both the success and the failure path end here, so each call produces exactly
				// one callback.
				handler.sendMessage(msg);
				
			}
		}.start();
	
	}
	
	public interface InvokeCallBack1 {
		public void onSuccess(DataSourceModel model);
		public void onFail(Exception e);
	}
}
