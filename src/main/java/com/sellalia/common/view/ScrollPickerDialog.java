/*
 * Bottom sheet that lets the user scroll through StockWTJGType entries and confirm one. The caller
 * constructs it with a Context, calls setPickerData to build the PickerAdapter and
 * setOnSelectListener, then shows it. onCreateView attaches that stored adapter to the picker, so
 * setPickerData must run before the view is created. Scrolling updates selectedType and
 * selectedIndex through the adapter's select listener, and the OK button hands those values to the
 * listener before closing. onStart first stretches the sheet container, then after layout fixes
 * its height and peek height to a third of the display.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import picker.adapter.PickerAdapter;
import picker.renderer.AbstractTextRenderer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lczq.qqb.fz.R;
import com.ql.widgetmodle.scorllpicker.view.ScrollPickerView;
import com.sellalia.common.bean.StockWTJGType;

import java.util.List;

public class ScrollPickerDialog extends BottomSheetDialogFragment {

    private static final String TAG = ScrollPickerDialog.class.getSimpleName();

    /**
     * Used by setPickerData to build the adapter and by onCreateView for the layout manager.
     */
    private final Context context;
    private ScrollPickerView scrollPicker;
    private PickerAdapter pickerAdapter;
    private TextView cancelButton;
    private TextView okButton;
    private OnSelectListener listener;
    /**
     * Stays null until the picker's select listener fires; OK passes whatever is stored at that
     * moment.
     */
    private StockWTJGType selectedType;
    private BottomSheetBehavior sheetBehavior;

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

        }
    };

    /**
     * Read once when setPickerData builds the adapter and overwritten by every selection event. A
     * second setPickerData call on the same instance therefore starts at the last selected row.
     */
    private int selectedIndex = 1;

    /**
     * Used when the framework rebuilds the dialog (a turn of the phone): the picker then has no
     * rows and no listener, and either button closes it.
     */
    public ScrollPickerDialog() {
        this(null);
    }

    public ScrollPickerDialog(Context context) {
        this.context = context;
    }

    @Override
    public void dismiss() {
        // Dropping the adapter means a reused instance needs a fresh setPickerData call before its
        // view is created again, or the picker gets a null adapter.
        if (pickerAdapter != null) {
            pickerAdapter = null;
        }
        super.dismiss();
    }

    public void setPickerData(List list){
        PickerAdapter.Builder builder = new PickerAdapter.Builder<StockWTJGType>(context);
        builder.setItems(list);
        builder.setPadding(selectedIndex);//初始选中下标
        // Three rows are visible at once, with no wrap-around at either end of the list.
        builder.setVisibleCount(3);
        builder.setTextColor("#E5E5E5");
        builder.setLoop(false);
        builder.setRenderer(new AbstractTextRenderer<StockWTJGType>() {
            @Override
            public String toText(StockWTJGType type) {
                // A null entry is drawn as empty text instead of failing.
                if(type==null){
                    return "";
                }else {
                    return type.name;
                }
            }
        });
        builder.setSelectListener(new PickerAdapter.OnItemSelectListener<StockWTJGType>() {
            @Override
            public void onItemSelected(View lastView, StockWTJGType renderEntity, int renderIndex) {
                selectedType = renderEntity;
                selectedIndex = renderIndex;
                Log.i(TAG,"onScrolled: "+ renderIndex);
            }
        });
        builder.setClickListener(new PickerAdapter.OnItemClickListener<StockWTJGType>() {
            @Override
            public void onItemClick(View view, StockWTJGType renderEntity) {
            }
        });
        // Only stored here; it reaches the view in onCreateView.
        pickerAdapter = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bottomscrollpickerview, container, false);
        ButtonClickListener btnClickListener;
        btnClickListener = new ButtonClickListener();
        scrollPicker = (ScrollPickerView) contentView.findViewById(R.id.scrollPickerView);
        cancelButton = (TextView) contentView.findViewById(R.id.btnCancel);
        okButton = (TextView) contentView.findViewById(R.id.btnOk);
        cancelButton.setOnClickListener(btnClickListener);
        okButton.setOnClickListener(btnClickListener);
        // Uses the constructor's context, not the inflater's.
        scrollPicker.setLayoutManager(new LinearLayoutManager(context));
        scrollPicker.setAdapter(pickerAdapter);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog!=null){
            // design_bottom_sheet is the Material bottom-sheet container; its height is set to
            // fill the parent before the posted code below replaces it with a fixed height.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View contentView = getView();
        // Posted so it runs after the content view is attached inside the sheet, when its parent
        // carries CoordinatorLayout params holding the BottomSheetBehavior.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                final View parent = (View) contentView.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                sheetBehavior = (BottomSheetBehavior) behavior;
                sheetBehavior.addBottomSheetCallback(sheetCallback);
                // Not hideable, so dragging down cannot slide the sheet out of view; the buttons
                // or the dialog's own dismiss paths close it.
                sheetBehavior.setHideable(false);
                // 高度为屏幕高度的三分之一
                params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight()*1/3;
                parent.setLayoutParams(params);
                // Peek height equals the sheet height, so the sheet opens fully at that size. For
                // example, a display 1920 pixels tall gives 1920 * 1 / 3 = 640.
                sheetBehavior.setPeekHeight(params.height);
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    public interface OnSelectListener {
        void onSelected(StockWTJGType renderEntity, int index);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    dismiss();
                    break;
                case R.id.btnOk:
                    if (listener != null) {
                        // Passes the values stored by the last select event; the dialog closes
                        // whether or not a listener is set.
                        listener.onSelected(selectedType, selectedIndex);
                    }
                    dismiss();
                    break;
            }
        }
    }


}
