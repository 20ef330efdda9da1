/*
 * Shows one shop's detail screen for the shop id passed in the intent. init starts a single POST
 * whose response fills the header, a horizontal coupon strip, the per-category product list and
 * the favourite button. The coupon and product adapters share their backing lists with the
 * activity, so the response appends into those lists and then asks each adapter to redraw.
 * Favouriting and claiming a coupon need a stored user id; without one the user is sent to the
 * login screen. Taps on rows open the all-products, product-detail, map or dialer screens.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.OtherProductsAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Coupon;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.TypepdList;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.BigImgDialog;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.HorizontalListView;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.NoScrollingGridView;
import com.bm.zhengpinmao.views.NoScrollingListView;
import com.bm.zhengpinmao.views.RatingBar;
import com.bm.zhengpinmao.views.SortMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class ShopsDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private NavigationBar nv_bar;
	
	private CustomNetworkImageView civ_shops_icon_header;
	private TextView tv_shops_name;
	private ImageView iv_shops_authicon;
	private RatingBar rb_shops_level;
	private TextView tv_shops_total;
	private TextView tv_shops_favourite;
	private TextView tv_shops_header_address;
	private TextView tv_shops_header_tel;
	private TextView tv_shops_notice;
	private HorizontalListView hlv_shops_coupon;//优惠卷
	
	private CustomNetworkImageView civ_shops_treasure;
	private TextView tv_shops_treasure_name;
	private TextView tv_shops_treasure_price;
	private TextView tv_shops_treasure_oldprice;
	private NoScrollingListView lv_shopsdetail_product;//店铺商品列表
	
	
	/**
	 * Shop id read from the intent in init; it falls back to 1 when no "bid" extra is present, and
	 * is reused by every request and product-list intent.
	 */
	private int bid;
	/**
	 * Total product count from the shop response; it must be assigned before SetData runs, because
	 * SetData prints it in the total label.
	 */
	private int MyProductCount;
	private Product product;
	/**
	 * Last favourite state reported by the server; it is sent back unchanged as the "stored"
	 * parameter when the favourite button is tapped.
	 */
	private boolean isStored;
	private BusinessMan mBusiness;
	/**
	 * Licence image address shown by the auth icon; it is set only when identify is 0 (empty) or 1
	 * (from the response).
	 */
	private String busspic;//店铺执照连接
	
	
	
	/**
	 * The same list instance is handed to ShopsCouponAdapter, so addAll here changes what the
	 * adapter shows.
	 */
	private List<Coupon> list_coupon=new ArrayList<Coupon>();
	private ShopsCouponAdapter adapter;
	private CategoryProductAdapter cpAdapter;
	private List<TypepdList> list_product=new ArrayList<TypepdList>();
	/**
	 * Category names in the same order as list_product, so a sort menu position indexes straight
	 * into list_product.
	 */
	private List<String> list_sort=new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shops);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nv_bar=(NavigationBar)findViewById(R.id.navbar);
		civ_shops_icon_header=(CustomNetworkImageView)findViewById(R.id.civ_shops_header_icon);
		tv_shops_name=(TextView)findViewById(R.id.tv_shops_name);
		iv_shops_authicon=(ImageView)findViewById(R.id.iv_shops_authicon);
		rb_shops_level=(RatingBar)findViewById(R.id.rb_shops_level);
		tv_shops_total=(TextView)findViewById(R.id.tv_shops_total);
		tv_shops_favourite=(TextView)findViewById(R.id.tv_shops_favourite);
		tv_shops_header_address=(TextView)findViewById(R.id.tv_shops_header_address);
		tv_shops_header_tel=(TextView)findViewById(R.id.tv_shops_header_tel);
		tv_shops_notice=(TextView)findViewById(R.id.tv_shops_notice);
		hlv_shops_coupon=(HorizontalListView)findViewById(R.id.hlv_shops_coupon);
		civ_shops_treasure=(CustomNetworkImageView)findViewById(R.id.civ_shops_treasure);
		tv_shops_treasure_name=(TextView)findViewById(R.id.tv_shops_treasure_name);
		tv_shops_treasure_price=(TextView)findViewById(R.id.tv_shops_treasure_price);
		tv_shops_treasure_oldprice=(TextView)findViewById(R.id.tv_shops_treasure_oldprice);
		lv_shopsdetail_product=(NoScrollingListView)findViewById(R.id.lv_shopsdetail_product);
		
	}

	
	/**
	 * 设置中间商品数据
	 */
	private void setMidData(){
		civ_shops_treasure.setImageUrl("http://img.ui.cn/data/file/3/1/2/212213.jpg", App.getInstance().mImageLoader);
		tv_shops_treasure_oldprice.setText("998");
		tv_shops_treasure_oldprice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); 
		tv_shops_treasure_price.setText("198");
		tv_shops_treasure_name.setText("建材神器");
	}

	/**
	 * 设置数据
	 */
	private void SetData(BusinessMan bm){
		// Only identify values 0 and 1 are handled; any other value leaves the icon background and
		// busspic as they were and registers no click listener.
		civ_shops_icon_header.setImageUrl(bm.logo,App.getInstance().mImageLoader);
		tv_shops_name.setText(bm.name);
		if(bm.identify==0){
			iv_shops_authicon.setBackgroundResource(R.drawable.collection_auth_off);
			busspic="";
		}else if(bm.identify==1){
			iv_shops_authicon.setBackgroundResource(R.drawable.collection_auth_on);
			busspic=bm.busspic;
			// The licence viewer is reachable only for identified shops, because this is the only
			// place the icon gets a click listener.
			iv_shops_authicon.setOnClickListener(this);
		}
		rb_shops_level.setLevel(bm.level);
		tv_shops_header_address.setText(bm.address);
		tv_shops_header_tel.setText(bm.telephone);
		// Two leading tabs indent the notice text.
		tv_shops_notice.setText("\t\t"+bm.announcement);
		// MyProductCount was already copied from the same response before this call, so the label
		// shows the current total.
		tv_shops_total.setText("全部产品("+MyProductCount+")");
	}
	
	/**
	 * 店铺数据请求
	 */
	private void doGetShopsData(){
		loadingDialog.setMessage("获取商铺数据中...");
		loadingDialog.show();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("busId", bid+"");
		params.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>();
		// The response goes to successListener; a network failure only dismisses the loading
		// dialog through errorListener.
		request.HttpVolleyRequestPost(Urls.GET_SHOPSDETAILLIST_URL, params, BaseData.class, null, successListener(), errorListener());
	}
	
	/**
	 * 收藏店铺
	 */
	private void doGetShopsCollection(boolean stored){
		loadingDialog.setMessage("收藏店铺中...");
		loadingDialog.show();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("bid", bid+"");
		// The current flag is sent as is; the response's isStored decides what the button shows
		// next.
		params.put("stored", stored+"");
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_ADDCANCELMYSTORE_URL, params, BaseData.class, null, getAddStoreListener(), errorListener());
	}
	
	/**
	 * 商铺收藏结果返回
	 */
	private Response.Listener<BaseData> getAddStoreListener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if (response.status.equals("1")) {
					// A success status with no data keeps the old isStored but still redraws the
					// button.
					if(response.data!=null){
						isStored=response.data.isStored;
					}
					showFavorite(isStored);
				}else{
					// Any status other than "1" leaves isStored and the button unchanged.
					showToast("当前操作失败");
				}
			}
		};
	}
	
	/**
	 * 请求错误
	 */
	private Response.ErrorListener errorListener(){
		// Shared by all three requests: it only hides the loading dialog, so a failed request
		// shows the user no message.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		};
	}
	
	/**
	 * 成功返回店铺数据
	 */
	private Response.Listener<BaseData> successListener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// A status other than "1" is ignored silently, leaving the screen with its empty
				// defaults.
				if (response.status.equals("1")) {
					if(response.data!=null){
						MyProductCount=response.data.MyProductCount;
						if(null!=response.data.businessMan){
							mBusiness=response.data.businessMan;
							SetData(mBusiness);
						}
						if(null!=response.data.couponList){
							hlv_shops_coupon.setVisibility(View.VISIBLE);
							// The response is appended rather than replacing the list; this is
							// correct only because doGetShopsData runs once, from init.
							list_coupon.addAll(response.data.couponList);
							// These callbacks use adapter and cpAdapter, so they depend on init
							// having created them before the response is delivered.
							adapter.refreshData(list_coupon);
						}else{
							// A null coupon list hides the strip, but an empty non-null list keeps
							// it visible with no items.
							hlv_shops_coupon.setVisibility(View.GONE);
						}
						if(null!=response.data.typePdlist){
							list_product.addAll(response.data.typePdlist);
							cpAdapter.refreshData(list_product);
							for(TypepdList type:list_product){
								// Names are added after the list was passed to showSortBtn; the
								// menu holds the same instance, so it sees the names once they are
								// added here.
								list_sort.add(type.typeName);
							}
						}
						isStored=response.data.isStored;
						showFavorite(isStored);
					}
				}
			}
		};
	}
	
	@Override
	public void init() {
		nv_bar.setTitle("");
		bid=getIntent().getIntExtra("bid", 1);
		// The request is started before the adapters below exist; the callbacks read those
		// adapters only when the response arrives.
		doGetShopsData();
		nv_bar.showSortBtn(0, list_sort, new  SortMenu.OnSortItemClickedListener() {
			@Override
			public void onSortItemClicked(int position,String sort) {
				// The guard stops the tap from reading list_product before the shop response has
				// filled it.
				if(list_product!=null&&list_product.size()>0){
					TypepdList typepdList=list_product.get(position);
					System.out.println(typepdList.id+""+typepdList.typeName);
					Intent intent=new Intent(ShopsDetailActivity.this,AllProductsActivity.class);
					intent.putExtra("TYPE", typepdList);
					startActivity(intent);
				}
			}
		});
		
		nv_bar.showSearchBar(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A search runs only when the bar returns a non-null key; the TypepdList carries
				// only busId, so the search is limited to this shop.
				if(nv_bar.search()!=null){
					TypepdList typepdList=new TypepdList();
					typepdList.busId=bid;
					Intent intent=new Intent(ShopsDetailActivity.this,AllProductsActivity.class);
					intent.putExtra("TYPE", typepdList);
					intent.putExtra("SEARCH_KEY", nv_bar.search());
					startActivity(intent);
				}
			}
		});
		
		adapter=new ShopsCouponAdapter(list_coupon, this);
		hlv_shops_coupon.setAdapter(adapter);
		cpAdapter=new CategoryProductAdapter(list_product, this);
		lv_shopsdetail_product.setAdapter(cpAdapter);
	}

	@Override
	public void addListeners() {
		tv_shops_total.setOnClickListener(this);
		tv_shops_favourite.setOnClickListener(this);
		tv_shops_header_address.setOnClickListener(this);
		tv_shops_header_tel.setOnClickListener(this);
		// Coupon taps come back to onItemClick below, which checks login before claiming.
		hlv_shops_coupon.setOnItemClickListener(this);
	}

	/**
	 * 领取优惠券
	 */
	private void GetMyCoupon(int id){
		loadingDialog.setMessage("获取优惠券中...");
		loadingDialog.show();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("memberId",SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("couponId", id+"");
		// A fixed first page of up to 100 entries is requested together with the single couponId.
		params.put("pageNo", "1");
		params.put("pageSize", "100");
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_ADDMEMBERCOUPON_URL, params, BaseData.class, null, couponlistener(), errorListener());
	}	
	
	/**
	 * 领取优惠券结果
	 */
	private Response.Listener<BaseData> couponlistener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// Status "1" confirms the claim in a dialog; every other status gets the same
				// toast, whatever the server's reason was.
				if (response.status.equals("1")) {
					CommonDialog commonDialog=new CommonDialog(ShopsDetailActivity.this, "提示", "领取成功，到个人中心查看优惠券哦!",1);
					commonDialog.show();
					
				}else{
					showToast("优惠券已领完，下次再来哦");
				}
			}
		};
	}
	@Override
	public void onClick(View view) {
		// Only the favourite button is gated on login; the second switch below still handles the
		// other views whether or not a user id is stored.
		if(!Tools.isNull(SharedPreferencesHelper.getInstance(this).getUserID())){
			switch (view.getId()) {
				case R.id.tv_shops_favourite://关注
					// Passes the current state; getAddStoreListener updates the button from the
					// server's answer.
					doGetShopsCollection(isStored);
					break;
				default:
		
				break;
			}
		}else if(view.getId()==R.id.tv_shops_favourite){
			ToastMgr.display("请先登录", 2);
			Intent intent=new Intent(ShopsDetailActivity.this,UserLoginActivity.class);
			startActivity(intent);
		}
		
		// Runs after the login block for every tap; tv_shops_favourite falls into default here, so
		// it is not handled twice.
		switch (view.getId()) {
			case R.id.iv_shops_authicon://大图显示营业执照
				BigImgDialog dialog=new BigImgDialog(this);
				dialog.SetImage(busspic);
				dialog.show();
				break;
			case R.id.tv_shops_header_address://地址
				Intent intent=new Intent(ShopsDetailActivity.this,ShopsMapActivity.class);
				// mBusiness stays null until the shop response arrives, so a tap before then
				// starts the map screen without a business extra.
				intent.putExtra("mBusiness", mBusiness);
				startActivity(intent);
				break;
			case R.id.tv_shops_header_tel:
				// An empty phone label opens no dialog; otherwise the call starts only from the
				// dialog's positive button, using the label text with spaces trimmed.
				if(!tv_shops_header_tel.getText().toString().equals("")){
					final CommonDialog commDialog=new CommonDialog(this, "是否拨打", tv_shops_header_tel.getText().toString(),2);
					commDialog.show();
					commDialog.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							commDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tv_shops_header_tel.getText().toString().trim()));
				            startActivity(intent);
						}
					});
				}
				break;
			case R.id. tv_shops_total://全部产品
				Intent intentProduect=new Intent(ShopsDetailActivity.this,AllProductsActivity.class);
				TypepdList typepdList=new TypepdList();
				typepdList.busId=bid;
				// busId with this fixed name lists all of the shop's products, unlike the category
				// entries that also carry a type id.
				typepdList.typeName="全部产品";
				intentProduect.putExtra("TYPE", typepdList);
				startActivity(intentProduect);
				break;
		default:
			break;
		}
	}

	/**
	 * 收藏结果显示
	 */
	private void showFavorite(boolean flag){
		// False shows the "favourite" label and background, true shows the "already favourited"
		// label on a gray background.
		if(!flag){
			tv_shops_favourite.setBackgroundResource(R.drawable.home_complain_bg);
			tv_shops_favourite.setText("收藏");
		}else{
			tv_shops_favourite.setBackgroundResource(R.drawable.gray_corner_bg);
			tv_shops_favourite.setText("已收藏");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(!Tools.isNull(SharedPreferencesHelper.getInstance(this).getUserID())){
			// The item comes from the coupon strip's adapter, so it is the Coupon at that position
			// in list_coupon.
			Coupon coupon=(Coupon)arg0.getItemAtPosition(arg2);
			System.out.println(coupon.id+"");
			GetMyCoupon(coupon.id);
		}else{
			ToastMgr.display("请先登录", 2);
			Intent intent=new Intent(ShopsDetailActivity.this,UserLoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 优惠券adapter
	 */
	class ShopsCouponAdapter extends BaseAdapter {
	
		private LayoutInflater mInflater;
		/**
		 * This is the activity's list_coupon; refreshData receives that same list, so the
		 * assignment keeps the same instance and mainly triggers a redraw.
		 */
		private List<Coupon> list;
		private Context context;
		
		public ShopsCouponAdapter(List<Coupon> list, Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;	
		}

		public void refreshData(List<Coupon> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			// Recycled rows are reused; a null coupon leaves whatever text the recycled row last
			// showed.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_shops_coupon, null);
			
			Coupon coupon = list.get(position);
			TextView tv_discount = ViewHolder.get(convertView, R.id.tv_shops_coupon_price);
			TextView tv_totalprice = ViewHolder.get(convertView, R.id.tv_shops_coupon_totalprice);
			TextView tv_create_date = ViewHolder.get(convertView, R.id.tv_shops_coupons_createdate);
			TextView tv_expiry_date = ViewHolder.get(convertView, R.id.tv_shops_coupons_expirydate);
			
			if (coupon != null) {
				tv_discount.setText(coupon.discount+"");
				// Both dates pass through Tools.convertoCouponTime before display; discount and
				// condition are shown as raw numbers.
				tv_create_date.setText(Tools.convertoCouponTime(coupon.createDate));
				tv_expiry_date.setText(Tools.convertoCouponTime(coupon.expiryDate));
				tv_totalprice.setText(coupon.condition+"");
			}
			return convertView;
		}
	}
	
	/**
	 * 商品adapter
	 */
	class CategoryProductAdapter extends BaseAdapter  implements View.OnClickListener,AdapterView.OnItemClickListener{
	
		private LayoutInflater mInflater;
		/**
		 * This is the activity's list_product; each element is one category with its own product
		 * list.
		 */
		private List<TypepdList> list;
		private Context context;
		
		public CategoryProductAdapter(List<TypepdList> list, Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;	
		}

		public void refreshData(List<TypepdList> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_shopsdetail_category, null);
			TextView tv_shopsdeail_common = ViewHolder.get(convertView, R.id.tv_shopsdetail_common_typeName);
			LinearLayout ll_shopsdetail_common_more = ViewHolder.get(convertView, R.id.ll_shopsdetail_common_more);
			NoScrollingGridView nsgv_shopsdetail_common = ViewHolder.get(convertView, R.id.nsgv_shopsdetail_common);
			LinearLayout layout=ViewHolder.get(convertView, R.id.ll_shopsdetail_common);
			TypepdList typepdList = list.get(position);
			// The category travels as the tag of the "more" row, so the adapter's one shared
			// onClick can tell which category was tapped.
			ll_shopsdetail_common_more.setOnClickListener(this);
			ll_shopsdetail_common_more.setTag(typepdList);
			if (typepdList != null) {
				tv_shopsdeail_common.setText(typepdList.typeName);
				// A new OtherProductsAdapter is built on each bind; the grid is hidden when the
				// category has no product list.
				if(typepdList.pDlist!=null){
					nsgv_shopsdetail_common.setVisibility(View.VISIBLE);
					OtherProductsAdapter otheradapter = new OtherProductsAdapter(context,typepdList.pDlist);
					nsgv_shopsdetail_common.setAdapter(otheradapter);
					// All grids share this adapter's onItemClick, which reads the tapped Product
					// back from whichever grid raised the event.
					nsgv_shopsdetail_common.setOnItemClickListener(this);
					nsgv_shopsdetail_common.setTag(typepdList.pDlist);
				}else{
					nsgv_shopsdetail_common.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
		
			// Reads the TypepdList stored by getView and opens that category's full product list.
			TypepdList typepdList=(TypepdList)view.getTag();
			Intent intent = new Intent(context, AllProductsActivity.class);
			intent.putExtra("TYPE", typepdList);
			startActivity(intent);
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// getItemAtPosition goes through the grid's OtherProductsAdapter, whose items are
			// taken to be Product objects; only the product id is passed on.
			Product product=(Product)arg0.getItemAtPosition(arg2);
			if(product!=null){
				Intent intent=new Intent(ShopsDetailActivity.this,ProductDetailActivity.class);
				intent.putExtra("PRODUCT", product.id);
				startActivity(intent);
			}
		}
	}
}
