package com.zaltero.gsdk.pdf;

/**
 * A position in the bookmark tree, from PDFBookmarkIterator.getPos, to move back to with moveToPos.
 */
public class BookmarkPos {
	private long mHandle = 0;

	protected BookmarkPos(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
