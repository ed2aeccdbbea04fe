/*
 * Plain data holder for one file or folder entry's name, path, size, flags and child counts.
 */
package droid.app.hp.dpm.data;

public class FileInfo
{
	public String Name;
	public String Path;
	public long Size;
	public boolean IsDirectory = false;
	public boolean canRead = false;
	public int FileCount = 0;
	public int FolderCount = 0;
}
