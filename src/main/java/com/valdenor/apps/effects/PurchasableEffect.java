/*
 * Base for effects that can be bought: it stores the SKU once at construction and keeps a
 * purchased flag.
 */
package com.valdenor.apps.effects;

import ly.appt.model.Effect;

public abstract class PurchasableEffect implements Effect {
	protected boolean mIsPurchased = false;
	protected String mSKU = "";

	protected PurchasableEffect() {

		// getSKU runs here, before the subclass's own field initializers, so it must not depend on
		// them.
		mSKU = this.getSKU();

	}

	@Override
	public abstract String getSKU();

	@Override
	public boolean isPurchased() {
		return mIsPurchased;
	}

	@Override
	public void setPurchased(boolean purchased) {
		mIsPurchased = purchased;
	}
}
