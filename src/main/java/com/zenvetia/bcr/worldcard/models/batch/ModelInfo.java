package com.zenvetia.bcr.worldcard.models.batch;

/**
 * One side of a queued batch card (one WCCard_Batch row).
 */
public class ModelInfo {
	/**
	 * Degrees.
	 */
	public int mAngle;
	public int mZoomSize;
	public int mImageProcessType;
	/**
	 * Recognition kernel language ID.
	 */
	public int mRecogLang;
	/**
	 * 0 front, otherwise rear.
	 */
	public int mCardSide;
}
