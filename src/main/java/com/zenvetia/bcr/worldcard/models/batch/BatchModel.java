package com.zenvetia.bcr.worldcard.models.batch;

import java.util.ArrayList;

/**
 * A card queued for batch recognition (WCCard_Batch), with one ModelInfo per card side.
 */
public class BatchModel {
	public String mCardID;
	/**
	 * 0 pending, 1 recognized, 2 failed.
	 */
	public int mStatus;
	public int mGroupID;
	public int mTransLang;
	/**
	 * 0 camera, 1 imported image, 2 other import.
	 */
	public int mImageSource;
	public ArrayList<ModelInfo> mInfos = new ArrayList<ModelInfo>();
}
