/*
 * Runs one file encryption or decryption on an AsyncTask background thread and reports the outcome
 * to a listener on the UI thread. The constructor stores all inputs, doInBackground hands them to
 * AESHelper.AESCipher, and onPostExecute maps the Boolean result to a success message or a failure
 * exception. A task instance is meant to be executed once.
 */
package droid.app.hp.dpm.data;

import android.os.AsyncTask;

public class EncryptionOrDecryptionTask extends AsyncTask<Void, Void, Boolean>
{
	private String mSourceFile = "";
	private String mNewFilePath = "";
	private String mNewFileName = "";
	private String mSeed = "";
	private EncryptionOrDecryptionListener mListener;
	private boolean mIsEncrypt = false;//True Encrypt False Decrypt

	public EncryptionOrDecryptionTask(boolean isEncrypt, String sourceFile, String newFilePath, String newFileName,
									  String seed, EncryptionOrDecryptionListener listener)
	{
		this.mSourceFile = sourceFile;
		this.mNewFilePath = newFilePath;
		this.mNewFileName = newFileName;
		this.mSeed = seed;
		this.mIsEncrypt = isEncrypt;
		this.mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		if (this.mIsEncrypt)
		{
			// The output path is a plain concatenation of folder and file name, so newFilePath
			// must end with its own separator for the file to land inside that folder. The encrypt
			// branch passes mode 1 and the decrypt branch mode 2.
			return new AESHelper().AESCipher(1, this.mSourceFile, this.mNewFilePath+this.mNewFileName,
					this.mSeed);
		}else
		{
			return new AESHelper().AESCipher(2, this.mSourceFile, this.mNewFilePath+this.mNewFileName,
					this.mSeed);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// This runs on the UI thread, so the listener may touch views; mListener must be non-null
		// or this call throws.
		if (this.mIsEncrypt)
		{
			if (result)
				this.mListener.onSucess("加密完成");
			else
				this.mListener.onFailed(new Exception("加密失败!"));
		}else
		{
			if (result)
				this.mListener.onSucess("解密完成");
			else
				this.mListener.onFailed(new Exception("解密失败!"));
		}
	}

	public interface EncryptionOrDecryptionListener
	{
		void onSucess(String showMsg);

		void onFailed(Exception e);
	}

}
