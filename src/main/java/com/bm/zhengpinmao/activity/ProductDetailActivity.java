/*
 * Shows one product's detail screen: the int id in the "PRODUCT" extra is posted to the detail
 * endpoint, and a successful answer stores the product and same-business list and then requests
 * the first two comments. Only the comment callbacks, on success, failure or network error, call
 * setData, so the views are filled after both requests finish. Clicking a spec in the module grid
 * sets selectedModule, which the stock check, add-to-cart request and order builder all read.
 * Actions that need a user go through checkLoginStatus, which opens login for a result; RESULT_OK
 * then reloads the detail.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.ModuleAdapter;
import com.bm.zhengpinmao.adapter.OtherProductsAdapter;
import com.bm.zhengpinmao.adapter.ProductCommentsAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.DisplayUtil;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.NoScrollingGridView;
import com.bm.zhengpinmao.views.NoScrollingListView;
import com.bm.zhengpinmao.views.ProductImagesView;
import com.bm.zhengpinmao.views.SelectCountView;
import com.bm.zhengpinmao.views.ShareView;
import com.bm.zhengpinmao.views.ShopDetailView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * The activity is its own listener for view clicks, spec clicks from ModuleAdapter and taps in the
 * other-products grid.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener,
		ModuleAdapter.OnModuleClickListener, AdapterView.OnItemClickListener
{
	private NavigationBar navbar;
	private ProductImagesView piv_title_image;
	private TextView tv_product_name, tv_product_price, tv_product_brand,
			tv_product_oldp, tv_product_sales_count, tv_favorite;

	private View more;
	private PopupWindow menu;

	private TextView tv_homepage, tv_share;

	private RelativeLayout rl_parent;

	/**
	 * Last spec clicked in gv_module; null until onModuleClick runs, and read by checkSupplyCount,
	 * addToShoppingCard and createOrder.
	 */
	private com.bm.zhengpinmao.bean.Module selectedModule;

	private ShareView share;

	private PopupWindow shareMenu;

	private ModuleAdapter moduleAdapter;

	private CommonDialog dialog;

	private NoScrollingGridView gv_module;

	private SelectCountView selectCountView;

	private ProductCommentsAdapter commentsAdapter;

	private NoScrollingGridView gv_other;

	private ScrollView sv_parent;

	/**
	 * Same-business products from the detail response; stays null if the response has none, and is
	 * passed both to OtherProductsAdapter and to WebDetailActivity.
	 */
	private List<Product> others;

	private TextView tv_freight, tv_location, tv_inventory, tv_web_detail,
			tv_comment_count, tv_buy_now, tv_add_to_card, tv_issale;// 运费,所在地,库存

	private ShopDetailView sd_shopdetail;

	private NoScrollingListView lv_two_comments;

	/**
	 * Null until the first successful detail response; setData and most click branches dereference
	 * it.
	 */
	private Product product;

	/**
	 * Set from the comment response, or to a fallback Page on failure, so setData can always read
	 * totalCount.
	 */
	private Page commentPage;

	/**
	 * Mirrors product.issale == 1 and gates the buy and add-to-cart buttons.
	 */
	private boolean isSale = true;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews()
	{
		navbar = (NavigationBar) findViewById(R.id.navbar);
		piv_title_image = (ProductImagesView) findViewById(R.id.piv_title_image);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);

		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_product_brand = (TextView) findViewById(R.id.tv_product_brand);
		tv_product_oldp = (TextView) findViewById(R.id.tv_product_oldp);
		tv_product_sales_count = (TextView) findViewById(R.id.tv_product_sales_count);
		tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_inventory = (TextView) findViewById(R.id.tv_inventory);
		tv_web_detail = (TextView) findViewById(R.id.tv_web_detail);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_buy_now = (TextView) findViewById(R.id.tv_buy_now);
		tv_add_to_card = (TextView) findViewById(R.id.tv_add_to_card);
		tv_issale = (TextView) findViewById(R.id.tv_issale);

		gv_module = (NoScrollingGridView) findViewById(R.id.gv_module);
		selectCountView = (SelectCountView) findViewById(R.id.selectCountView);
		lv_two_comments = (NoScrollingListView) findViewById(R.id.lv_two_comments);
		sd_shopdetail = (ShopDetailView) findViewById(R.id.sd_shopdetail);
		gv_other = (NoScrollingGridView) findViewById(R.id.gv_other);
		sv_parent = (ScrollView) findViewById(R.id.sv_parent);
	}

	@Override
	public void init()
	{
		ScrollToTop();
		navbar.showProductDetailButtons(this, this);
		navbar.setTitle("");
		// One dialog is shared by every warning and by the cart success prompt, so status and
		// message are set again before each use.
		dialog = new CommonDialog(this, "提示", "", 1);
		loadingDialog = new LoadingDialog(this);
		getData();
		// These stay disabled until getListener receives a product, so taps cannot reach code that
		// reads product before it exists.
		tv_buy_now.setEnabled(false);
		tv_add_to_card.setEnabled(false);
		tv_favorite.setEnabled(false);
	}

	@Override
	public void addListeners()
	{
		tv_favorite.setOnClickListener(this);
		tv_web_detail.setOnClickListener(this);
		tv_comment_count.setOnClickListener(this);
		tv_buy_now.setOnClickListener(this);
		tv_add_to_card.setOnClickListener(this);
	}

	private void ScrollToTop()
	{
		// Posted to the view's queue so the scroll runs after the current layout pass, not during
		// onCreate.
		sv_parent.post(new Runnable()
		{
			public void run()
			{
				sv_parent.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData()
	{
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// Falls back to id 1 when the extra is missing; an extra of 42 is sent as "42".
		params.put("pId", getIntent().getIntExtra("PRODUCT", 1) + "");
		String memberId = SharedPreferencesHelper.getInstance(this)
				.getUserID();
		// Guests send only pId; a stored, non-empty user id is added as memberId.
		if (memberId != null && memberId.length() > 0)
		{
			params.put("memberId", memberId);
		}
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// The answer goes to getListener and failures to getErrListener; both dismiss the loading
		// dialog.
		request.HttpVolleyRequestPost(Urls.PRODUCT_DETAIL, params,
				BaseData.class, null, getListener(), getErrListener());
	}

	/**
	 * 获取评论
	 */
	private void getComments()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for page 1 with size 2, so at most two comments appear in lv_two_comments; the full
		// list is left to CommentsActivity.
		params.put("parentid", product.id + "");
		params.put("pageNo", "1");
		params.put("pageSize", "2");
		System.out.println("parentid" + product.id + "pageNo1pageSize2");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.PRODUCT_COMMENT,
				params, BaseData.class, Product.class, getCommentListener(),
				getCommentErrListener());
	}

	private Response.Listener<BaseData> getListener()
	{
		return new Response.Listener<BaseData>()
		{
			@Override
			public void onResponse(BaseData data)
			{
				loadingDialog.dismiss();
				// Status "1" means success; any other status only shows a toast. A success without
				// a product changes nothing, so the buttons stay disabled.
				if (data.status.equals("1"))
				{
					if (data.data != null && data.data.product != null)
					{
						product = data.data.product;
						if (data.data != null && data.data.sameBusPDList != null)
						{
							others = data.data.sameBusPDList;
						}
						// Called only after product is set, because getComments reads product.id
						// and its callbacks run setData.
						getComments();
						tv_buy_now.setEnabled(true);
						tv_add_to_card.setEnabled(true);
						tv_favorite.setEnabled(true);
					}
				} else
				{
					ToastMgr.display(R.string.general_code_error, 2);
				}
			}
		};
	}

	private Response.ErrorListener getErrListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingDialog.dismiss();
			}
		};
	}

	private Response.Listener<BaseData> getCommentListener()
	{
		return new Response.Listener<BaseData>()
		{
			@Override
			public void onResponse(BaseData data)
			{
				loadingDialog.dismiss();
				if (data.status.equals("1"))
				{
					if (data.data != null
							&& data.data.commentByProductId != null)
					{
						// When the response has no comment list, product.comments keeps whatever
						// came with the detail response.
						product.comments = data.data.commentByProductId;
					}
					commentPage = data.page;
					setData();
				} else
				{
					// Fallback page so commentPage is never null when setData reads totalCount.
					commentPage = new Page(0, 1, 2, 0);
					setData();
				}
			}
		};
	}

	private Response.ErrorListener getCommentErrListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingDialog.dismiss();
				// Same fallback on a network error, so the product still shows when comments
				// cannot be loaded.
				commentPage = new Page(0, 1, 2, 0);
				setData();
			}
		};
	}

	/**
	 * 展示数据
	 */
	private void setData()
	{
		// issale 1 hides the not-for-sale label; any other value shows it and, through isSale,
		// blocks buying and adding to the cart.
		if(product.issale==1){
			isSale=true;
			tv_issale.setVisibility(View.GONE);
		}else{
			isSale=false;
			tv_issale.setVisibility(View.VISIBLE);
		}
		
		tv_product_name.setText(product.title);
		tv_product_price.setText("￥ "+product.minLocalPrice);
		tv_product_oldp.setText("￥ "+product.minRemotePrice);
		// setFlags replaces every paint flag, so anti-aliasing is set again next to
		// strike-through.
		tv_product_oldp.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		tv_product_brand.setText("品牌 : " + product.brandName);

		// Colours only the number: "已售 " is 3 characters, so the digits occupy [3, 3+count). For
		// sumSaled 128 the text is "已售 128 件", count is 3 and the span covers 3..6, which is
		// "128".
		int count = (product.sumSaled + "").length();
		SpannableString salesSpan = new SpannableString("已售 "
				+ product.sumSaled + " 件");
		salesSpan.setSpan(new ForegroundColorSpan(0xff29d2ca), 3, 3 + count,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_product_sales_count.setText(salesSpan);

		tv_freight.setVisibility(View.GONE);// 不显示运费
		tv_location.setText("所在地 : " + product.area);
		if (product.modules != null && product.modules.size() > 0)
		{
			// Shows the first spec's stock and uses it as the quantity cap; the text is
			// overwritten below by the total across specs.
			tv_inventory.setText("库存 : " + product.modules.get(0).supplyCount);
			selectCountView.setMaxCount(product.modules.get(0).supplyCount);
		}
		tv_comment_count.setText("产品评价 ( " + commentPage.totalCount + "条 )");
		sd_shopdetail.setDetail(product.business);

		setFavoriteStatus();

		// Collects up to five image URLs in img1..img5 order, skipping null or empty ones, and
		// stores the list in product.img, so it also travels with the product to
		// WebDetailActivity.
		List<String> urls = new ArrayList<String>();
		if (product.img1 != null && product.img1.length() > 0)
			urls.add(product.img1);
		if (product.img2 != null && product.img2.length() > 0)
			urls.add(product.img2);
		if (product.img3 != null && product.img3.length() > 0)
			urls.add(product.img3);
		if (product.img4 != null && product.img4.length() > 0)
			urls.add(product.img4);
		if (product.img5 != null && product.img5.length() > 0)
			urls.add(product.img5);
		product.img = urls;
		piv_title_image.setData(urls);

		// A new adapter replaces any earlier one each time setData runs, with this activity as its
		// spec click listener.
		moduleAdapter = new ModuleAdapter(this, product.modules);
		gv_module.setAdapter(moduleAdapter);
		moduleAdapter.setOnModuleClickListener(this);

		// Replaces the first-spec stock text with the sum over all specs; the quantity cap stays
		// the first spec's until a spec is clicked.
		tv_inventory.setText("库存 : " + getTotalSupplyCount(product.modules));

		commentsAdapter = new ProductCommentsAdapter(this, product.comments);
		lv_two_comments.setAdapter(commentsAdapter);

		OtherProductsAdapter adapter = new OtherProductsAdapter(this, others);
		gv_other.setAdapter(adapter);
		gv_other.setOnItemClickListener(this);
	}

	/**
	 * Adds up supplyCount over the list, so specs with 3 and 5 give 8; a null list gives 0.
	 */
	public int getTotalSupplyCount(List<com.bm.zhengpinmao.bean.Module> modules)
	{
		int count = 0;
		if (modules != null)
		{
			for (com.bm.zhengpinmao.bean.Module module : modules)
			{
				count += module.supplyCount;
			}
			return count;
		}
		return count;
	}

	/**
	 * Returns true when a non-empty user id is stored. Otherwise it opens login with request code
	 * 1 and IS_FROM_PRODUCT, and returns false so the caller stops.
	 */
	private boolean checkLoginStatus()
	{
		String id = SharedPreferencesHelper.getInstance(this).getUserID();
		if (id != null && id.length() > 0)
			return true;
		else
		{
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("IS_FROM_PRODUCT", true);
			startActivityForResult(intent, 1);
		}
		return false;
	}

	/**
	 * 检测是否登录了 还有 库存 等其他条件
	 */
	@SuppressLint("InflateParams")
	public void onClick(View v)
	{
		// product_detail_card and product_detail_more come from the navbar buttons wired in init;
		// tv_homepage and tv_share come from the popup menu view, wired when it is inflated.
		switch (v.getId())
		{
		case R.id.tv_homepage:
			menu.dismiss();
			// Finishes the activities tracked by AppManager before opening MainActivity.
			AppManager.getAppManager().finishAllActivity();
			startActivity(new Intent(getApplicationContext(),MainActivity.class));
			break;
		case R.id.tv_favorite:
			if (checkLoginStatus())
			{
				addFavorite();
			}
			break;
		case R.id.tv_web_detail:
			// Needed because tv_web_detail, unlike the action buttons, is clickable before the
			// product arrives.
			if (product == null)
				break;
			Intent intent = new Intent(this, WebDetailActivity.class);
			intent.putExtra("PRODUCT", product);
			intent.putExtra("OTHERS", (Serializable) others);
			startActivity(intent);
			break;
		case R.id.tv_comment_count:
			// Opens the full comment list only when the preview holds at least one comment;
			// otherwise shows a toast.
			if (product != null && product.comments != null && product.comments.size() > 0)
			{
				Intent intent2 = new Intent(this, CommentsActivity.class);
				intent2.putExtra("PRODUCTID", product.id);
				startActivity(intent2);
			} else
			{
				ToastMgr.display("该产品暂无评价", 2);
			}
			break;
		case R.id.tv_buy_now:
			// The login check runs first, so a guest is sent to login even for an item not on
			// sale. A logged-in user with isSale false gets no response.
			if (checkLoginStatus()&&isSale) {// 判断登录了么
				// A selected index below 0 means no spec has been chosen yet.
				if (moduleAdapter == null || moduleAdapter.getSelectedItem() < 0) {// 判断选中了么
					dialog.show();
					dialog.setStatus(1);
					dialog.setMsg("请选择产品规格");
				} else {
					if (checkSupplyCount()) {
						Intent intent3 = new Intent(this,
								SubmitOrderActivity.class);
						intent3.putExtra("ORDER", createOrder());
						intent3.putExtra("busid",product.business.id+"");
						startActivity(intent3);
					}
				}
			}
			break;
		case R.id.tv_add_to_card:
			if (checkLoginStatus() && isSale)
			{
				if (moduleAdapter == null || moduleAdapter.getSelectedItem() < 0)
				{
					dialog.show();
					dialog.setStatus(1);
					dialog.setMsg("请选择产品规格");
				} else
				{
					if (checkSupplyCount())
					{
						addToShoppingCard();
					}
				}
			}
			break;

		case R.id.product_detail_card:
			if (checkLoginStatus())
			{
				Intent cartIntent = new Intent(this, ShoppingCartActivity.class);
				startActivity(cartIntent);
			}
			break;

		case R.id.product_detail_more:
			// The menu view and popup are built once, on the first tap, and reused; the null root
			// is why InflateParams is suppressed.
			if (more == null)
			{
				more = LayoutInflater.from(this).inflate(
						R.layout.view_detail_menu, null);
				tv_homepage = (TextView) more.findViewById(R.id.tv_homepage);
				tv_share = (TextView) more.findViewById(R.id.tv_share);
				tv_homepage.setOnClickListener(this);
				tv_share.setOnClickListener(this);
			}
			if (menu == null)
			{
				menu = new PopupWindow(more, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				menu.setFocusable(true);
				menu.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup dismiss it.
				menu.setBackgroundDrawable(new BitmapDrawable());
				menu.update();
			}
			menu.showAsDropDown(navbar);
			break;

		case R.id.tv_share:
			// menu exists here, because tv_share lives inside the menu view, which is only created
			// together with it.
			menu.dismiss();

			if (share == null)
			{
				share = new ShareView(this, true);
			}

			if (shareMenu == null)
			{
				shareMenu = new PopupWindow(share, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				shareMenu.setFocusable(true);
				shareMenu.setOutsideTouchable(true);
				shareMenu.setBackgroundDrawable(new BitmapDrawable());
				shareMenu.update();
			}
			// Anchored to the bottom of rl_parent and lifted 48dp.
			shareMenu.showAtLocation(rl_parent, Gravity.BOTTOM, 0,
					DisplayUtil.dip2px(this, 48));

			break;
		}
	}

	/**
	 * 检测库存
	 */
	private boolean checkSupplyCount()
	{
		boolean result = true;
		// Compares the chosen quantity with the selected spec's stock. With stock 2 and count 3 it
		// shows "库存不足" and returns false. It relies on selectedModule having been set by
		// onModuleClick.
		if (selectedModule.supplyCount < selectCountView.getCount())
		{
			dialog.show();
			dialog.setStatus(1);
			dialog.setMsg("库存不足");
			result = false;
		}
		return result;
	}

	/**
	 * 添加购物车
	 */
	private void addToShoppingCard()
	{
		loadingDialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		// Callers have already passed checkLoginStatus, so a user id is stored.
		params.put("memberId",
				SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("busId", product.business.id + "");
		params.put("productId", product.id + "");
		params.put("moduleId", selectedModule.moduleId + "");
		params.put("count", selectCountView.getCount() + "");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		System.out.println(params.toString());
		request.HttpVolleyRequestPost(Urls.ADD_SHOPPING_CART, params,
				BaseData.class, null, getCardListener(), getCardErrListener());
	}

	private Response.Listener<BaseData> getCardListener()
	{
		return new Response.Listener<BaseData>()
		{
			@Override
			public void onResponse(BaseData data)
			{
				loadingDialog.dismiss();
				if (data.status.equals("1"))
				{
					// Broadcasts this action so that listeners for it can refresh the cart.
					sendBroadcast(new Intent(
							"com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));

					dialog.show();
					// Status 2 is used together with a positive button that opens the cart. A
					// non-"1" status only dismisses the loading dialog.
					dialog.setStatus(2);
					dialog.setMsg("添加购物车成功！\n查看购物车？");
					dialog.setPositiveListener(new View.OnClickListener()
					{

						public void onClick(View v)
						{
							dialog.dismiss();
							Intent intent = new Intent(getApplicationContext(),
									ShoppingCartActivity.class);
							startActivity(intent);

						}
					});

				}
			}
		};
	}

	private Response.ErrorListener getCardErrListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingDialog.dismiss();
			}
		};
	}

	private void addFavorite()
	{
		sendFavoriteHttp();
	}

	private void sendFavoriteHttp()
	{
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId",
				SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("pid", product.id + "");
		params.put("productId", product.id + "");
		// Sends the current stored flag; the response's isStored becomes the new state. Failures
		// reuse getCardErrListener, which only dismisses the loading dialog.
		params.put("stored", product.stored + "");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		System.out.println(params.toString());
		request.HttpVolleyRequestPost(Urls.GET_ADDCANCELMYSTORE_URL, params,
				BaseData.class, null, getFavoriteListener(), getCardErrListener());
	}

	private Response.Listener<BaseData> getFavoriteListener()
	{
		return new Response.Listener<BaseData>()
		{
			@Override
			public void onResponse(BaseData data)
			{
				loadingDialog.dismiss();
				if (data.status.equals("1"))
				{
					product.stored = data.data.isStored;
					setFavoriteStatus();
				}
			}
		};
	}

	private void setFavoriteStatus()
	{
		// Unstored shows "收藏" on home_complain_bg; stored shows "已收藏" on a gray background.
		if (!product.stored)
		{
			tv_favorite.setBackgroundResource(R.drawable.home_complain_bg);
			tv_favorite.setText("收藏");
		} else
		{
			tv_favorite.setBackgroundResource(R.drawable.gray_corner_bg);
			tv_favorite.setText("已收藏");
		}
	}

	public void onModuleClick(com.bm.zhengpinmao.bean.Module module, int position)
	{
		// Records the clicked spec, shows its own stock and caps the selectable quantity at it.
		selectedModule = module;
		tv_inventory.setText("库存 : " + module.supplyCount);
		selectCountView.setMaxCount(module.supplyCount);
		selectCountView.setEnabled(true);

		// The old price is hidden when the product's minRemotePrice is 0 or less; otherwise it
		// shows this spec's remotePrice. The main price always shows the spec's localPrice.
		if(product.minRemotePrice<=0){
			tv_product_oldp.setVisibility(View.GONE);
		}else{
			tv_product_oldp.setVisibility(View.VISIBLE);
			tv_product_oldp.setText("￥ " + module.remotePrice);
		}
		tv_product_price.setText("￥ " + module.localPrice);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Opens another instance of this screen for the tapped product's id, stacked on top of
		// this one.
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("PRODUCT", others.get(position).id);
		startActivity(intent);
	}

	/**
	 * Builds an order with exactly one item: this product, the selected spec and the chosen count.
	 * It is sent as the "ORDER" extra.
	 */
	public Order createOrder()
	{
		Order order = new Order();

		List<OrderItem> items = new ArrayList<OrderItem>();

		OrderItem item = new OrderItem();
		item.product = product;
		item.modules = selectedModule;
		item.count = selectCountView.getCount();
		items.add(item);

		order.orderList = items;
		return order;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any RESULT_OK, such as returning from login, re-sends the detail request, which now
		// carries memberId; the request code is not checked.
		if (resultCode == RESULT_OK)
		{
			getData();
		}
	}
}
