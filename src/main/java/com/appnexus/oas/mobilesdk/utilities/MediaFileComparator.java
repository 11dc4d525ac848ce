/*
 * Orders media files by ascending numeric width; for example, widths "320" and "640" give -320, so
 * 320 comes first.
 */
package com.appnexus.oas.mobilesdk.utilities;

import com.appnexus.oas.mobilesdk.model.MediaFileModel;

import java.util.Comparator;

public class MediaFileComparator implements Comparator<MediaFileModel>{
	@Override
	public int compare(MediaFileModel lhs, MediaFileModel rhs) {
		return  Integer.parseInt(lhs.getWidth()) - Integer.parseInt(rhs.getWidth());
	}
}
