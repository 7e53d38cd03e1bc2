/*
 * Holds one purchase order whose values are fixed once built; the private constructor leaves the
 * nested Builder as the only way to make one. A Builder starts with count 1, the unit price from
 * the static PRICE, an unset (null) product name and empty strings for the other text fields.
 * Callers set values on the Builder and call create, which copies every value into a new order and
 * works out the total. The Builder can be changed and create called again; orders made earlier
 * keep their own copies.
 */
package com.zenvetia.bcr.worldcard.superstore;

public class PPMarketOrder
{
	/**
	 * Mutable static read by each Builder's field initializer, so changing it affects only
	 * builders made afterwards.
	 */
	public static int PRICE = 1590;
	
	private String mProductName;
	private int mProductCount;
	private int mProductUnitPrice;
	/**
	 * Never set directly; create fills it as unit price times count.
	 */
	private int mProductTotalPrice;
	private String mCustomerName;
	private String mCustomerPhone;
	private boolean mIsNeedBusinessNumber;
	private String mBusinessNumber;
	private String mBusinessTitle;
	private String mFamilyStoreNumber;
	private String mNote;
	private String mInfo;
	private PPMarketOrder()
	{
	}
	public String getProductName()
	{
		return mProductName;
	}
	public int getProductCount()
	{
		return mProductCount;
	}
	public int getProductUnitPrice()
	{
		return mProductUnitPrice;
	}
	public int getProductTotalPrice()
	{
		return mProductTotalPrice;
	}
	public String getCustomerName()
	{
		return mCustomerName;
	}
	public String getCustomerPhone()
	{
		return mCustomerPhone;
	}
	public boolean getIsNeedBusinessNumber()
	{
		return mIsNeedBusinessNumber;
	}
	public String getBusinessNumber()
	{
		return mBusinessNumber;
	}
	public String getBusinessTitle()
	{
		return mBusinessTitle;
	}
	public String getFamilyStoreNumber()
	{
		return mFamilyStoreNumber;
	}
	public String getNote()
	{
		return mNote;
	}
	public String getInfo()
	{
		return mInfo;
	}
	public static class Builder
	{		
		/**
		 * No default, so it stays null unless setProductName is called.
		 */
		private String mProductName;
		private int mProductCount = 1;
		/**
		 * Snapshot of PRICE taken when this Builder is constructed.
		 */
		private int mProductUnitPrice = PRICE;
		private String mCustomerName = "";
		private String mCustomerPhone = "";
		private boolean mIsNeedBusinessNumber;
		private String mBusinessNumber = "";
		private String mBusinessTitle = "";
		private String mNote = "";
		private String mFamilyStoreNumber = "";
		private String mInfo = "";
		
		public PPMarketOrder create()
		{
			PPMarketOrder order = new PPMarketOrder();
			order.mProductName = this.mProductName;
			order.mProductCount = this.mProductCount;
			order.mProductUnitPrice = this.mProductUnitPrice;
			// Plain int multiplication with no range check: PRICE 1590 and count 2 give 3180, a
			// negative count gives a negative total, and very large values wrap around.
			order.mProductTotalPrice = this.mProductUnitPrice * this.mProductCount;
			order.mCustomerName = this.mCustomerName;
			order.mCustomerPhone = this.mCustomerPhone;
			order.mIsNeedBusinessNumber = this.mIsNeedBusinessNumber;
			order.mBusinessNumber = this.mBusinessNumber;
			order.mBusinessTitle = this.mBusinessTitle;
			order.mNote = this.mNote;
			order.mFamilyStoreNumber = this.mFamilyStoreNumber;
			order.mInfo = this.mInfo;
			return order;
		}
		/**
		 * Writes the same field that getBusinessTitle reads; there is no setter named
		 * setBusinessTitle.
		 */
		public void setBusinessName(String businessTitle)
		{
			mBusinessTitle = businessTitle;
		}
		public void setInfo(String info)
		{
			mInfo = info;
		}
		public String getProductName()
		{
			return mProductName;
		}
		public void setProductName(String productName)
		{
			mProductName = productName;
		}
		public int getProductUnitPrice()
		{
			return mProductUnitPrice;
		}
		public void setProductUnitPrice(int mProductUnitPrice)
		{
			this.mProductUnitPrice = mProductUnitPrice;
		}
		public int getProductCount()
		{
			return mProductCount;
		}
		public void setProductCount(int mProductCount)
		{
			this.mProductCount = mProductCount;
		}
		public String getCustomerName()
		{
			return mCustomerName;
		}
		public void setCustomerName(String customerName)
		{
			mCustomerName = customerName;
		}
		public String getCustomerPhone()
		{
			return mCustomerPhone;
		}
		public void setCustomerPhone(String customerPhone)
		{
			mCustomerPhone = customerPhone;
		}
		public boolean getIsNeedBusinessNumber()
		{
			return mIsNeedBusinessNumber;
		}
		public void setIsNeedBusinessNumber(boolean isNeedUN)
		{
			mIsNeedBusinessNumber = isNeedUN;
		}
		public String getBusinessNumber()
		{
			return mBusinessNumber;
		}
		public void setBusinessNumber(String businessNumber)
		{
			mBusinessNumber = businessNumber;
		}
		public String getBusinessTitle()
		{
			return mBusinessTitle;
		}
		public String getNote()
		{
			return mNote;
		}
		public void setNote(String note)
		{
			mNote = note;
		}
		public String getFamilyStoreNumber()
		{
			return mFamilyStoreNumber;
		}
		public void setFamilyStoreNumber(String familyStoreNumber)
		{
			mFamilyStoreNumber = familyStoreNumber;
		}
	}
}
