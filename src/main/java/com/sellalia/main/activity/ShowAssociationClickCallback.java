/*
 * Confirm/cancel callback for the unbind dialog: confirming opens the unbind/modify page with
 * index 1 using the anchor view's context, and cancelling does nothing.
 */
package com.sellalia.main.activity;

import android.view.View;

import com.sellalia.common.app.IClickCallBack;

class ShowAssociationClickCallback implements IClickCallBack{

    final View anchorView;

    ShowAssociationClickCallback(ShowAssociationPhoneActivity activity, View anchorView){
        this.anchorView = anchorView;
    }

    @Override
    public void onClickOk() {
        WriteOffOrModifyAssociatePhoneActivity.start(anchorView.getContext(), 1);
    }

    @Override
    public void onClickCancel() {

    }
}
