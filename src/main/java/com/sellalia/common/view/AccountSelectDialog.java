/*
 * Shows a modal list of shareholder accounts and reports the one tapped back to a listener. A
 * caller builds the arguments with createArguments, passes them with a listener to newInstance,
 * and shows the fragment. onCreateView then inflates the layout, removes the title, styles the
 * window and wires the RecyclerView. The adapter reads its rows from the application singleton
 * when it is constructed, picking one of two account lists by the "from_where" argument. Tapping a
 * row calls the listener and closes the dialog.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.utils.StockInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectDialog extends DialogFragment {

    private RecyclerView recyclerView;
    /**
     * Set only through newInstance and not stored in the arguments bundle, so a dialog the
     * framework rebuilds has no listener, and row taps then leave it open without a callback.
     */
    public OnAccountSelectListener listener;


    public static AccountSelectDialog newInstance(Bundle args, OnAccountSelectListener listener) {
        AccountSelectDialog dialog = new AccountSelectDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Only "from_where" is read back: "from_gp" selects the gp account list, and any other value,
     * or null, selects the qq list.
     */
    public static Bundle createArguments(String fromWhere) {
        Bundle args = new Bundle();
        args.putString("from_where", fromWhere);
        return args;
    }

    /**
     * Runs from onCreateView, before the dialog is shown, because requestWindowFeature only takes
     * effect before content is added. Exceptions are printed and swallowed, so the dialog still
     * opens with the default window look.
     */
    private void setupWindow(){
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置圆角背景
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_single_dialog, container, false);
        setupWindow();
        initView(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置弹窗大小
        try {
            // Fixed width 750 and height 800, in raw pixels and not scaled by screen density;
            // applied here, once the dialog window exists and is showing.
            getDialog().getWindow().setLayout(750, 800);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initView(View view) {
        // 设置弹窗内容
        View cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter loads its data in its own constructor, so the arguments must already be set;
        // newInstance ensures this before the view is created.
        AccountAdapter adapter = new AccountAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }


    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder>{
        private final Context context;
        /**
         * Starts empty so getItemCount returns 0 when there is no arguments bundle; otherwise
         * loadAccounts replaces it with the singleton's list object.
         */
        List<AccountInfo.StockHolderInfo> accounts =new ArrayList<>();

        public AccountAdapter(Context context) {
            this.context = context;
            loadAccounts();
            // Runs before the adapter is attached, so nothing observes it yet; the first layout
            // reads the loaded list anyway.
            notifyDataSetChanged();
        }

        private void loadAccounts() {
            Bundle bundle = AccountSelectDialog.this.getArguments();
            if(bundle!=null){
                QlMobileApp instance = QlMobileApp.getInstance();
                String fromWhere = bundle.getString("from_where");
                if("from_gp".equals(fromWhere)){
                    accounts = instance.gpAccountInfo.gdzhList;
                }else {
                    accounts = instance.qqAccountInfo.gdzhList;
                }
            }
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            holder.bind(accounts.get(position));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_single_choose_item, parent, false));
        }
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView chooseText;
        private AccountInfo.StockHolderInfo holderInfo;

        public AccountViewHolder(View itemView) {
            super(itemView);
            chooseText = itemView.findViewById(R.id.tv_single_choose_item);
            chooseText.setOnClickListener(this);
        }

        public void bind(AccountInfo.StockHolderInfo holderInfo) {
            String marketPrefix;
            this.holderInfo = holderInfo;
            marketPrefix = StockInfoUtils.getMarketPrefix(holderInfo.jysc);
            // The three parts are separated by spaces: market prefix, account number, then the
            // main-account label. For a non-main account the last part is empty, so the text ends
            // with a trailing space.
            chooseText.setText(String.format("%s %s %s", marketPrefix, holderInfo.gdzh, holderInfo.mainflag?"主账号":""));
        }

        @Override
        public void onClick(View view) {
            // holderInfo is null until bind runs, so a tap on an unbound row is ignored; with no
            // listener the dialog also stays open.
            if (listener != null && holderInfo != null) {
                listener.onAccountSelected(holderInfo);
                dismiss();
            }
        }
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(AccountInfo.StockHolderInfo holderInfo);
    }


}
