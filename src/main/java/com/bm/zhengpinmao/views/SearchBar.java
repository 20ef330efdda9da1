/*
 * Inflates a search header and keeps its text field and search icon, which callers reach through
 * the getters. Clicking the icon runs search. search accepts any trimmed, non-empty text and
 * otherwise shows a toast asking for a keyword.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.ToastMgr;

public class SearchBar implements View.OnClickListener {

    private EditText et_nv_search;
    private ImageView iv_nv_search;
    private View.OnClickListener listener;
    private Context context;

    public EditText getEt_nv_search() {
        return et_nv_search;
    }

    public void setEt_nv_search(EditText et_nv_search) {
        this.et_nv_search = et_nv_search;
    }

    public ImageView getIv_nv_search() {
        return iv_nv_search;
    }

    public void setIv_nv_search(ImageView iv_nv_search) {
        SearchBar.this.iv_nv_search = iv_nv_search;
    }

    private void init() {

        // Inflated with no parent, so the root is not attached to any view here.
        View root = LayoutInflater.from(context).inflate(
                R.layout.item_nv_header_search, null);

        et_nv_search = (EditText) root.findViewById(R.id.et_nv_search);
        iv_nv_search = (ImageView) root.findViewById(R.id.iv_nv_search);
        iv_nv_search.setOnClickListener(this);
    }

    public SearchBar(Context context) {
        this.context = context;
        init();
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed first. The toast is shown
     * only in the false case.
     */
    public boolean search() {
        String key = et_nv_search.getText().toString().trim();
        if (key != null && key.length() > 0) {
            return true;
        } else {
            ToastMgr.display("请输入查询关键字", 2);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the icon's id is handled. The result of search is not passed on from here, so a
        // click produces nothing beyond the empty-input toast.
        switch (v.getId()) {
            case R.id.iv_nv_search:
                search();
                break;
            default:
                break;
        }

    }

}
