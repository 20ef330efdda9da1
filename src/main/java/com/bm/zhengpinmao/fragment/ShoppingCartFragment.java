/*
 * Shows the logged-in member's cart as a paged pull-to-refresh list. It loads rows with a POST
 * request and turns each server row into an OrderItem appended to items. Per-row selection and
 * quantity live in the sparse arrays boxes and counts, keyed by list position, and the price
 * total, the submit button label, the ids to delete and the order to submit are all read from
 * them. CartAdapter callbacks either change those arrays or send a quantity update. Pull-down and
 * the broadcast receiver both clear items and reload page 1, while pull-up appends the next page.
 */
package com.bm.zhengpinmao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.ShoppingCartActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.SubmitOrderActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.adapter.CartAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Module;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.ShoppingCardItem;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 购物车主界面
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener,
        CartAdapter.OnSelectStatusChangedListener, CartAdapter.OnProductClickedListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private RelativeLayout rl_empty_card;
    private PullToRefreshListView lv_order;
    private Button btn_submit;
    private TextView tv_price;
    private CartAdapter adapter;
    private NavigationBar navbar;
    private Activity mActivity;
    private boolean isAllselect = false;
    /**
     * Rows gathered across pages; index i here matches key i in counts and boxes, so it is cleared
     * before any reload of page 1, otherwise rows would appear twice.
     */
    private List<OrderItem> items = new ArrayList<OrderItem>();
    /**
     * Sum of price times quantity over the selected rows, recomputed from zero by countMoney.
     */
    private double total = 0.00;
    private LoadingDialog loadingDialog;
    /***
     * 每个商品的购买数量key商品的位置 value:购买数量
     */
    private SparseIntArray counts = new SparseIntArray();
    /**
     * 每个商品前面对应的选中状态
     */
    private SparseBooleanArray boxes = new SparseBooleanArray();
    /**
     * 当前更新的商品位置
     */
    private int updatedPosition;
    /**
     * Quantity asked for at updatedPosition; kept in a field because the update response callback
     * reads it after the request returns.
     */
    private int updatedCount;
    Handler handler = new Handler();
    /**
     * Paging state sent with each cart request; pull-up raises pageNo, and pull-down or a
     * broadcast sets it back to 1.
     */
    private Page page = new Page(0, 1, 20, 0);
    /**
     * Posted when pull-up finds no further page, so the refresh indicator is closed after the
     * current refresh callback has returned.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            lv_order.onRefreshComplete();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached activity is the Context for requests, the dialog, receiver registration and
        // every intent in this class.
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views must be found before init touches navbar and the list, and init may
        // send the first request.
        findViews(view);
        init();
        addListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    private void findViews(View rootView) {
        navbar = (NavigationBar) rootView.findViewById(R.id.navbar);
        lv_order = (PullToRefreshListView) rootView.findViewById(R.id.lv_order);
        tv_price = (TextView) rootView.findViewById(R.id.tv_price);
        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        rl_empty_card = (RelativeLayout) rootView.findViewById(R.id.rl_empty_card);
    }

    private void init() {
        registerReceiver();
        navbar.setTitle(R.string.title_shopping_cart);
        loadingDialog = new LoadingDialog(mActivity);
        // The back button is kept only when the host is ShoppingCartActivity.
        if (!(mActivity instanceof ShoppingCartActivity)) {
            navbar.hideBackButton();
        }
        String userId = SharedPreferencesHelper.getInstance(mActivity).getUserID();
        // The cart loads only when a user id is stored; otherwise the empty view shows and the
        // login screen opens, and nothing loads until a broadcast or refresh arrives.
        if (userId != null && userId.length() > 0) {
            getData();
        } else {
            rl_empty_card.setVisibility(View.VISIBLE);
            Intent intent = new Intent(mActivity, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    private void getData() {
        // The dialog shown here is dismissed by getListener or getErrListener when the response or
        // error comes back.
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberId", SharedPreferencesHelper.getInstance(mActivity).getUserID());
        params.put("pageSize", page.pageSize + "");
        params.put("pageNo", page.pageNo + "");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
        System.out.println(params.toString());
        request.HttpVolleyRequestPost(Urls.GET_SHOPPING_CART, params,
                BaseData.class, null, getListener(), getErrListener());
    }

    /**
     * Rebuilds the adapter from the whole items list and clears every row's selection, so any
     * selection is lost after each page load, refresh or deletion.
     */
    private void setData() {
        System.out.println("items.size()" + items.size());
        // An empty list shows the empty view and hides the nav bar's select-all and delete
        // buttons.
        if (items.size() == 0) {
            rl_empty_card.setVisibility(View.VISIBLE);
            navbar.hideCartButtons();
        } else {
            navbar.showCartButtons(this, this);
            rl_empty_card.setVisibility(View.GONE);
            adapter = new CartAdapter(mActivity, items);
            adapter.setOnSelectStatusChangedListener(this);
            adapter.setOnProductClickedListener(this);
            lv_order.setAdapter(adapter);
            lv_order.setMode(PullToRefreshBase.Mode.BOTH);
            tv_price.setText("￥ 0");
            // Keys 0 to n-1 are rewritten; keys left from a longer earlier list remain, but no
            // loop reads past items.size().
            for (int i = 0; i < items.size(); i++) {
                counts.put(i, items.get(i).count);
                boxes.put(i, false);
            }
            isAllselect = false;
            setCountText();
        }
    }

    private Response.Listener<BaseData> getListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                // Status "1" means success; a null data block still counts as success, adds no
                // rows and leaves pageCount unchanged.
                if (data.status.equals("1")) {
                    lv_order.onRefreshComplete();
                    if (data.data == null) {
                        getItems(null);
                    } else {
                        getItems(data.data.shopCartList);
                        page.pageCount = data.page.pageCount;
                    }
                    setData();
                } else {
                    ToastMgr.display(R.string.general_code_error, 2);
                }
            }
        };
    }

    private Response.ErrorListener getErrListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Even on failure setData runs so the rows already held are shown again; after a
                // failed pull-up pageNo steps back so the same page is asked for next time.
                lv_order.onRefreshComplete();
                loadingDialog.dismiss();
                setData();
                if (page.isUpToLoad) {
                    page.pageNo--;
                }
            }
        };
    }

    /**
     * Both updatedPosition and updatedCount must be set before this call, as onSelectStatusChanged
     * does; the row is identified to the server by its cart id.
     */
    private void updateCart() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cartId", items.get(updatedPosition).id + "");
        params.put("count", updatedCount + "");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
        System.out.println(params.toString());
        request.HttpVolleyRequestPost(Urls.UPDATE_SHOPPING_CART, params,
                BaseData.class, null, getUpdateListener(), getUpdateErrListener());
    }

    private Response.Listener<BaseData> getUpdateListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                if (data.status.equals("1")) {
                    // Only on success do both the local count and the item's own count take the
                    // new value.
                    counts.put(updatedPosition, updatedCount);
                    items.get(updatedPosition).count = updatedCount;
                } else {
                    // msg "outSupply" gets its own out-of-stock toast; any other refusal shows the
                    // general error.
                    if (data.msg.equals("outSupply")) {
                        ToastMgr.display("库存不足", 2);
                    } else {
                        ToastMgr.display(R.string.general_code_error, 2);
                    }
                    // On refusal the stored count is one below the requested value: asking for 5
                    // and being refused stores 4.
                    counts.put(updatedPosition, updatedCount - 1);
                }
                // The adapter gets the whole counts array so its shown quantities match those used
                // for the price and button text.
                adapter.setCountMap(counts);
                setMoneyText();
                setCountText();
            }
        };
    }

    private Response.ErrorListener getUpdateErrListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error only the dialog closes; counts keep their earlier values.
                loadingDialog.dismiss();
            }
        };
    }

    private void removeCart() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Cart ids of all selected rows, comma-joined by getSelectedIds.
        params.put("cartIds", getSelectedIds());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
        System.out.println(params.toString());
        request.HttpVolleyRequestPost(Urls.DELETE_SHOPPING_CART, params,
                BaseData.class, null, getRemoveListener(), getRemoveErrListener());
    }

    private Response.Listener<BaseData> getRemoveListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                if (data.status.equals("1")) {
                    ToastMgr.display("删除成功", 2);
                    // After deletion the list is emptied and reloaded with page.pageNo as it
                    // currently stands.
                    items.clear();
                    getData();
                } else {
                    ToastMgr.display(R.string.general_code_error, 2);
                }
            }
        };
    }

    private Response.ErrorListener getRemoveErrListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                loadingDialog.dismiss();
            }
        };
    }

    private void addListeners() {
        btn_submit.setOnClickListener(this);
        lv_order.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles both the fragment's submit button and the nav bar's select-all and delete
        // buttons, which setData wires to this listener through showCartButtons.
        switch (v.getId()) {
            case R.id.tv_cart_selectall:
                if (items != null && items.size() > 0) {
                    // Each tap flips the select-all state, so a second tap clears every selection.
                    isAllselect = isAllselect ? false : true;
                    selectAll();
                }
                break;
            case R.id.iv_cart_delete:
                if (getSelectedIds().length() > 0) {
                    removeCart();
                } else {
                    ToastMgr.display( "请至少选择一件产品", 2);
                }
                break;
            case R.id.btn_submit:
                // Submitting needs at least one selected unit, and then every selected product
                // must have issale other than 0; otherwise the first such product's title is
                // shown.
                if (getCountText() == 0) {
                    ToastMgr.display( "请至少选择一件产品", 2);
                } else {
                    int pisotion = firstUnavailablePosition();
                    if (pisotion < 0) {
                        Intent intent = new Intent(mActivity, SubmitOrderActivity.class);
                        // The order carries the selected OrderItem objects taken from items, and
                        // IS_FROM_CARD marks the order as coming from the cart.
                        intent.putExtra("ORDER", createOrder());
                        intent.putExtra("IS_FROM_CARD", true);
                        startActivity(intent);
                    } else {
                        ToastMgr.display( items.get(pisotion).product.title + "已失效, 请重新选择",
                                2);
                    }
                }
                break;
        }
    }

    /**
     * Appends, never replaces, one OrderItem per server row, copying shop, product and spec
     * fields; the single image becomes a one-element list and the spec price is set to the row's
     * price.
     */
    private void getItems(List<ShoppingCardItem> shopCartList) {
        if (shopCartList != null) {
            for (ShoppingCardItem cardItem : shopCartList) {
                OrderItem item = new OrderItem();
                Product product = new Product();
                BusinessMan shop = new BusinessMan();
                List<String> urls = new ArrayList<String>();
                urls.add(cardItem.img1);
                shop.id = cardItem.busId;
                shop.name = cardItem.bussName;
                product.expresscharge = cardItem.expressCharge;
                shop.telephone = cardItem.telephone;
                product.business = shop;
                product.img = urls;
                product.img1 = cardItem.img1;
                product.id = cardItem.productId;
                product.title = cardItem.title;
                product.minLocalPrice = cardItem.price;
                product.brandName = cardItem.brandName;
                product.issale = cardItem.isSale;
                item.id = cardItem.id;
                item.product = product;
                item.modules = new Module(cardItem.moduleId, cardItem.moduleDetail, Integer.MAX_VALUE);
                item.modules.localPrice = cardItem.price;
                item.count = cardItem.count;
                items.add(item);
            }
        }
    }

    /**
     * Rows with ids 12 and 15 selected give "12,15": each id is appended with a comma and the last
     * comma is dropped; no selection gives an empty string, which onClick uses to refuse deletion.
     */
    private String getSelectedIds() {
        String tmp = "";
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i)) {
                tmp += items.get(i).id + ",";
            }
        }
        if (tmp.length() > 0) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    private void selectAll() {
        // The adapter and every entry of boxes get the same state, keeping the shown checkboxes
        // and the totals in step.
        adapter.selectAll(isAllselect);
        for (int i = 0; i < items.size(); i++) {
            boxes.put(i, isAllselect);
        }
        setMoneyText();
        setCountText();
    }

    /**
     * Selected rows priced 9.5 with quantity 2 and 3.0 with quantity 1 give 22.0; a missing key
     * reads as false or 0, so unknown rows add nothing.
     */
    private void countMoney() {
        total = 0.00;
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i)) {
                total += (items.get(i).product.minLocalPrice * counts.get(i));
            }
        }
    }

    /**
     * Returns the first selected row whose product has issale 0, or -1 when every selected row may
     * be ordered.
     */
    private int firstUnavailablePosition() {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i)) {
                if (items.get(i).product.issale == 0) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private void setMoneyText() {
        countMoney();
        // The double is joined as is, so the text follows Double.toString, for example "￥ 22.0".
        tv_price.setText("￥ " + total);
    }

    /**
     * Sums quantities rather than rows: two selected rows with counts 2 and 3 give 5.
     */
    private int getCountText() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i)) {
                count += counts.get(i);
            }
        }
        return count;
    }

    private void setCountText() {
        String text = "去支付";
        int count = getCountText();
        if (count != 0) {
            // With 5 units selected the button reads "去支付 ( 5 ) "; with none it shows only "去支付".
            text += " ( " + count + " ) ";
        }
        btn_submit.setText(text);
    }

    @Override
    public void onSelectStatusChanged(int position, boolean status, int count, int itemCount) {
        if (itemCount == -1) {
            if (count == -1) {
                boxes.put(position, status);
            } else {
                for (int i = 0; i < count; i++) {
                    boxes.put(position + i, status);
                }
            }
        } else {
            updatedPosition = position;
            updatedCount = itemCount;
            updateCart();
        }
        setMoneyText();
        setCountText();
    }

    private Order createOrder() {
        Order order = new Order();
        List<OrderItem> orderItems = new ArrayList<OrderItem>();
        // Rows are picked by boxes alone; getCountText has already ensured at least one unit is
        // selected before this runs.
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i)) {
                orderItems.add(items.get(i));
            }
        }
        order.orderList = orderItems;
        return order;
    }

    @Override
    public void onProductClicked(int position, int type) {
        // TYPE_PRODUCT opens product details with the product id, and TYPE_SHOP opens shop details
        // with the shop id under "bid"; any other type does nothing.
        switch (type) {
            case CartAdapter.TYPE_PRODUCT:
                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                intent.putExtra("PRODUCT", items.get(position).product.id);
                startActivity(intent);
                break;
            case CartAdapter.TYPE_SHOP:
                intent = new Intent(mActivity, ShopsDetailActivity.class);
                intent.putExtra("bid", items.get(position).product.business.id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing items first keeps the reloaded page 1 from being appended to the old rows.
        items.clear();
        page.pageNo = 1;
        page.isUpToLoad = false;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With pageCount 3 and pageNo 3, pageNo becomes 4, which is past the end, so only the
        // toast and the indicator close follow and no request is sent; pageNo stays at 4.
        page.pageNo++;
        page.isUpToLoad = true;
        if (page.pageNo > page.pageCount) {
            ToastMgr.display( "已经到底了!", 2);
            handler.post(runnable);
        } else {
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it is unregistered there when the
        // fragment is destroyed.
        unRegisterReceiver();
    }

    private ShoppingCardReceiver receiver;

    private void registerReceiver() {
        // The null check registers at most one receiver per fragment instance, at priority 1000,
        // on the host activity.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER");
            filter.setPriority(1000);
            receiver = new ShoppingCardReceiver();
            mActivity.registerReceiver(receiver, filter);
        }
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    class ShoppingCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cart broadcast reloads from page 1 just as pull-down does.
            items.clear();
            page.pageNo = 1;
            page.isUpToLoad = false;
            getData();
        }
    }
}
