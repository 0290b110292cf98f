// Stand-in for MZBanner's MZHolderCreator (com.zhouwei:MZBannerView): a new holder for each banner page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
