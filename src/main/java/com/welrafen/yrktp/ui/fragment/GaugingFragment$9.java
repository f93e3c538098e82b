package com.welrafen.yrktp.ui.fragment;

import android.util.Log;

class GaugingFragment$9 implements Runnable {
  final GaugingFragment fragment;

  GaugingFragment$9(GaugingFragment gaugingFragment) {
    this.fragment = gaugingFragment;
  }
  
  @Override
  public void run() {
    // Visibility values are Android constants: 0 is View.VISIBLE and 8 is View.GONE.
    if (this.fragment.mScannedDeviceList.size() > 0) {
      this.fragment.mRecycleRing.setVisibility(0);
      this.fragment.rippleViewl.setVisibility(8);
      Log.d("TAG","显示  RecycleView =="+this.fragment.mScannedDeviceList.size());
    } else {
      // With an empty list, the ripple and list are hidden and the upload prompt is shown instead.
      this.fragment.mRecycleRing.setVisibility(8);
      this.fragment.rippleViewl.setVisibility(8);
      Log.d("TAG","不显示  RecycleView"+this.fragment.mScannedDeviceList.size());
      this.fragment.mUploadImg.setVisibility(0);
      this.fragment.mUploadTv.setVisibility(0);
      
    } 
    // The adapter is refreshed in both branches.
    this.fragment.mScannedAdapter.notifyDataSetChanged();
  }
}
