/*
 * Checks whether the device has an su binary and runs shell commands through it. RootCommand
 * starts su, writes the command and then exit to its standard input, and waits for the process to
 * end. It returns false only if a step throws, and it does not check the exit status. isRootSystem
 * caches its first answer in a static field for the rest of the process, while ifRooted checks two
 * paths again on every call.
 */
package droid.app.hp.common;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class RootManager { 
	private static final int kSystemRootStateUnknow = -1; 
	private static final int kSystemRootStateEnable = 1; 
	private static final int kSystemRootStateDisable = 0; 
	private static int systemRootState = kSystemRootStateUnknow; 
 
	public static boolean RootCommand(String command){
		Process process = null;
		DataOutputStream os = null;
		try{
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// Without this exit line, su would keep waiting for more input and waitFor would never
			// return.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		}catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		}finally{
			try{
				if (os != null) {
					os.close();
				}
				process.destroy();
			}catch (Exception e){
				
			}
		}
		Log.d("*** DEBUG ***","Root SUC ");
		return true;
	}
	
	public static boolean ifRooted(Context context) {
		File su = new File("/system/bin/su");
		File xsu = new File("/system/xbin/su");
		if(su.exists() || xsu.exists()){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isRootSystem() {		
		
		
		if(systemRootState == kSystemRootStateEnable)
		{
			return true;
		}
		else if(systemRootState == kSystemRootStateDisable)
		{
			return false;
		}
		
		File f = null;
		final String kSuSearchPaths[] = { 
				"/system/bin/",
				"/system/xbin/",
				"/system/sbin/",
				"/sbin/",
				"/vendor/bin/"
				};
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				f = new File(kSuSearchPaths[i] + "su");
				if (f != null && f.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
		}
		systemRootState = kSystemRootStateDisable;
		
		return false;
	}
	
	 
	
}
