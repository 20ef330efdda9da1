/*
 * Holds the app-wide singletons: onCreate stores the instance, then builds one Volley request
 * queue and an image loader on top of it with an in-memory bitmap cache. Screens reach both
 * through getInstance, so nothing here can be used before onCreate has run. The category, brand
 * and circle lists are plain shared state. A setter stores the caller's list itself and turns a
 * null into a new empty list, so the getters never return null.
 */
package com.bm.zhengpinmao;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.utils.ToastMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：请求队列、图片加载器以及首页分类/品牌/商圈数据的缓存
 */
public class App extends Application {

	private static App instance;

	/**
	 * 调试开关，Logger据此决定是否打印
	 */
	public boolean isDebug = false;

	private RequestQueue mRequestQueue;

	public ImageLoader mImageLoader;

	/**
	 * 分类、品牌、商圈列表，由CenterNavFragment/CategoryFragment获取后保存
	 */
	private List<Category> categoryList = new ArrayList<Category>();
	private List<Brand> bandList = new ArrayList<Brand>();
	private List<BusinessCircle> circleList = new ArrayList<BusinessCircle>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that code started from here can already call getInstance.
		instance = this;
		ToastMgr.init(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// The loader needs the queue, so it must be built after it.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList != null ? categoryList : new ArrayList<Category>();
	}

	public List<Brand> getBandList() {
		return bandList;
	}

	public void setBandList(List<Brand> bandList) {
		this.bandList = bandList != null ? bandList : new ArrayList<Brand>();
	}

	public List<BusinessCircle> getCircleList() {
		return circleList;
	}

	public void setCircleList(List<BusinessCircle> circleList) {
		this.circleList = circleList != null ? circleList : new ArrayList<BusinessCircle>();
	}

	/**
	 * 图片内存缓存，最多占用可用内存的八分之一
	 */
	private static class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The limit is an eighth of the heap limit, counted in bytes: with a 64 MB heap limit
			// the cache holds up to 8 MB.
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are counted in bytes to match maxSize, so a bitmap with 400 bytes per
					// row and 100 rows counts as 40000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
}
