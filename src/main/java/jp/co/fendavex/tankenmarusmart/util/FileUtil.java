/*
 * Helpers for listing files: a name filter that matches a suffix, and a comparator that orders
 * files newest first.
 */
package jp.co.fendavex.tankenmarusmart.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;

public class FileUtil {

	/**
	 * 拡張子フィルタを取得します。
	 * @param extension 拡張子
	 * @return
	 */
	public static FilenameFilter getFileExtensionFilter(final String extension) {
		final String _extension = extension;
		FilenameFilter ret = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String filename) {
				// Case-sensitive suffix test. "txt" without a dot also matches "atxt".
				boolean ret = filename.endsWith(_extension);
				return ret;
			}
			
		};
		return ret;
	}

	/**
	 * 更新日時の降順でソートを行うためのコンパレータを取得します。
	 * @return
	 */
	public static Comparator<File> getLastModifyFileComparator() {
		Comparator<File> ret = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Compares rhs to lhs to reverse the order. With lhs at 200 and rhs at 100, the
				// result is negative, so the newer lhs sorts first. A null lhs sorts first.
				return (lhs == null) ? -1 : (rhs == null) ?
						1 : Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
			}
		};
		
		return ret;
	}
}
